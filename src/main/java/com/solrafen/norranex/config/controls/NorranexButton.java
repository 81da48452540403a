/*
 * Holds the configuration of a button-style control and, through its pages, of any controls nested
 * inside it. An instance can be built empty and filled by setters, or copied from any other
 * Control; the pdf frame is copied only when the source is a PdfControl. Child controls live in a
 * list of NorranexPage objects. getControls flattens them, getControlByControlId searches them
 * recursively, and setControl and setControls replace them with a single page. The
 * isControlContainer flag is set only by setControl; it enables getWrappedControl and forces
 * isSharingEnabled to false.
 */
package com.solrafen.norranex.config.controls;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.gson.annotations.SerializedName;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NorranexButton implements Control, PdfControl {
	private String title = "";
	private String label = "";
	private String imageUrl = "";

	/**
	 * Defaults to BUTTON; the copy constructor overwrites it with the source's view.
	 */
	private Control.ControlView controlView = Control.ControlView.BUTTON;

	/**
	 * Becomes true only in setControl, and nothing here sets it back to false. While it is true,
	 * isSharingEnabled reports false and getWrappedControl may return the single child.
	 */
	private boolean isControlContainer = false;

	private boolean isAutoMoveIfHidden = false;

	/**
	 * Child controls grouped by page. getControlByControlId locks on this list object itself, so
	 * replacing it through setPages changes which object later searches lock on.
	 */
	private List<NorranexPage> pages = new ArrayList<NorranexPage>();

	/**
	 * Gson maps the JSON key "frame" to this field.
	 */
	@SerializedName("frame")
	private NorranexFrame frame;
	private String controlId;
	private String tableInputId;
	private String customFontName;
	private String customFontStyle;
	private String name;
	private UserTypeSettings allowedUserTypes = null;
	private ControlType controlType;
	private String controlTypeConfig;
	private AdSettings adSettings;
	private Formula viewingFormula = null;
	private Formula enablingFormula = null;
	private NorranexFrame pdfFrame;
	private ButtonTheme buttonTheme;
	private boolean isSharingEnabled;
	private String linkedControlId;
	private int controlViewType;
	private List<Constraint> constraints;
	private String ctrlGroupId;


	public NorranexButton() {}


	/**
	 * Copies every configurable property from another control through its getters, so a
	 * generically parsed control can be turned into this type; subclasses reach this through
	 * super. isControlContainer is not taken from the source, so it stays false.
	 */
	public NorranexButton(Control ctrl) {
		this.frame = ctrl.getFrame();
		this.title = ctrl.getTitle();
		this.label = ctrl.getLabel();
		this.imageUrl = ctrl.getImageUrl();

		this.controlId = ctrl.getControlId();
		this.tableInputId = ctrl.getTableInputId();
		this.customFontName = ctrl.getCustomFontName();
		this.customFontStyle = ctrl.getCustomFontStyle();
		this.name = ctrl.getName();
		this.allowedUserTypes = ctrl.getAllowedUserTypes();
		this.controlType = ctrl.getControlType();
		this.controlTypeConfig = ctrl.getControlTypeConfig();
		this.adSettings = ctrl.getAdSettings();
		this.controlView = ctrl.getControlView();
		this.viewingFormula = ctrl.getViewingFormula();
		this.enablingFormula = ctrl.getEnablingFormula();
		this.controlId = ctrl.getControlId();
		this.tableInputId = ctrl.getTableInputId();
		this.buttonTheme = ctrl.getTheme();
		this.isSharingEnabled = ctrl.isSharingEnabled();
		this.isAutoMoveIfHidden = ctrl.isAutoMoveIfHidden();
		this.linkedControlId = ctrl.getLinkedControlId();
		this.controlViewType = ctrl.getControlViewType();
		this.pages = ctrl.getPages();
		this.constraints = ctrl.getConstraints();
		this.ctrlGroupId = ctrl.getCtrlGroupId();

		// Only PdfControl sources carry a pdf frame; for any other source pdfFrame stays null.
		if (ctrl instanceof PdfControl) {
			PdfControl pdfControl = (PdfControl) ctrl;

			setPdfFrame(pdfControl.getPdfFrame());
		}
	}


	public AdSettings getAdSettings() {
		return this.adSettings;
	}


	public UserTypeSettings getAllowedUserTypes() {
		return this.allowedUserTypes;
	}

	public List<Constraint> getConstraints() {
		return this.constraints;
	}

	/**
	 * Depth-first search for a control with the given id across all pages. For each child it first
	 * compares ids. If there is no match yet and the child is a ContainerControl or
	 * MultilineEntryInput, it delegates to that child's own lookup. controlId must not be null,
	 * since equals is called on it. Returns null when nothing matches, including when there are no
	 * pages.
	 */
	@Override
	public Control getControlByControlId(String controlId) {
		Control result = null;

		// Holds the lock on the pages list for the whole walk, so writers that also synchronize on
		// it cannot change it mid-search.
		synchronized (pages) {
			for (NorranexPage page : this.pages) {
				for (Control innerCtrl : page.getControls()) {
					if (controlId.equals(innerCtrl.getControlId())) {
						result = innerCtrl;
					}

					if (result == null && (innerCtrl instanceof ContainerControl || innerCtrl instanceof MultilineEntryInput)) {
						result = innerCtrl.getControlByControlId(controlId);
					}

					// Stops scanning the current page's controls as soon as a result is held.
					if (result != null) {
						break;
					}
				}
			}
		}

		return result;
	}


	/**
	 * Never returns null: a missing id is reported as an empty string, so callers can compare it
	 * without a null check.
	 */
	public String getControlId() {
		return (this.controlId == null) ? "" : this.controlId;
	}


	public ControlType getControlType() {
		return this.controlType;
	}


	public String getControlTypeConfig() {
		return this.controlTypeConfig;
	}


	@Deprecated
	public ControlView getControlView() {
		return this.controlView;
	}

	public int getControlViewType() {return this.controlViewType;}


	/**
	 * Flattens the controls of all pages, in page order, into one list built by Guava's
	 * FluentIterable.toList. That list is immutable and rejects null elements.
	 */
	@Deprecated
	public List<Control> getControls() {
		return FluentIterable.from(pages).transformAndConcat(new Function<NorranexPage, List<Control>>() {
			@Override public List<Control> apply(NorranexPage page) {
				return page.getControls();
			}
		}).toList();
	}

	@Override
	public String getCtrlGroupId() {
		return this.ctrlGroupId;
	}


	public String getCustomFontName() {
		return this.customFontName;
	}


	public String getCustomFontStyle() {
		return this.customFontStyle;
	}


	public Formula getEnablingFormula() {
		return this.enablingFormula;
	}


	public NorranexFrame getFrame() {
		return this.frame;
	}


	public String getImageUrl() {
		return this.imageUrl;
	}


	public String getLabel() {
		return this.label;
	}


	public String getLinkedControlId() {
		return this.linkedControlId;
	}


	public String getName() {
		return this.name;
	}


	public List<NorranexPage> getPages() {
		return this.pages;
	}


	public NorranexFrame getPdfFrame() {
		return this.pdfFrame;
	}


	public String getTableInputId() {
		return this.tableInputId;
	}


	public ButtonTheme getTheme() {
		return buttonTheme;
	}


	public String getTitle() {
		return this.title;
	}


	public Formula getViewingFormula() {
		return this.viewingFormula;
	}

	/**
	 * Returns the child only when the container flag is set, there is exactly one page, and that
	 * page holds exactly one control; otherwise returns null.
	 */
	public Control getWrappedControl() {
		return this.isControlContainer && pages.size() == 1 && pages.get(0).getControls().size() == 1 ? pages.get(0).getControls().get(0) : null;
	}

	public boolean isAutoMoveIfHidden() {
		return isAutoMoveIfHidden;
	}


	public boolean isControlContainer() {
		return this.isControlContainer;
	}

	/**
	 * A container never reports sharing, whatever the stored flag says.
	 */
	public boolean isSharingEnabled() {
		return !this.isControlContainer && this.isSharingEnabled;
	}


	public void setAdSettings(AdSettings adSettings) {
		this.adSettings = adSettings;
	}


	public void setAllowedUserTypes(UserTypeSettings allowedUserTypes) {
		this.allowedUserTypes = allowedUserTypes;
	}

	public void setAutoMoveIfHidden(boolean autoMoveIfHidden) {
		isAutoMoveIfHidden = autoMoveIfHidden;
	}

	public void setConstraints(List<Constraint> constraints) {
		this.constraints = constraints;
	}

	/**
	 * Wraps one control as this button's only child: replaces all pages with a single page holding
	 * it, then marks this instance as a container. Any previous pages are discarded.
	 */
	public void setControl(Control ctrl) {
		List<Control> list = new ArrayList<Control>();
		list.add(ctrl);

		setControls(list);
		this.isControlContainer = true;
	}


	public void setControlId(String controlId) {
		this.controlId = controlId;
	}


	/**
	 * Besides storing the type, replaces any existing constraints with four. Each binds left, top,
	 * width or height to the same property of "parent", with arguments 0 and 1.0. Call
	 * setConstraints afterwards if other constraints are wanted, because this call overwrites
	 * them.
	 */
	public void setControlType(ControlType controlType) {
		this.controlType = controlType;

		List<Constraint> list = new ArrayList<Constraint>();
		list.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 0, 1.0));
		list.add(new Constraint(Constraint.ConstraintType.TOP, "parent", Constraint.BindedProperty.TOP, 0, 1.0));
		list.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, 0, 1.0));
		list.add(new Constraint(Constraint.ConstraintType.HEIGHT, "parent", Constraint.BindedProperty.HEIGHT, 0, 1.0));
		setConstraints(list);
	}


	public void setControlTypeConfig(String controlTypeConfig) {
		this.controlTypeConfig = controlTypeConfig;
	}


	@Deprecated
	public void setControlView(ControlView controlView) {
		this.controlView = controlView;
	}

	public void setControlViewType(int controlViewType) {this.controlViewType = controlViewType;}


	/**
	 * Replaces all pages with one new page holding the given list. The pages list becomes a
	 * Collections.singletonList, which is immutable, so adding or removing pages on it throws
	 * UnsupportedOperationException until setPages installs another list.
	 */
	public void setControls(List<Control> controls) {
		NorranexPage page = new NorranexPage();
		page.setControls(controls);

		this.setPages(Collections.singletonList(page));
	}

	public void setCtrlGroupId(String ctrlGroupId) {
		this.ctrlGroupId = ctrlGroupId;
	}

	public void setCustomFontName(String customFontName) {
		this.customFontName = customFontName;
	}


	public void setEnablingFormula(Formula enablingFormula) {
		this.enablingFormula = enablingFormula;
	}


	public void setFrame(NorranexFrame frame) {
		this.frame = frame;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public void setLinkedControlId(String linkedControlId) {
		this.linkedControlId = linkedControlId;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setPages(List<NorranexPage> pages) {
		this.pages = pages;
	}


	public void setPdfFrame(NorranexFrame pdfFrame) {
		this.pdfFrame = pdfFrame;
	}

	public void setSharingEnabled(boolean sharingEnabled) {
		this.isSharingEnabled = sharingEnabled;
	}

	public void setTableInputId(String tableInputId) {
		this.tableInputId = tableInputId;
	}


	public void setTheme(ButtonTheme buttonTheme) {
		this.buttonTheme = buttonTheme;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setViewingFormula(Formula viewingFormula) {
		this.viewingFormula = viewingFormula;
	}


	/**
	 * Short debug form; getSimpleName reports the runtime subclass. A fresh instance prints
	 * "NorranexButton: controlType=null, name='null'".
	 */
	public String toString() {
		return this.getClass().getSimpleName() + ": controlType=" + this.controlType + ", name='" + this.name + "'";
	}
}
