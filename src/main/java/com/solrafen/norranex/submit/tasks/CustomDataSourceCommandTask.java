/*
 * Runs a form action's custom command against a data source on the server. run passes the action
 * and form value to sendCustomCommand. That method builds the set clause from the form's
 * data-source item and the input clause from the form values. It wraps both, with the user, app
 * database and device identity, into a CustomListOperationCommand and turns the server reply into
 * an ActionResult. The outcome is reported through the FormSubmitTask setters.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.database.DataSourceCustomCommandResult;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.commands.CustomListOperationCommand;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class CustomDataSourceCommandTask extends FormSubmitTask {
    private Config config;

    public CustomDataSourceCommandTask(Config config, FormAction formAction, SFormValue formValue) {
        super(formAction, formValue);
        this.config = config;
    }

    /**
     * Both maps are serialized to JSON object strings, so an empty map gives "{}". The logged-in
     * user from the global application is dereferenced directly, so it must be non-null when this
     * runs.
     */
    private CustomListOperationCommand createCustomListOperationCommand(String command, int destinationDataSourceId, HashMap setValues, Map destinationInputValues) {
        final int appDbId = config.getAppDbId();
        final UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        final int userId = userInfo.getID();
        final String userInfoStr = NewNorranexRequestor.getUserInfo(userInfo).toString();
        final String deviceId = Utils.getDeviceId();
        String setClause = new JSONObject(setValues).toString();
        String inputClause = new JSONObject(destinationInputValues).toString();
        return new CustomListOperationCommand.Builder(command)
                .setUserId(userId)
                .setAppDbId(appDbId)
                .setDataSourceId(destinationDataSourceId)
                .setSetClause(setClause)
                .setInputClause(inputClause)
                .setDeviceId(deviceId)
                .setUserInfo(userInfoStr)
                .build();
    }

    private ActionResult sendCustomCommand(FormAction action, SFormValue formValue) {

        Map<String, String> destinationInputValues = DataSourceUtils.getValuesForCustomCommand(config, formValue.getValues());
        HashMap<String, String> setValues = new HashMap<String, String>();
        DatasourceItem datasourceItem = formValue.getDatasourceItem();
        // Set values come from the item itself when it has data. An empty item falls back to its
        // parent only if the parent has data; otherwise the set clause stays empty, as it also
        // does for a null item.
        if (datasourceItem != null) {
            if (datasourceItem.isEmpty()) {
                if (datasourceItem.getParentItem() != null && !datasourceItem.getParentItem().isEmpty()) {
                    datasourceItem = datasourceItem.getParentItem();
                    setValues.putAll(datasourceItem.getRawValues());
                }
            } else {
                setValues.putAll(datasourceItem.getRawValues());
            }
        }

        CustomListOperationCommand command = createCustomListOperationCommand(action.getCommand(), action.getDataSourceId(), setValues, destinationInputValues);
        DataSourceCustomCommandResult result = getRequestor().executeCustomListOperation(command);
        ActionResult ar = new ActionResult();
        ar.setSuccess(result.isSuccess());
        // Only failures with the custom error code carry the server's message into the result;
        // other failures get success false and no result text.
        if (!ar.isSuccess()) {
            if (result.getErrorCode() == DataSourceUtils.ERROR_CUSTOM) {
                ar.setResult(result.getErrorMessage());
            }
        }
        return ar;
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        ActionResult actionResult;
        FormAction action = getAction();
        // If an exception is thrown, the success flag is not touched here and keeps its earlier
        // value, false by default, while the result records the exception message.
        try {
            actionResult = sendCustomCommand(action, getFormValue());
            setSuccessfullyFinished(actionResult.isSuccess());
        }catch (Exception e){
            Timber.e(e);
            actionResult = new ActionResult(false);
            actionResult.setResult(e.getMessage());
        }
        setActionResult(actionResult);
    }
}
