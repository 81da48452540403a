/*
 * Presents a card input as a full-screen advanced list control. The constructor stores the input
 * and sets a one-entry search-condition map. It then calls init, which registers add and update
 * forms in the config, places the list at the origin, and gives it constraints that fill its
 * parent. generateCellControls lays out a row with the card number on the left and a brand image
 * on the right, using a fixed cell height of 40. The constructor does not call it, so
 * getCellControls returns null until it runs. Apart from the ID, label, title, placeholder and
 * group values taken from the card input, most interface methods return fixed values: null, false
 * or a constant.
 */
package com.solrafen.norranex.config.controls.dynamic;

import com.google.common.base.Optional;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.Image;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdvancedCardList implements AdvancedControl, DynamicControl {

    private CardInput cardInput;
    /**
     * Null until generateCellControls runs, and then holds the number label and the brand image in
     * that order.
     */
    private List cellControls;
    /**
     * Taken from the card input in the constructor, but init, which the constructor calls right
     * after, replaces it with the parent-filling list.
     */
    private List constraints;
    private ServerSortConditions serverSortOptions = new ServerSortConditions();
    /**
     * Returned as-is by getServerSearchOption.
     */
    private Map conditions;

    private NorranexFrame frame;

    public AdvancedCardList(CardInput cardInput, Config config) {
        this.cardInput = cardInput;

        constraints = cardInput.getConstraints();

        // Collections.singletonMap gives an immutable map, so any put on it throws
        // UnsupportedOperationException; its one key is the literal string "null", not a null key.
        conditions = Collections.singletonMap("null", new ServerSearchConditions());

        // init must come after cardInput is assigned, because the form IDs come from getControlId,
        // which reads cardInput.
        init(config);
    }

    /**
     * Layout example with a 320-wide canvas: the text width is 320 − 40 − 15 = 265. The number
     * label sits 3 down and 5 in, and is 265 wide and 34 tall. The brand image is a 40 × 40 square
     * at x = 5 + 265 = 270, so it ends at 310. Each control is registered in the config's control
     * map as it is made.
     */
    void generateCellControls(Config config) {
        cellControls = new ArrayList();

        String cardInputId = getControlId();

        double padding = 5;

        int textColor = config.getAppTheme().getForegroundColor();
        float textFontSize = config.getInitTextSize();

        // The int cast applies only to the canvas width, dropping its fraction before the cell
        // height and three paddings are subtracted.
        double viewWith = (int) config.getCanvasSettings().getWidth() - getCellViewHeight() - 3 * padding;

        //Number
        NorranexButton numberButton = new NorranexButton();
        numberButton.setControlId(cardInputId + "_card_number_label");
        // The frame matches the constraints below: 3 from the top, padding from the left, and 6
        // shorter than the cell so that 3 is left above and below.
        numberButton.setFrame(new NorranexFrame(3, padding, viewWith, getCellViewHeight() - 6));
        List<Constraint> numberConstraints = new ArrayList<Constraint>();
        numberConstraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, (int) padding, 1));
        numberConstraints.add(new Constraint(Constraint.ConstraintType.TOP, "parent", Constraint.BindedProperty.TOP, 3, 1));
        // Width is the parent's width minus 10, so it follows the parent rather than the 265
        // computed for the frame.
        numberConstraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, (int) (-padding * 2), 0));
        numberConstraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, getCellViewHeight() - 6, 1));
        numberButton.setConstraints(numberConstraints);
        Label cardNumberLabel = new Label(numberButton);
        cardNumberLabel.setTextAlignment("left");
        cardNumberLabel.setVerticalAlign("middle");
        cardNumberLabel.setFontSize(textFontSize);
        cardNumberLabel.setColor(textColor);
        cardNumberLabel.setTextFieldId(FieldId.fromString("Number"));
        config.addControlToControlMap(cardNumberLabel);
        cellControls.add(cardNumberLabel);

        //Image
        NorranexButton brandButton = new NorranexButton();
        brandButton.setControlId(cardInputId + "_card_brand");
        brandButton.setFrame(new NorranexFrame(0, padding + viewWith, getCellViewHeight(), getCellViewHeight()));
        List<Constraint> brandConstraints = new ArrayList<Constraint>();
        // Padding and viewWith are cast to int separately, so each is truncated before the sum;
        // with 5 and 265 the image starts at 270.
        brandConstraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, (int) padding + (int) viewWith, 1));
        brandConstraints.add(new Constraint(Constraint.ConstraintType.TOP, "parent", Constraint.BindedProperty.TOP, 0, 1));
        // A fixed width and height equal to the cell height keep the brand image square across the
        // full row height.
        brandConstraints.add(new Constraint(Constraint.ConstraintType.WIDTH, null, null, getCellViewHeight(), 1));
        brandConstraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, getCellViewHeight(), 1));
        brandButton.setConstraints(brandConstraints);
        Image cardImage = new Image(brandButton);
        // The image shown comes from the Brand field, as the number label's text comes from the
        // Number field.
        cardImage.setImageFieldId(FieldId.fromString("Brand"));
        config.addControlToControlMap(cardImage);
        cellControls.add(cardImage);

    }
    @Override
    public AdSettings getAdSettings() {
        return null;
    }

    @Override
    public String getAddFormControlId() {
        return getControlId() + "_add";
    }

    @Override
    public ArrayList getAddPermissions() {
        return null;
    }

    @Override
    public List getAdvancedSearchWhereItems() {
        return null;
    }

    @Override
    public UserTypeSettings getAllowedUserTypes() {
        return null;
    }

    @Override
    public List getCellControls() {
        return cellControls;
    }

    /**
     * A fixed 40 that generateCellControls uses for the row height, the image size and the label's
     * height (40 − 6).
     */
    @Override
    public int getCellViewHeight() {
        return 40;
    }

    @Override
    public int getCellViewWidth() {
        return 0;
    }

    @Override
    public int getCheckboxPosition() {
        return 1;
    }

    @Override
    public List getClientSortOptions() {
        return null;
    }

    @Override
    public void setClientSortOptions(List options) {

    }

    @Override
    public List getConstraints() {
        return this.constraints;
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        return null;
    }

    /**
     * The add and update form IDs are built from this value, so changing the suffix moves both
     * form registrations.
     */
    @Override
    public String getControlId() {
        return cardInput.getControlId() + "_card_list";
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public String getControlTypeConfig() {
        return null;
    }

    @Override
    public Control.ControlView getControlView() {
        return null;
    }

    @Override
    public int getControlViewType() {
        return 1;
    }

    @Override
    public List getControls() {
        return null;
    }

    @Override
    public String getCtrlGroupId() {
        return cardInput.getCtrlGroupId();
    }

    @Override
    public String getCustomFontName() {
        return null;
    }

    @Override
    public String getCustomFontStyle() {
        return null;
    }

    @Override
    public int getDataSourceId() {
        return -6;
    }

    @Override
    public ArrayList getDeletePermissions() {
        return null;
    }

    @Override
    public String getDetailViewControlId() {
        return null;
    }

    @Override
    public List getDetailViewControls() {
        return null;
    }

    @Override
    public String getDetailViewTitle() {
        return null;
    }

    @Override
    public String getEmailAddress() {
        return null;
    }

    @Override
    public String getEmailButtonTitle() {
        return null;
    }

    @Override
    public int getEmailFormat() {
        return 0;
    }

    @Override
    public Optional getEmailFormatForSharingFromApp() {
        return null;
    }

    @Override
    public String getEmailSuccessMessage() {
        return null;
    }

    @Override
    public String getEmptyDataMessage() {
        // The list shows the card input's placeholder when it has no rows.
        return cardInput.getPlaceholder();
    }

    @Override
    public Formula getEnablingFormula() {
        return null;
    }

    @Override
    public NorranexFrame getFrame() {
        return this.frame;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getIncludeUserInfoToShare() {
        return null;
    }

    @Override
    public String getLabel() {
        return cardInput.getLabel();
    }

    @Override
    public String getLinkedControlId() {
        return null;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Unlike most of the list-valued getters here, which return null, this returns a new empty
     * list on each call.
     */
    @Override
    public List getPages() {
        return new ArrayList();
    }

    @Override
    public int getPdfReportTemplateId() {
        return 0;
    }

    @Override
    public String getReportFileName() {
        return null;
    }

    @Override
    public Map getServerSearchOption() {
        return this.conditions;
    }

    @Override
    public List getShareOptions() {
        return null;
    }

    @Override
    public String getSharingBinding() {
        return null;
    }

    @Override
    public AdvancedSearchCondition getSimpleSearchOperation() {
        return null;
    }

    @Override
    public List getSortOptions() {
        // Returns the list held by the ServerSortConditions created when the field was set;
        // nothing in this class adds to it.
        return serverSortOptions.serverSortOptions;
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public String getTableInputId() {
        return null;
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public String getTitle() {
        return cardInput.getTitle();
    }

    @Override
    public String getUpdateFormControlId() {
        return getControlId() + "_update";
    }

    @Override
    public ArrayList getUpdatePermissions() {
        return null;
    }

    @Override
    public String getViewMode() {
        return null;
    }

    @Override
    public Formula getViewingFormula() {
        return null;
    }

    @Override
    public Control getWrappedControl() {
        return null;
    }

    @Override
    public boolean hasPdfReportTemplate() {
        return false;
    }

    @Override
    public boolean isAllowChangeToOwner() {
        return false;
    }

    @Override
    public boolean isAlwaysApplyServerSearchWhereClause() {
        return false;
    }

    @Override
    public boolean isAlwaysApplyServerSortOptions() {
        return false;
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return false;
    }

    @Override
    public boolean isControlContainer() {
        return false;
    }

    @Override
    public boolean isSharingEnabled() {
        return false;
    }

    @Override
    public boolean isShowAdvancedSearchButton() {
        return false;
    }

    @Override
    public boolean isShowHeaderPanel() {
        return false;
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
    public boolean isShowSimpleSearch() {
        return false;
    }

    @Override
    public void setAdvancedSearchWhereItems(List list) {

    }

    /**
     * Registers both forms first, then sets the frame and constraints; since the constructor calls
     * it, every new instance adds two dynamic controls to the config.
     */
    public void init(Config config) {
        String addControlId = getAddFormControlId();
        AddEditForm addEditForm = new ListInputAddEditForm(config, this, cardInput, DataSourceEnums.SubmissionType.ADD, addControlId);
        config.addDynamicControl(addControlId, addEditForm);

        String updateControlId = getUpdateFormControlId();
        AddEditForm updateEditForm = new ListInputAddEditForm(config, this, cardInput, DataSourceEnums.SubmissionType.UPDATE, updateControlId);
        config.addDynamicControl(updateControlId, updateEditForm);

        frame = new NorranexFrame(0, 0, -1, -1);

        // Replaces the constraints copied from the card input with four zero-offset rules that pin
        // the list to the parent's left and top and match the parent's width and height, so the
        // list fills its parent.
        constraints = new ArrayList<Constraint>();
        constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 0, 1));
        constraints.add(new Constraint(Constraint.ConstraintType.TOP, "parent", Constraint.BindedProperty.TOP, 0, 1));
        constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, 0, 1));
        constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "parent", Constraint.BindedProperty.HEIGHT, 0, 1));
    }
}
