/*
 * Presents an address input as a full-screen list whose rows each show six labels, stacked from
 * top to bottom and bound to the Line1, Line2, City, State, Country and Zip fields. The first
 * getControl call runs init, and isInit stops later calls from repeating it. init works out
 * padding and row height from the config's initial text size, builds the labels through
 * generateCellControls, and sizes each cell to hold all of them. It also registers add and update
 * forms in the config under IDs built from the address input's control ID. Each label's top
 * constraint is tied to the bottom of the label before it, so the rows stack.
 */
package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.controls.AddressInput;
import com.solrafen.norranex.config.controls.AdvancedListControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.ArrayList;
import java.util.List;

public class AdvancedAddressList extends AdvancedListControl implements DynamicControl {

    /**
     * Set after the first getControl call, so later calls return this list without rebuilding the
     * labels or registering the add and update forms a second time.
     */
    private boolean isInit = false;

    private AddressInput addressInput;

    public AdvancedAddressList(AddressInput addressInput) {
        super(addressInput);
        this.addressInput = addressInput;
    }

    /**
     * Builds the labels in display order; label i gets a frame at vertical offset i ×
     * newCellViewHeight, indented by padding. For example, with a row height of 32, the zip label,
     * which is the sixth, starts at 5 × 32 = 160. Each label is also added to the config's control
     * map before it goes into the returned list.
     */
    private List generateCellControls(Config config, int padding, int newCellViewHeight, float textFontSize, int textColor) {
        List controls = new ArrayList();

        int ctrlIndex = 0;
        String ctrlIdPrefix = getControlId();

        // Width leaves padding on both sides: a 320-wide canvas with padding 8 gives 304.
        int viewWidth = (int) (config.getCanvasSettings().getWidth() - padding * 2);

        Label line1Label = generateLabelControl(new NorranexFrame(0, padding, viewWidth, newCellViewHeight),
                textFontSize, textColor, config,
                ctrlIdPrefix + "_" + "line1_label", "address line 1",
                FieldId.fromString("Line1"));
        // Only the first label is tied to "parent", which makes setStandardConstraints bind it to
        // the parent's top instead of to another label's bottom.
        setStandardConstraints(line1Label, "parent", padding, -2*padding, newCellViewHeight);
        // Holds the ID of the label just placed, so the next label's top constraint can hang below
        // it; changing the order of the blocks changes this chain.
        String lastAddressLineLabel = line1Label.getControlId();
        config.addControlToControlMap(line1Label);
        controls.add(line1Label);

        Label line2Label = generateLabelControl(new NorranexFrame(++ctrlIndex * newCellViewHeight, padding, viewWidth, newCellViewHeight),
                textFontSize, textColor, config,
                ctrlIdPrefix + "_" + "line2_label", "address line 2",
                FieldId.fromString("Line2"));
        setStandardConstraints(line2Label, lastAddressLineLabel, padding, -2*padding, newCellViewHeight);
        lastAddressLineLabel = line2Label.getControlId();
        config.addControlToControlMap(line2Label);
        controls.add(line2Label);

        Label cityLabel = generateLabelControl(new NorranexFrame(++ctrlIndex * newCellViewHeight, padding, viewWidth, newCellViewHeight),
                textFontSize, textColor, config,
                ctrlIdPrefix + "_" + "city_label", "city",
                FieldId.fromString("City"));
        setStandardConstraints(cityLabel, lastAddressLineLabel, padding, -2*padding, newCellViewHeight);
        lastAddressLineLabel = cityLabel.getControlId();
        config.addControlToControlMap(cityLabel);
        controls.add(cityLabel);

        Label stateLabel = generateLabelControl(new NorranexFrame(++ctrlIndex * newCellViewHeight, padding, viewWidth, newCellViewHeight),
                textFontSize, textColor, config,
                ctrlIdPrefix + "_" + "state_label", "state",
                FieldId.fromString("State"));
        setStandardConstraints(stateLabel, lastAddressLineLabel, padding, -2*padding, newCellViewHeight);
        lastAddressLineLabel = stateLabel.getControlId();
        config.addControlToControlMap(stateLabel);
        controls.add(stateLabel);

        Label countryLabel = generateLabelControl(new NorranexFrame(++ctrlIndex * newCellViewHeight, padding, viewWidth, newCellViewHeight),
                textFontSize, textColor, config,
                ctrlIdPrefix + "_" + "country_label", "country",
                FieldId.fromString("Country"));
        setStandardConstraints(countryLabel, lastAddressLineLabel, padding, -2*padding, newCellViewHeight);
        lastAddressLineLabel = countryLabel.getControlId();
        config.addControlToControlMap(countryLabel);
        controls.add(countryLabel);

        Label zipLabel = generateLabelControl(new NorranexFrame(++ctrlIndex * newCellViewHeight, padding, viewWidth, newCellViewHeight),
                textFontSize, textColor, config,
                ctrlIdPrefix + "_" + "zip_label", "zip code",
                FieldId.fromString("Zip"));
        setStandardConstraints(zipLabel, lastAddressLineLabel, padding, -2*padding, newCellViewHeight);
        // Zip is the last row, so the chain variable is not updated here.
        config.addControlToControlMap(zipLabel);
        controls.add(zipLabel);

        return controls;
    }

    /**
     * The NorranexButton carries the control ID and frame, and the Label wraps it; title is the
     * text set on the label, and valueBinding is passed to setTextFieldId.
     */
    private Label generateLabelControl(NorranexFrame frame, float textFontSize, int textColor, Config config, String name, String title, FieldId valueBinding) {
        NorranexButton button = new NorranexButton();
        button.setControlId(name);
        button.setFrame(frame);
        Label label = new Label(button);
        label.setText(title);
        label.setTextAlignment("left");
        label.setVerticalAlign("middle");
        label.setFontSize(textFontSize);
        label.setColor(textColor);
        label.setTextFieldId(valueBinding);

        return label;
    }

    /**
     * Applies the same four rules to every label: left at the parent's left plus padding, top tied
     * to topBinder, width equal to the parent's width plus paddingAjustment, and a fixed height.
     * Callers pass -2 × padding, so each label keeps a margin of padding on each side.
     */
    private void setStandardConstraints(Label label, String topBinder, int padding, int paddingAjustment, int newCellViewHeight) {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, padding, 1));
        constraints.add(new Constraint(Constraint.ConstraintType.TOP, topBinder, topBinder.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, 0, 1));
        constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, paddingAjustment, 1));
        constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, newCellViewHeight, 1));
        label.setConstraints(constraints);
    }

    /**
     * init registers the add form under this ID, so anything that looks the form up must use the
     * same suffix.
     */
    @Override
    public String getAddFormControlId() {
        return addressInput.getControlId() + "_add";
    }

    @Override
    public Control getControl(Config config) {
        if (!isInit) {
            init(config);

            isInit = true;
        }

        return this;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public int getDataSourceId() {
        return -4;
    }

    @Override
    public String getEmptyDataMessage() {
        return addressInput.getEmptyMessage();
    }

    @Override
    public boolean isShowRefreshButton() {
        return false;
    }

    @Override
    public boolean isShowShareButton() {
        return false;
    }

    @Override
    public String getUpdateFormControlId() {
        return addressInput.getControlId() + "_update";
    }

    /**
     * Example: text size 15 gives padding Math.round(7.5) = 8 and a row height of 30; six labels
     * then give a cell height of 180.
     */
    public void init(Config config) {
        int textColor = config.getAppTheme().getForegroundColor();
        float textFontSize = config.getInitTextSize();
        int padding = Math.round(textFontSize / 2);

        int newCellViewHeight = Math.round(textFontSize * 2);
        setCellControls(generateCellControls(config, padding, newCellViewHeight, textFontSize, textColor));
        // Must run after setCellControls, because the height is read from the size of the list
        // just stored.
        setCellViewHeight(getCellControls().size() * newCellViewHeight);

        String addControlId = getAddFormControlId();
        // Both forms receive this list and the address input, and differ only in submission type
        // and control ID.
        AddEditForm addEditForm = new ListInputAddEditForm(config, this, addressInput, DataSourceEnums.SubmissionType.ADD, addControlId);
        config.addDynamicControl(addControlId, addEditForm);

        String updateControlId = getUpdateFormControlId();
        AddEditForm updateEditForm = new ListInputAddEditForm(config, this, addressInput, DataSourceEnums.SubmissionType.UPDATE, updateControlId);
        config.addDynamicControl(updateControlId, updateEditForm);

        setEmptyDataMessage(addressInput.getEmptyMessage());
    }
}
