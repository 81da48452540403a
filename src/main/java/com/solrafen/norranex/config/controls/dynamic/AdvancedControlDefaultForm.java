/*
 * Builds a full-screen data-entry form for an AdvancedControl from the fields of its data source.
 * The constructor copies the id, constraints and submission type and makes the single FormAction.
 * The child controls are not built until getControl is first called, which runs generateControls
 * once and caches the list. generateControls walks the data source's fields, and for each visible
 * field that is not a relationship key it emits a label followed by an input chosen by field type,
 * stacking them by frame y and by TOP constraints chained to the previous control. Each control it
 * creates is registered in the Config control map, and a control already in that map under the
 * same id is reused instead of rebuilt.
 */
package com.solrafen.norranex.config.controls.dynamic;

import android.widget.ImageView;

import com.solrafen.norranex.config.AdvancedControlAction;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.controls.PhotoInput;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.relationship.Relationship;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdvancedControlDefaultForm extends BaseDynamicUniversalForm implements DynamicControl {

    /**
     * Vertical gap in units added after each input; half of it (5) is also the starting y and the
     * left edge of every frame.
     */
    private static final int OFFSET = 10;
    /**
     * Frame height of each generated label; together with LABEL_OFFSET (1) it moves y down 17
     * before the input is placed.
     */
    private static final int LABEL_HEIGHT = 16;
    private static final int LABEL_OFFSET = 1;
    /**
     * Base frame height of every input; location, image, audio, video and photoset inputs add 78
     * to it, giving 104.
     */
    private static final int FIELD_HEIGHT = 26;

    /**
     * Prefix of every generated child id: children are named controlId-fieldId-label and
     * controlId-fieldId-input.
     */
    private String controlId;
    /**
     * Generated label and input controls, alternating; null until getControl first builds it, and
     * locked on its own monitor in getControlByControlId.
     */
    private List<Control> controls;
    private FormAction action;
    /**
     * Set to 0,0,0,0 in init, and nothing in this class changes it afterwards.
     */
    private NorranexFrame frame;
    private List<Constraint> constraints;
    private DataSourceEnums.SubmissionType submissionType;
    /**
     * Source of the data source id, the constraints and the action; being transient, Java
     * serialization leaves it out, so a deserialized instance has it null.
     */
    private transient AdvancedControl advancedControl;

    public AdvancedControlDefaultForm() {
    }

    /**
     * Stores the inputs, takes the advanced control's constraint list as this form's constraints,
     * and builds the submit action in init; controls stay null until getControl.
     */
    public AdvancedControlDefaultForm(Config config, AdvancedControl advancedControl, DataSourceEnums.SubmissionType submissionType, String controlId) {

        this.advancedControl = advancedControl;
        this.submissionType = submissionType;
        this.controlId = controlId;
        this.constraints = advancedControl.getConstraints();

        init(config);
    }

    /**
     * Returns label then input for each eligible field, in the order dataFields.entrySet() yields
     * them. y tracks the next frame top: a new label adds 17 and a new input adds its height plus
     * 10, so with a text field first the label sits at 5, the input at 22 with height 26, and the
     * next label at 58. Controls reused from the Config map do not advance y.
     */
    private List<Control> generateControls(Config config) {
        DataSource dataSource = config.getDataSourceById(getDataSourceId());
        Map<String, DataField> dataFields = dataSource.getFields();
        List<Control> controlList = new ArrayList<>();
        // Relationship key fields are collected up front so they can be skipped below; a null data
        // source gives an empty list.
        List<String> fieldsWithRel = getFieldsWithRelations(dataSource);

        // 10 >> 1 = 5, so the first frame starts at y = 5, and every frame gets 5 as its left
        // argument.
        double left = OFFSET >> 1;
        double y = left;
        // Inputs span the canvas width minus 10, truncated to int; a 320-wide canvas gives 310.
        int inputWidth = (int) (config.getCanvasSettings().getWidth() - 10);
        // Id the next label's TOP constraint hangs from: "parent" for the first label only, then
        // the last newly created input, or this field's label when its input was reused.
        String dynamicNameLink = "parent";
        for (Map.Entry<String, DataField> me : dataFields.entrySet()) {
            DataField dataField = me.getValue();
            // Hidden fields and fields used as a relationship id on either side get neither label
            // nor input.
            if (dataField.isHidden() || fieldsWithRel.contains(dataField.getId())) {
                continue;
            }
            String labelControlId = getControlId() + "-" + dataField.getId();

            //LABEL
            Control control = config.getControlById(labelControlId += "-label");
            if (control == null) {
                NorranexButton button = new NorranexButton();
                button.setControlId(labelControlId);
                NorranexFrame frame = new NorranexFrame(y, left, inputWidth, LABEL_HEIGHT);
                // y moves only when a label is created, by 16 plus 1.
                y += LABEL_HEIGHT + LABEL_OFFSET;
                button.setFrame(frame);
                List<Constraint> constraints = new ArrayList<>();
                constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                // The first label is placed 5 below the parent's top; each later one goes 8 below
                // the bottom of the control named in dynamicNameLink.
                constraints.add(new Constraint(Constraint.ConstraintType.TOP, dynamicNameLink, dynamicNameLink.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, dynamicNameLink.equals("parent") ? 5 : 8, 1));
                // -20 >> 1 is -10, so the width constraint uses -10 against the parent's width;
                // the same value is used for every input below.
                constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                // Label height follows its content, with 0 as the constant.
                constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1));
                button.setConstraints(constraints);
                // The button carries id, frame and constraints, and Label wraps it; only the Label
                // is registered and added to the list.
                Label label = new Label(button);
                control = label;
                label.setText(dataField.getName());
                label.setTextAlignment("left");
                label.setFontSize(config.getInitTextSize());
                label.setColor(config.getAppTheme().getForegroundColor());
                // Registering here lets a later call find the label by id and reuse it instead of
                // making a new one.
                config.addControlToControlMap(control);
            }
            controlList.add(control);

            String inputId = getControlId() + "-" + dataField.getId() + "-input";

            //INPUT
            control = config.getControlById(inputId);
            if (control == null) {
                FormInput formInput = null;
                double height = FIELD_HEIGHT;
                // The field type picks the input class; branches are tested in order, so anything
                // not matched, including numeric, falls through to TextInput.
                String fieldType = dataField.getFieldType();
                if ("location".equals(fieldType)) {
                    formInput = new LocationInput();
                    height += 78;
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    // labelControlId ends in "-label", so the input's top is tied to the bottom of its
                    // label, 13 below it.
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    // Media inputs get a fixed height constraint equal to their frame height, 26 +
                    // 78 = 104, while boolean, date and text inputs size to content.
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int)height, 1));
                    formInput.setConstraints(constraints);
                    ((LocationInput)formInput).setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    ((LocationInput)formInput).setLocationFieldId(FieldId.fromDataField(dataField));
                } else if ("boolean".equals(fieldType)) {
                    // The toggle shows ON and OFF and stores the strings "true" and "false" for
                    // them.
                    formInput = new BooleanInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1));
                    formInput.setConstraints(constraints);
                    ((BooleanInput)formInput).setFieldId(FieldId.fromDataField(dataField));
                    ((BooleanInput)formInput).setYesLabel("ON");
                    ((BooleanInput)formInput).setNoLabel("OFF");
                    ((BooleanInput)formInput).setYesValue("true");
                    ((BooleanInput)formInput).setNoValue("false");
                } else if ("image".equals(fieldType)) {
                    formInput = new PhotoInput();
                    height += 78;
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int)height, 1));
                    formInput.setConstraints(constraints);
                    ((PhotoInput)formInput).setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    ((PhotoInput)formInput).setFieldId(FieldId.fromDataField(dataField));
                    ((PhotoInput)formInput).setAllowedActions(PhotoInput.TAKE_PHOTO | PhotoInput.CHOOSE_FROM_LIBRARY);
                    ((PhotoInput)formInput).setAllowMemos((true));
                } else if ("audio".equals(fieldType)) {
                    formInput = new AudioInput();
                    height += 78;
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int)height, 1));
                    formInput.setConstraints(constraints);
                    ((AudioInput)formInput).setFieldId(FieldId.fromDataField(dataField));
                } else if ("video".equals(fieldType)) {
                    formInput = new VideoInput();
                    height += 78;
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int)height, 1));
                    formInput.setConstraints(constraints);
                    ((VideoInput)formInput).setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    ((VideoInput)formInput).setFieldId(FieldId.fromDataField(dataField));
                } else if (ConfigUtils.isDateDataField(fieldType)) {
                    // The date format is derived from the same field type string that
                    // ConfigUtils.isDateDataField accepted.
                    formInput = new DatetimeInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1));
                    formInput.setConstraints(constraints);
                    ((DatetimeInput)formInput).setFormat(ConfigUtils.convertDataFieldTypeToDateType(fieldType));
                    ((DatetimeInput)formInput).setFieldId(FieldId.fromDataField(dataField));
                } else if ("photoset".equals(fieldType)) {
                    formInput = new MultiplePhotoInput();
                    height += 78;
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int) height, 1));
                    formInput.setConstraints(constraints);
                    ((MultiplePhotoInput)formInput).setFieldId(FieldId.fromDataField(dataField));
                    ((MultiplePhotoInput)formInput).setAllowedActions(PhotoInput.TAKE_PHOTO | PhotoInput.CHOOSE_FROM_LIBRARY);
                    ((MultiplePhotoInput)formInput).setPermissions(14);
                    ((MultiplePhotoInput)formInput).setAllowMemos((true));
                } else {
                    formInput = new TextInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.TOP, labelControlId, labelControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelControlId.equals("parent") ? 5 : 13, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -20 >> 1, 1));
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1));
                    formInput.setConstraints(constraints);
                    ((TextInput)formInput).setFieldId(FieldId.fromDataField(dataField));
                    ((TextInput)formInput).setDefaultValue("");
                    if ("numeric".equals(fieldType)) {
                        ((TextInput)formInput).setDataType(DataType.NUMBER);
                    }
                }
                // The frame uses the y reached after this field's label; boolean, date and text
                // inputs keep the base height 26 here even though their height constraint follows
                // content.
                formInput.setFrame(new NorranexFrame(y, left, inputWidth, height));
                formInput.setControlId(inputId);

                // Advance past the input plus the 10-unit gap, so media inputs move y by 114 and
                // others by 36.
                y += height + OFFSET;

                config.addControlToControlMap(formInput);
                control = formInput;
                // The next label's top is chained to this new input.
                dynamicNameLink = inputId;
            } else {
                // When the input already existed, the next label chains to this field's label
                // instead, and y stays where it was.
                dynamicNameLink = labelControlId;
            }
            controlList.add(control);
        }
        return controlList;
    }

    /**
     * Read through advancedControl on every call; this is how generateControls finds its data
     * source.
     */
    private int getDataSourceId() {
        return advancedControl.getDataSourceId();
    }

    /**
     * For each relationship touching this data source, returns the id field on this source's side:
     * the child id field when it is the child, else the parent id field when it is the parent.
     * Relationships naming it on neither side add nothing, and one naming it on both sides adds
     * only the child field.
     */
    private static List<String> getFieldsWithRelations(DataSource dataSource) {
        if (dataSource == null) {
            return Collections.emptyList();
        }
        List<String> fieldsId = new ArrayList<>();
        for (Relationship relationship : dataSource.getRelationships()) {
            if (relationship.getChildDataSourceId() == dataSource.getId()) {
                fieldsId.add(relationship.getChildIdField());
            } else if (relationship.getParentDataSourceId() == dataSource.getId()) {
                fieldsId.add(relationship.getParentIdField());
            }
        }
        return fieldsId;
    }

    /**
     * Called from the constructor after advancedControl and submissionType are set, since the
     * action is built from both.
     */
    private void init(Config config) {
        frame = new NorranexFrame(0, 0, 0, 0);
        action = AdvancedControlAction.from(config, advancedControl, submissionType);
    }

    @Override
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        // Every submit is followed by CLOSE.
        return UniversalForm.ActionAfterSubmit.CLOSE;
    }

    @Override
    public List<FormAction> getActions() {
        // The one action made in init, as an immutable single-element list.
        return Collections.singletonList(action);
    }

    @Override
    public List<Constraint> getConstraints() {
        // Whatever list advancedControl.getConstraints() returned at construction.
        return constraints;
    }

    @Override
    public Control getControl(Config config) {
        // The first call builds the children, caches them and registers them in config; later
        // calls ignore config and return the same form.
        if (controls == null) {
            controls = generateControls(config);
        }
        return this;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        if (controls == null) {
            return null;
        }

        // Locks the list while scanning and returns the first child whose id equals the argument,
        // or null when none does.
        synchronized (controls) {
            for (Control child : controls) {
                Control match = controlId.equals(child.getControlId()) ? child : null;
                if (match != null) {
                    return match;
                }
            }

            return null;
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public int getControlViewType() {
        return 1;
    }

    @Override
    public String getCtrlGroupId() {
        return null;
    }

    @Override
    public FormAction getDataSourceAction() {
        return action;
    }

    @Override
    public NorranexFrame getFrame() {
        return frame;
    }

    @Override
    public List<NorranexPage> getPages() {
        // The title comes from the base class; the page holds the cached controls, which are null
        // before getControl has run.
        return Collections.singletonList(new NorranexPage(getTitle(), controls));
    }

    @Override
    public int getSubmitButtonType() {
        return SUBMIT_BUTTON_TYPE_SAVE;
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }

    @Override
    public boolean isShowClearButton() {
        return true;
    }

    @Override
    public boolean isShowSubmitButton() {
        return true;
    }
}
