/*
 * Describes what a form submission does: an action type drawn from the ACTION_TYPE constants, the
 * HTTP method, how the response is read, the target URL and parameter format, and data source
 * settings such as command, submission type and aggregate function. Instances are Serializable and
 * compared by value through equals and hashCode, which cover most but not all fields. The helper
 * predicates classify the action type so callers can branch on data source submissions and command
 * mode.
 */
package com.solrafen.norranex.config;

import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.DataSourceEnums;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FormAction implements Serializable {
    // Fixed so serialized instances stay readable; changing it makes previously serialized actions
    // fail to deserialize.
    private static final long serialVersionUID = 8797516982990765303L;

    public static final String ACTION_TYPE_EMAIL = "email";
    public static final String ACTION_TYPE_PDF_FORM = "submitPdfForm";
    public static final String ACTION_TYPE_PAYMENT = "submitPayment";
    public static final String ACTION_TYPE_SUBMIT = "submit";
    public static final String ACTION_TYPE_ADD_CARD = "submitAddCard";
    public static final String ACTION_TYPE_EDIT_CARD = "submitEditCard";
    public static final String ACTION_TYPE_DATA_SOURCE = "submitByDatasource";
    public static final String ACTION_TYPE_SECOND_DATA_SOURCE = "submitToSecondaryDatasource";
    public static final String ACTION_TYPE_LOGIN = "submitLogin";
    public static final String ACTION_TYPE_SIGN_UP = "submitSignUp";
    public static final String ACTION_TYPE_SERVER = "serverRequest";
    // Default action type; a FormAction built without one carries this value.
    public static final String ACTION_TYPE_NONE = "_";
    public static final String ACTION_TYPE_NETWORK_DRIVERS = "networkDrivers";

    public static final String METHOD_TYPE_POST = "POST";
    public static final String METHOD_TYPE_GET = "GET";

    public static final String RESPONSE_TYPE_STATUS = "status";
    public static final String RESPONSE_TYPE_URL = "url";
    public static final String RESPONSE_TYPE_HTML = "html";
    public static final String RESPONSE_TYPE_MESSAGE = "message";

    public static final String REQUEST_PARAMETER_TYPE_JSON = "JSON";
    // Same text as the parametersFormat default, so a new action uses name/value pairs until set
    // otherwise.
    public static final String REQUEST_PARAMETER_TYPE_DICTIONARY = "Name/value pairs";

    // equals and hashCode call methods on actionType without a null check, so it must be non-null
    // whenever they run; the other strings may be null.
    private String actionType = ACTION_TYPE_NONE;
    private String methodType = "";
    private String responseType = "";
    private String url = "";
    private String parametersFormat = "Name/value pairs";
    private int dataSourceId;
    private String command;
    private DataSourceEnums.SubmissionType submissionType;
    private AggregateFunction aggregateFunction;
    private String guid;
    private boolean multipleAdding;
    private DataSourceEnums.FillFormFrom fillFormFrom;

    public FormAction() {
    }

    public FormAction(String actionType) {
        this.actionType = actionType;
    }

    // Compares action type, method, response type, URL, parameter format, data source id, command,
    // submission type and aggregate function; guid, multipleAdding and fillFormFrom are left out,
    // so two actions differing only in those are equal. Submission types compare by identity and
    // the aggregate function by its own equals.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FormAction that = (FormAction) o;

        if (dataSourceId != that.dataSourceId) return false;
        if (!actionType.equals(that.actionType)) return false;
        if (methodType != null ? !methodType.equals(that.methodType) : that.methodType != null) {
            return false;
        }
        if (responseType != null ? !responseType.equals(that.responseType) : that.responseType != null) {
            return false;
        }
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (parametersFormat != null ? !parametersFormat.equals(that.parametersFormat) : that.parametersFormat != null) {
            return false;
        }
        if (command != null ? !command.equals(that.command) : that.command != null) return false;
        if (submissionType != that.submissionType) return false;
        return aggregateFunction != null ? aggregateFunction.equals(that.aggregateFunction) : that.aggregateFunction == null;
    }

    public String getActionType() {
        return actionType;
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public String getCommand() {
        return command;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public DataSourceEnums.FillFormFrom getFillFormFrom() {
        return fillFormFrom;
    }

    public String getGuid() {
        return guid;
    }

    public String getMethodType() {
        return methodType;
    }

    public String getParametersFormat() {
        return parametersFormat;
    }

    public String getResponseType() {
        return responseType;
    }

    public DataSourceEnums.SubmissionType getSubmissionType() {
        return submissionType;
    }

    public String getUrl() {
        return url;
    }

    // Uses the same nine fields as equals so equal actions hash alike, and a null field adds 0. A
    // field added to one of the two methods has to be added to the other.
    @Override
    public int hashCode() {
        int result = actionType.hashCode();
        result = 31 * result + (methodType != null ? methodType.hashCode() : 0);
        result = 31 * result + (responseType != null ? responseType.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (parametersFormat != null ? parametersFormat.hashCode() : 0);
        result = 31 * result + dataSourceId;
        result = 31 * result + (command != null ? command.hashCode() : 0);
        result = 31 * result + (submissionType != null ? submissionType.hashCode() : 0);
        result = 31 * result + (aggregateFunction != null ? aggregateFunction.hashCode() : 0);
        return result;
    }

    // True for both the primary and the secondary data source submit types.
    public boolean isDataSourceAction() {
        return ACTION_TYPE_DATA_SOURCE.equals(this.actionType) || ACTION_TYPE_SECOND_DATA_SOURCE.equals(this.actionType);
    }

    public boolean isMultipleAdding() {
        return multipleAdding;
    }

    // Command mode is on whenever command is non-null and non-empty; a single space counts, since
    // isNotEmpty does not trim.
    public boolean isUseCommandMode() {
        return StringUtils.isNotEmpty(this.command);
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setFillFormFrom(DataSourceEnums.FillFormFrom fillFormFrom) {
        this.fillFormFrom = fillFormFrom;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public void setMultipleAdding(boolean multipleAdding) {
        this.multipleAdding = multipleAdding;
    }

    public void setParametersFormat(String parametersFormat) {
        this.parametersFormat = parametersFormat;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setSubmissionType(DataSourceEnums.SubmissionType submissionType) {
        this.submissionType = submissionType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // Only the primary data source type passes: submitByDatasource gives true,
    // submitToSecondaryDatasource is a data source action but gives false, and every other type
    // fails the first test.
    public boolean shouldSubmitToChildDataSources() {
        return isDataSourceAction() && !ACTION_TYPE_SECOND_DATA_SOURCE.equals(this.actionType);
    }
}
