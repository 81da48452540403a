/*
 * Describes a PDF form inside a universal form. parse reads the template, the field holding the
 * PDF URL, the upload and help settings, and a map of data mappings keyed by input field id.
 * Static helpers find the PDF control behind a control: the control itself, the control it wraps,
 * or a fullscreen one on a form's first page. Once the app config is available,
 * matchDataSourceTypes copies each mapping's field type from the submit data source. Inherited
 * actions are filtered to drop email actions, and format choice is turned off.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.HelpMessageMode;
import com.solrafen.norranex.config.database.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PdfFormControl extends UniversalFormControl {

    private String pdfFormTemplate;
    private String pdfUrlFieldId;
    private boolean importFormAnotherApp = false;
    private boolean showDefaultControlAction = true;
    private HelpMessageMode helpMessageMode;
    private String helpMessageUrl;
    /**
     * Keyed by each mapping's input field id; it starts empty and is replaced as a whole when the
     * JSON carries dataSourceSubmitMapping, and the getter returns this same map.
     */
    private Map<String, PdfFormDataMapping> pdfFormDataMappings = new HashMap<>();
    private boolean isControlForEdit = false;

    public PdfFormControl() {}

    public PdfFormControl(NorranexButton button, JsonObject json) {
        super(button);
        parse(json);
    }

    /**
     * Scans only the first page and returns its first PdfFormControl whose frame type is
     * FULLSCREEN_VIEW; a form with no pages or no such control gives null.
     */
    private static PdfFormControl getFullscreenPdfForm(UniversalForm form) {
        if (form.getPages().isEmpty()) {
            return null;
        }
        List<Control> controls = form.getPages().get(0).getControls();
        for (Control control : controls) {
            if (control instanceof PdfFormControl) {
                PdfFormControl castedControl = (PdfFormControl) control;
                if (castedControl.getFrameType() == UniversalForm.FrameType.FULLSCREEN_VIEW) {
                    return castedControl;
                }
            }
        }

        return null;
    }

    /**
     * Checks in order: the control itself, then its wrapped control, then the form scan.
     * addedControl must not be null because getWrappedControl is called on it, which
     * isPdfFormControl guards against.
     */
    public static PdfFormControl getPdfControl(Control addedControl) {
        PdfFormControl control = null;
        if (addedControl instanceof PdfFormControl) {
            control = (PdfFormControl) addedControl;
        } else {
            Control wrapped = addedControl.getWrappedControl();
            if (wrapped instanceof PdfFormControl) {
                control = (PdfFormControl) wrapped;
            } else if (addedControl instanceof UniversalForm) {
                control = getFullscreenPdfForm((UniversalForm) addedControl);
            }
        }
        return control;
    }

    public static boolean isPdfFormControl(Control addedControl) {
        return addedControl != null
                && getPdfControl(addedControl) != null;
    }

    private void parse(JsonObject json) {
        if (json.has("pdfFormTemplate")) {
            setPdfFormTemplate(json.get("pdfFormTemplate").getAsString());
        }
        if (json.has("pdfUrlFieldId")) {
            // Angle brackets are stripped, so "<price>" is stored as "price".
            setPdfUrlFieldId(json.get("pdfUrlFieldId").getAsString().replace("<", "").replace(">", ""));
        }
        if (json.has("allowToUploadOwnPdf")) {
            setImportFormAnotherApp(1 == json.get("allowToUploadOwnPdf").getAsInt());
        }
        // When helpMode is present, helpMessageUrl is read without a check, so both keys must
        // appear together.
        if (json.has("helpMode")) {
            setHelpMessageMode(HelpMessageMode.fromInt(json.get("helpMode").getAsInt()));
            setHelpMessageUrl(json.get("helpMessageUrl").getAsString());
        }

        if (json.has("dataSourceSubmitMapping")) {
            pdfFormDataMappings = new HashMap<>();
            JsonArray jsonDataSourceSubmitMapping = json.getAsJsonArray("dataSourceSubmitMapping");
            for (int i = 0; i < jsonDataSourceSubmitMapping.size(); i++) {
                PdfFormDataMapping dataMapping = PdfFormDataMapping.fromJson(jsonDataSourceSubmitMapping.get(i).getAsJsonObject());
                // Mappings flagged by dontUse are dropped; a later mapping with the same input
                // field id overwrites an earlier one.
                if (dataMapping.dontUse()) {
                    continue;
                }
                pdfFormDataMappings.put(dataMapping.getInputFieldId(), dataMapping);
            }
        }
    }

    @Override
    public List<FormAction> getActions() {
        // Works on a copy, so removing email actions through the iterator leaves the superclass
        // list untouched and avoids ConcurrentModificationException.
        List<FormAction> superActions = new ArrayList<>(super.getActions());
        Iterator<FormAction> iter = superActions.iterator();
        while (iter.hasNext()) {
            FormAction action = iter.next();
            if (action.getActionType().equals("email")) {
                iter.remove();
            }
        }
        return superActions;
    }

    /**
     * Always false for this control, whatever the superclass returns.
     */
    @Override
    public boolean isAllowUserChooseFormat() {
        return false;
    }

    public boolean isControlForEdit() {
        return isControlForEdit;
    }

    public HelpMessageMode getHelpMessageMode() {
        return helpMessageMode;
    }

    public String getHelpMessageUrl() {
        return helpMessageUrl;
    }

    public boolean isImportFormAnotherApp() {
        return importFormAnotherApp;
    }

    public boolean isShowDefaultControlAction() {
        return showDefaultControlAction;
    }

    public Map<String, PdfFormDataMapping> getPdfFormDataMappings() {
        return pdfFormDataMappings;
    }

    public String getPdfFormTemplate() {
        return pdfFormTemplate;
    }

    public String getPdfUrlFieldId() {
        return pdfUrlFieldId;
    }

    /**
     * Does nothing without mappings or without a data source action. Otherwise it looks up the
     * action's data source once and sets each used mapping's field type from the field with that
     * mapping's field id, which must exist in that data source.
     */
    public void matchDataSourceTypes(Config appConfig) {
        if (pdfFormDataMappings == null || pdfFormDataMappings.isEmpty()) {
            return;
        }
        if (this.getDataSourceAction() == null) {
            return;
        }
        DataSource ds = appConfig.getDataSourceById(getDataSourceAction().getDataSourceId());
        for (PdfFormDataMapping dataMapping : pdfFormDataMappings.values()) {
            if (dataMapping.dontUse()) {
                continue;
            }
            dataMapping.setFieldType(ds.getFieldById(dataMapping.getFieldId()).getFieldType());
        }
    }

    public void setControlForEdit(boolean controlForEdit) {
        isControlForEdit = controlForEdit;
    }

    public void setHelpMessageMode(HelpMessageMode helpMessageMode) {
        this.helpMessageMode = helpMessageMode;
    }

    public void setHelpMessageUrl(String helpMessageUrl) {
        this.helpMessageUrl = helpMessageUrl;
    }

    public void setImportFormAnotherApp(boolean importFormAnotherApp) {
        this.importFormAnotherApp = importFormAnotherApp;
    }

    public void setPdfFormTemplate(String pdfFormTemplate) {
        this.pdfFormTemplate = pdfFormTemplate;
    }

    public void setPdfUrlFieldId(String pdfUrlFieldId) {
        this.pdfUrlFieldId = pdfUrlFieldId;
    }

    public void setShowDefaultControlAction(boolean showDefaultControlAction) {
        this.showDefaultControlAction = showDefaultControlAction;
    }

}
