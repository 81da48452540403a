/*
 * Handles a navigation button press by working out which configured control to open. It then does
 * one of three things: moves within the current form, saves the current form before pushing a new
 * one, or pushes a new form directly. getControlIdToOpen maps the button's referenced control id
 * to the id to open, swapping some kinds of controls for their parent. execute uses that id,
 * together with the findControlParent searches, to choose the path. Both findControlParent
 * overloads walk the app config's control tree depth first and return the id of the control that
 * directly holds the sought id.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.MultiTabControl;
import com.solrafen.norranex.config.controls.NavigationButton;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SNavigationButtonClick implements Executor {

    private NavigationButton navigationButton;
    private FormPresenterBase parentFormView;
    private Context context;

    public SNavigationButtonClick(Context context, NavigationButton navigationButton, FormPresenterBase parentFormView) {
        this.context = context;
        this.navigationButton = navigationButton;
        this.parentFormView = parentFormView;
    }

    /**
     * Depth-first search below one control that returns the id of the control whose direct
     * children include controlId, or null if none in this subtree does. With
     * loadDetailViewTemplate set, a control without children is searched through its pages
     * instead. An AdvancedControl with a detail view id is first replaced by that detail view
     * control, so in that case the id returned is the detail view control's id.
     */
    private String findControlParent(Control control, String controlId, boolean loadDetailViewTemplate) {
        List<Control> controls = control.getControls();
        if ((controls == null || controls.isEmpty()) && loadDetailViewTemplate) {
            if (control instanceof AdvancedControl) {
                AdvancedControl advControl = (AdvancedControl) control;
                if (StringUtils.isNotEmpty(advControl.getDetailViewControlId())) {
                    String availableControlId = advControl.getDetailViewControlId();
                    control = GlobalApplication.getInstance().getAppConfig().getControlById(availableControlId);
                    // A detail view id that names no control ends this branch with null; the
                    // original control is not searched instead.
                    if (null == control) {
                        Timber.e("Can not find controlId - " + availableControlId);
                        return null;
                    }
                }
            }

            // Flattens the controls of every page into one list; with no pages, there is nothing
            // to search below.
            List<NorranexPage> pages = control.getPages();
            if (pages != null && !pages.isEmpty()) {
                controls = new ArrayList<>();
                for (NorranexPage page : pages) {
                    controls.addAll(page.getControls());
                }
            }
        }

        if (controls != null && !controls.isEmpty()) {
            for (Control childControl : controls) {
                if (childControl.getControlId().equals(controlId)) {
                    return control.getControlId();
                }
                // Not a direct match, so the search descends; the first hit in child order wins
                // and later siblings are not searched.
                String parentControlId = findControlParent(childControl, controlId, loadDetailViewTemplate);
                if (parentControlId != null) {
                    return parentControlId;
                }
            }
        }
        return null;
    }

    /**
     * Runs the subtree search from each top-level tab in config order and returns the first parent
     * id found, or null if the id is under no tab.
     */
    private String findControlParent(String controlId, boolean considerDetailViewTemplate) {
        List<Control> topLevelControls = GlobalApplication.getInstance().getAppConfig().getTabs();
        for (Control control : topLevelControls) {
            String parentControlId = findControlParent(control, controlId, considerDetailViewTemplate);
            if (parentControlId != null) {
                return parentControlId;
            }
        }
        return null;
    }

    /**
     * Returns the id execute should open. It is empty when referControlId is not in the config,
     * and the parent's id for multi-tab, AdvancedControl, PDF form and full-screen browser button
     * controls that have a parent. Otherwise it is referControlId.
     */
    private String getControlIdToOpen(String referControlId) {
        Control control = GlobalApplication.getInstance().getAppConfig().getControlById(referControlId);
        if (control == null) {
            Timber.e("Trying navigate to control with id " + referControlId + ". Control is not found in config");
            return "";
        }

        boolean isMultiTabControl = control instanceof MultiTabControl;

        // A multi-tab control that sits directly in the form now shown is opened itself. For
        // example, tabs T inside form F give T when F is showing and F when another form is.
        if (isMultiTabControl) {
            String parentControlId = findControlParent(referControlId, false);
            if (parentFormView != null && parentFormView.getControlId().equals(parentControlId)) {
                return referControlId;
            }
        }

        if (control instanceof AdvancedControl
                || PdfFormControl.isPdfFormControl(control)
                || isFullscreenBrowserButton(control)
                || isMultiTabControl) {
            String parentControlId = findControlParent(referControlId, false);
            // Without a parent, as for a control at top level, the referenced id itself is used.
            if (parentControlId != null) {
                return parentControlId;
            }
        }
        return referControlId;
    }

    /**
     * A control counts as a container when it is not a FormInput and has child controls, is
     * flagged as a container, or has pages.
     */
    private boolean isContainer(Control control) {
        List<NorranexPage> pages = control.getPages();
        return !(control instanceof FormInput)
                && ((control.getControls() != null && !control.getControls().isEmpty()) || (control.isControlContainer()) || (pages != null && !pages.isEmpty()));
    }

    private boolean isFullscreenBrowserButton(Control control) {
        return control instanceof BrowserButton && ControlType.FULL_SCREEN.equals(control.getControlType());
    }

    @Override
    public void execute() {
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        final String referControlId = navigationButton.getReferControlId();
        final String controlIdToOpen = getControlIdToOpen(referControlId);
        // An empty id means the lookup already logged a missing control, so nothing else happens.
        if (StringUtils.isEmpty(controlIdToOpen)) {
            return;
        }
        Control control = appConfig.getControlById(controlIdToOpen);
        if (null == control) {
            Toast.makeText(context, "Control not found", Toast.LENGTH_LONG).show();
            return;
        }

        // Controls behind a subscription are handed to NeedSubscriptionListener instead of being
        // opened.
        if (Utils.needSubscription(control)) {
            new NeedSubscriptionListener(control.getControlId()).execute();
            return;
        }

        // Both flags require that getControlIdToOpen kept the referenced id, meaning no parent was
        // substituted.
        boolean isLeafControl = controlIdToOpen.equals(referControlId) && !isContainer(control);
        boolean isTabsConteiner = controlIdToOpen.equals(referControlId) && appConfig.getControlById(referControlId) instanceof MultiTabControl;

        if (isLeafControl || isTabsConteiner) {
            // In-place navigation happens only when the shown form's control, searched including
            // detail view templates, is the direct parent of the target; otherwise this branch
            // does nothing.
            String parentControlId = parentFormView != null
                    ? findControlParent(parentFormView.getControl(), controlIdToOpen, true) : null;
            if (parentFormView != null && parentFormView.getControlId().equals(parentControlId)) {
                parentFormView.navigateToControl(controlIdToOpen);
            }
        } else if (!control.getPages().isEmpty() && parentFormView != null){

            Executor action = () -> {
                SFormValue navigateToFormValue = new SFormValue(controlIdToOpen);
                navigateToFormValue.setDatasourceItem(DatasourceItem.createEmpty());
                GlobalApplication.getInstance().getAppFormManager().pushForm(controlIdToOpen, navigateToFormValue, NavigationAction.NAVIGATION_BUTTON_CLICK);
            };

            // For a paged target with a form on screen, the push is wrapped in a callback and
            // passed to saveFormData, so the current form's data handling comes first.
            parentFormView.saveFormData(action, false);
        } else {
            SFormValue navigateToFormValue;
            // Paged targets get a form value of their own; other targets get one keyed by the
            // navigation button's own id, with the target attached to the button as its control.
            if (!control.getPages().isEmpty()) {
                navigateToFormValue = new SFormValue(controlIdToOpen);
            } else {
                navigateToFormValue = new SFormValue(navigationButton.getControlId());
            }
            navigateToFormValue.setDatasourceItem(DatasourceItem.createEmpty());
            navigationButton.setControl(control);

            // The form is pushed under the id of whichever value was built above.
            GlobalApplication.getInstance().getAppFormManager().pushForm(navigateToFormValue.getControlId(), navigateToFormValue, NavigationAction.NAVIGATION_BUTTON_CLICK);
        }
    }

}
