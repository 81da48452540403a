/*
 * Runs one form screen as a platform Fragment: onCreateView wraps a BaseFormViewLayout in a
 * FormViewLayout, builds a FormPresenterBase around it and lets FormFragmentHelper set it up,
 * either from the saved "mainSaveState" or from the navigation arguments. The fragment registers
 * itself with the presenter as its login, title-change and menu-provider listener. It then turns
 * lifecycle calls and options-menu events into presenter calls. The options menu is rebuilt on
 * every prepare from two id groups: 1000 for custom items added through the menu-provider methods,
 * and 100 for Save/Clear/Submit/Reset buttons chosen from the current control's type. Most methods
 * dereference the presenter, so they rely on running between onCreateView and onDestroyView, which
 * nulls it.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.ads.SAds;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.AbstractListInput;
import com.solrafen.norranex.config.controls.AbstractTableInput;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.iap.InterstitialAdSettings;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.LoginListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.CustomMenuItem;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.form.BaseFormViewLayout;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.ui.view.form.FormPresenterState;
import com.solrafen.norranex.ui.view.form.FormViewLayout;
import com.solrafen.norranex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class FormFragment extends Fragment implements FormPresenterBase.NeedLoginListener,
        FormPresenterBase.OnChangeTitleListener, LoginListener, AppMenuProvider {

    /**
     * Created in onCreateView and set back to null in onDestroyView.
     */
    private FormPresenterBase formPresenterBase = null;
    /**
     * Custom items outlive menu rebuilds; they are added by addCustomMenuItem(s) and removed only
     * by clearAllCustomMenuItems.
     */
    private List<CustomMenuItem> customMenuItems = new ArrayList<>();
    /**
     * Maps the item ids handed out in fillCustomMenuItems to the Runnable to run; it is rebuilt on
     * each prepare, so an id is only meaningful for the menu currently shown.
     */
    private HashMap<Integer, Runnable> customMenuItemsActions = new HashMap<>();

    /**
     * Adds an item at order 0 that is always shown as an action; its text is shown beside the icon
     * only when the title is not blank, and the icon is set only when one is given.
     */
    private MenuItem createMenuOption(
            Menu menu, int groupId, int menuItemId, String title, Drawable icon) {
        MenuItem menuOption = menu.add(groupId, menuItemId, 0, title);
        if (StringUtils.isNotBlank(title)) {
            menuOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menuOption.setTitle(title);
        } else {
            menuOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (icon != null) {
            menuOption.setIcon(icon);
        }
        return menuOption;
    }

    /**
     * The holder takes the given group and id, and its submenu is the one filled by the caller.
     */
    private MenuItem createMenuSubMenuHolder(
            Menu menu, int groupId, int menuItemId, String title, Drawable icon) {
        // addSubMenu returns the SubMenu, and getItem gives its entry in the parent menu so it can
        // take the same show-as-action and icon settings as a plain option.
        MenuItem menuOption = menu.addSubMenu(groupId, menuItemId, 0, title).getItem();
        if (StringUtils.isNotBlank(title)) {
            menuOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menuOption.setTitle(title);
        } else {
            menuOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (icon != null) {
            menuOption.setIcon(icon);
        }
        return menuOption;
    }

    /**
     * Clears the action map and group 1000 first so repeated prepares do not stack duplicate
     * items. Each item, parent or child, takes the sequence's next id. For example, with item A
     * (no submenu) and item B with two children, A gets the first id, B the second and the
     * children the third and fourth. Only A and the children get actions, so picking B's holder
     * runs nothing.
     */
    private void fillCustomMenuItems(Menu menu) {
        customMenuItemsActions.clear();
        Utils.Sequence groupIdSequence = new Utils.Sequence(1001);
        // group 1000 holds the custom menu items
        menu.removeGroup(1000);
        int menuItemId;
        int submenuItemId;
        for (CustomMenuItem customMenuItem : customMenuItems) {
            // An item whose subMenu is empty becomes a plain option; the subMenu list is read
            // directly, so it must not be null.
            if (customMenuItem.subMenu.isEmpty()) {
                menuItemId = groupIdSequence.next();
                createMenuOption(menu, 1000, menuItemId, customMenuItem.title, customMenuItem.icon);
                customMenuItemsActions.put(menuItemId, customMenuItem.action);
            } else {
                menuItemId = groupIdSequence.next();
                MenuItem submenuStub =
                        createMenuSubMenuHolder(menu, 1000, menuItemId, customMenuItem.title, customMenuItem.icon);

                for (CustomMenuItem submenuItem : customMenuItem.subMenu) {
                    submenuItemId = groupIdSequence.next();
                    // Children are added to the holder's submenu but keep group 1000, which is how
                    // onOptionsItemSelected finds their actions; a child's own subMenu is not
                    // read, so nesting stops at one level.
                    createMenuOption(submenuStub.getSubMenu(), 1000, submenuItemId, submenuItem.title, submenuItem.icon);
                    customMenuItemsActions.put(submenuItemId, submenuItem.action);
                }
            }
        }
    }

    /**
     * Picks the standard buttons from the control's type and puts them in group 100, which is
     * removed first so buttons from a previous page or control do not linger.
     */
    private void fillStandardMenuItems(Menu menu, Control control) {
        boolean needSaveButton = false;
        boolean needResetButton = false;
        boolean needClearButton = false;
        boolean needSubmitButton = false;
        String submitButtonLabel = null;

        // group 100 holds the standard form options
        menu.removeGroup(100);

        // PDF forms reached with DOCUMENT_UPLOAD_PDF_EDIT get Save; any other action_to gets
        // Submit, with the configured label when it is not blank.
        if (PdfFormControl.isPdfFormControl(control)) {
            final UniversalFormControl pdfControl = PdfFormControl.getPdfControl(control);
            // Reads "action_to" from the fragment arguments, so the fragment must have been
            // created with arguments.
            NavigationAction navigationAction =
                    (NavigationAction) FormFragment.this.getArguments().get("action_to");

            if (navigationAction == NavigationAction.DOCUMENT_UPLOAD_PDF_EDIT) {
                needSaveButton = true;
            } else {
                needSubmitButton = true;
                if (StringUtils.isNotBlank(getSubmitButtonLabel(pdfControl))) {
                    submitButtonLabel = getSubmitButtonLabel(pdfControl);
                }
            }
            needResetButton = pdfControl.isShowResetButton();
            needClearButton = pdfControl.isShowClearButton();
        } else if (control instanceof UniversalForm) {
            UniversalForm form = (UniversalForm) control;
            // A calculator form gets only Clear, whatever its submit and reset settings are.
            if (form.isCalculator()) {
                needClearButton = true;
            } else {
                // set Save/Submit button on the last page, or on each page if configured so
                if (form.isShowSubmitButton() &&
                        (form.isSubmitButtonOnEachPage() || isOnLastPage())) {
                    // The submit type picks Save or Submit. If it matches neither constant, no
                    // button is added. On a three-page form without submitButtonOnEachPage, the
                    // button appears only on page index 2.
                    needSaveButton = form.getSubmitButtonType() == UniversalForm.SUBMIT_BUTTON_TYPE_SAVE;
                    needSubmitButton = form.getSubmitButtonType() == UniversalForm.SUBMIT_BUTTON_TYPE_SUBMIT;

                    if (StringUtils.isNotBlank(getSubmitButtonLabel(form))) {
                        submitButtonLabel = getSubmitButtonLabel(form);
                    }
                }

                needResetButton = form.isShowResetButton();
                needClearButton = form.isShowClearButton();
            }
        } else if (control instanceof AbstractTableInput) {
            AbstractTableInput tableInput = (AbstractTableInput) control;
            needSaveButton = true;
            needClearButton = tableInput.isShowClearButton();
            needResetButton = tableInput.isShowResetButton();
        } else if (TableSelectionControl.isTableSelectionControl(control)) {
            // Table selection control has no clear or reset button
            needSaveButton = true;
            needClearButton = false;
            needResetButton = false;
        } else if (control instanceof AbstractListInput) {
            // Plain list inputs get Save and Clear but no Reset.
            needSaveButton = true;
            needClearButton = true;
        }

        // Fixed ids 101 Submit, 102 Clear, 103 Save and 104 Reset are matched in
        // onOptionsItemSelected. All use order 0, so they appear in the order they are added here.
        if (needSaveButton) {
            createMenuOption(menu, 100, 103, Utils.getLocalString("saveButton", "Save"), null);
        }

        if (needClearButton) {
            createMenuOption(menu, 100, 102, Utils.getLocalString("clearButton", "Clear"), null);
        }
        if (needSubmitButton) {
            // The localized default label is used only when no non-blank configured label was
            // found.
            if (null == submitButtonLabel) {
                submitButtonLabel = Utils.getLocalString("submitButton", "Submit");
            }
            createMenuOption(menu, 100, 101, submitButtonLabel, null);
        }

        if (needResetButton) {
            createMenuOption(menu, 100, 104, Utils.getLocalString("resetButton", "Reset"), null);
        }
    }

    @Override
    public void addCustomMenuItem(CustomMenuItem customMenuItem) {
        customMenuItems.add(customMenuItem);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void addCustomMenuItems(List customMenuItems) {
        this.customMenuItems.addAll(customMenuItems);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void clearAllCustomMenuItems() {
        // Invalidates the menu only when there was something to remove.
        if (!customMenuItems.isEmpty()) {
            customMenuItems.clear();
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Takes the bus's finished results and clears them, so each result reaches the presenter once;
     * only the map's values are returned.
     */
    private Collection getActivityResults() {
        Map results = ActivityResultBus.getInstance().getFinishedResults();
        ActivityResultBus.getInstance().clearFinishedResults();
        return results.values();
    }

    public FormPresenterState getFormState() {
        return formPresenterBase.getState();
    }

    /**
     * A default payment form uses the localized payment label, a non-default payment form uses its
     * successful-submit message text, and other forms use their configured label; the result may
     * be blank, which callers check.
     */
    private String getSubmitButtonLabel(UniversalForm control) {
        if (control instanceof PaymentControl) {
            PaymentControl paymentControl = (PaymentControl) control;
            if (paymentControl.isDefaultForm()) {
                return Utils.getLocalString(getActivity(), "paymentButtonLabel", R.string.paymentButtonLabel);
            } else
                return control.getSuccessfulSubmitMessage();
        } else
            return control.getSubmitButtonLabel();
    }

    /**
     * The presenter gets the first chance to consume back. Otherwise, when the current tab holds
     * more than one form, it saves and goes back. Returning false leaves the back press to the
     * caller.
     */
    public boolean goBack() {
        if (formPresenterBase != null && formPresenterBase.onBackButtonPressed()) {
            return true;
        }

        GlobalApplication application = GlobalApplication.getInstance();
        int tabCount = application.getAppFormManager().getCurrentTabSize();
        if (tabCount > 1) {
            formPresenterBase.saveAndBack(false);
            return true;
        }

        return false;
    }

    /**
     * True when the control has no page list or the current page index is the last one; with 3
     * pages, index 2 gives true and index 1 false.
     */
    private boolean isOnLastPage() {
        List pages = formPresenterBase.getControl().getPages();
        int currentPage = formPresenterBase.getCurrentPage();
        return pages == null || currentPage == pages.size() - 1;
    }

    /**
     * Form data is stored before leaving so it survives the login step. Without a default login
     * form id, a LoginFragment dialog is shown with this fragment as its listener, and onLogin
     * then retries the submit. Otherwise the configured login form is pushed as a new form.
     */
    @Override
    public void needLogin() {
        formPresenterBase.storeFormDataToDatabase();
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        if (StringUtils.isBlank(appConfig.getDefaultLoginFormId())) {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setLoginListener(this);
            loginFragment.show(ft, "dialog");
        } else {
            SValue sValue = new SFormValue(appConfig.getDefaultLoginFormId());
            GlobalApplication.getInstance().getAppFormManager().pushForm(sValue.getControlId(), sValue);
        }
    }

    @Override
    public void onChangeTitle(boolean changeOptions, String title) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        NorranexApplication.getInstance().getAppModule().getActionBarPresenter().setTitle(activity, title);
        if (changeOptions) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // Without this the platform never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Timber.d("onCreateOptionsMenu");
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        if (appConfig == null) {
            return;
        }
        // Falls back to the app name when the form has no title.
        String title = formPresenterBase.getTitle();
        if (StringUtils.isEmpty(title)) {
            title = appConfig.getAppName();
        }
        NorranexApplication.getInstance().getAppModule().getActionBarPresenter().setTitle(getActivity(), title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Timber.d("onCreateView");

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        if (appConfig == null) {
            Timber.d("Config is null");
            return null;
        }

        // The context comes from the container, so the fragment must be given a parent view.
        final Context context = container.getContext();
        FormViewLayout rootLayout = new FormViewLayout(context);
        BaseFormViewLayout formLayout = new BaseFormViewLayout(context);
        rootLayout.addView(formLayout, new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        SViewFactory formViewFactory = new SViewFactory(context, NewNorranexRequestor.getSharedInstance());

        // The presenter is wired to this fragment through three listeners, all of which
        // onDestroyView detaches again.
        formPresenterBase = new FormPresenterBase(formLayout, formViewFactory);
        formPresenterBase.setNeedLoginListener(this);
        formPresenterBase.setChangeTitleListener(this);
        formPresenterBase.setAppMenuProvider(this);

        Bundle arguments = getArguments();
        FormFragmentHelper formFragmentHelper = new FormFragmentHelper(arguments);

        // After recreation the state saved by onSaveInstanceState is restored. A first creation
        // starts fresh, though the helper may still load a state passed in the arguments under the
        // same key.
        if (savedInstanceState != null) {
            Serializable formPresenterState = savedInstanceState.getSerializable("mainSaveState");
            formFragmentHelper.restoreState(formPresenterBase, appConfig, formPresenterState, container.getContext());
        } else {
            formFragmentHelper.initNewState(formPresenterBase, appConfig, container.getContext());
        }
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        Timber.i("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView");
        // The listeners are detached before the presenter tears down its views, so late callbacks
        // cannot reach a fragment without a view.
        if (null != formPresenterBase) {
            formPresenterBase.setNeedLoginListener(null);
            formPresenterBase.setChangeTitleListener(null);
            formPresenterBase.setAppMenuProvider(null);
            formPresenterBase.onDestroyView();
        }
        // Releases ads such as the banner attached in showAd together with the view.
        SAds.destroy();
        formPresenterBase = null;
        super.onDestroyView();
    }

    @Override
    public void onLogin(UserLoginInfo loginInfo) {
        // Called by the login dialog opened in needLogin, so the submit that needed a login is
        // repeated.
        formPresenterBase.formSubmit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Null means this fragment did not handle the item, and the call falls through to the
        // superclass.
        Boolean consumed = null;
        if (item.getItemId() == android.R.id.home) {
            // Home is reported as consumed even when goBack declines the back press.
            goBack();
            consumed = true;
        } else {
            if (item.getGroupId() == 1000) {
                Runnable action = customMenuItemsActions.get(item.getItemId());
                if (action != null) {
                    action.run();
                }
                // Any group-1000 item counts as consumed, even a submenu holder that has no
                // action.
                consumed = true;
            } else if (item.getGroupId() == 100) {
                // An unknown id in group 100 leaves consumed null and falls through to the
                // superclass.
                switch (item.getItemId()) {
                    case 101:
                        formPresenterBase.formSubmit();
                        consumed = true;
                        break;
                    case 102:
                        // After clearing or resetting, the saved data is also reset so stored
                        // values do not bring the old input back.
                        formPresenterBase.formClear(true);
                        formPresenterBase.resetSavedData();
                        consumed = true;
                        break;
                    case 104:
                        formPresenterBase.reset(true);
                        formPresenterBase.resetSavedData();
                        consumed = true;
                        break;
                    case 103:
                        formPresenterBase.formSave();
                        consumed = true;
                        break;
                }
            }
        }
        return (consumed == null)
                ? super.onOptionsItemSelected(item) : consumed;
    }

    @Override
    public void onPause() {
        Timber.d("onPause");
        // Pauses the presenter and ads before the superclass's onPause, the reverse of onResume's
        // order.
        formPresenterBase.onPause();
        SAds.pause();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Custom items come first, then the standard buttons; each step removes its own group
        // first, so repeated prepares leave one copy of each.
        fillCustomMenuItems(menu);
        fillStandardMenuItems(menu, formPresenterBase.getControl());
    }

    @Override
    public void onResume() {
        Timber.d("onResume");
        // Pending activity results are delivered before the presenter resumes, so they are already
        // applied when it takes up its work again.
        sendActivityResults();
        formPresenterBase.onResume();
        SAds.resume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");
        if (formPresenterBase != null) {
            // Saved under the key that onCreateView reads back on recreation.
            outState.putSerializable("mainSaveState", getFormState());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Timber.i("onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated");
        Bundle arguments = getArguments();
        // Ads are attempted only for these navigation targets; others, such as PDF upload editing,
        // never show them.
        NavigationAction navigationTo = (NavigationAction) arguments.get("action_to");
        if (navigationTo == NavigationAction.DEFAULT
                || navigationTo == NavigationAction.CHANGE_TAB
                || navigationTo == NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT
                || navigationTo == NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW
                || navigationTo == NavigationAction.NAVIGATION_BUTTON_CLICK) {
            // The cast holds because onCreateView returns a FormViewLayout.
            FormViewLayout formViewLayout = (FormViewLayout) view;
            showAd(formViewLayout);
        }
    }

    private void showAd(FormViewLayout formViewLayout) {
        // Needs a connection, a loaded config and no ad-removal purchase; any failed check skips
        // both the interstitial and the banner.
        if (!Utils.isConnected()) {
            return;
        }

        final NorranexApplication app = NorranexApplication.getInstance();
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            return;
        }

        //disable ad on iap purchase
        if (PurchaseHelper.isAdRemovePurchased()) {
            return;
        }

        InterstitialAdSettings interstitialAdSettings = config.getInterstitialAdSettings();
        // The interstitial shows once the counter kept on the application reaches the bound, and
        // the counter then goes back to 0. With bound 3, a count of 3 shows it and a count of 2
        // does nothing; a bound of 0 or less turns it off.
        if (interstitialAdSettings != null && interstitialAdSettings.getRandomBound() > 0) {
            int randomBound = interstitialAdSettings.getRandomBound();
            int adBoundsCount = app.getAdBoundsCount();

            if (adBoundsCount >= randomBound) {
                SAds.showInterstitial(getActivity(), interstitialAdSettings.getAdUnitId());
                Timber.d("Ad show: " + adBoundsCount + " : " + formPresenterBase.getControl().toString());
                app.setAdBoundsCount(0);
            }
        }

        // The banner is decided separately from the interstitial, so both may show on the same
        // screen.
        AdSettings adSettings = formPresenterBase.getControl().getAdSettings();
        if (adSettings != null && adSettings.isShowFixedBannerAd()) {
            // Only the value "bottom" moves the banner into position 1; any other value keeps the
            // layout's default position.
            if ("bottom".equals(adSettings.getFixedPosition())) {
                formViewLayout.setAdditionalViewPosition(1);
            }
            SAds.showBanner(formViewLayout, adSettings.getAdUnitId());
        }
    }

    /**
     * Public, so results can also be pushed outside onResume; it needs a live presenter.
     */
    public void sendActivityResults() {
        formPresenterBase.sendActivityResults(getActivityResults());
    }
}
