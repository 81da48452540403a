/*
 * Drives one paged, data-bound form and also acts as an SView, so a form can sit inside another
 * form. setValue clears the layout and starts loadData, which runs an Rx chain on an I/O thread.
 * That chain fills the shared formValue with autofill, preset, generated and database values and
 * builds the formula manager. Back on the main thread, rebuildingContent recalculates formulas and
 * then createPages builds the FormPageAdapter, which calls onPageCreated for each page. Work
 * requested before a page exists is queued in afterPageCreatedTasks and runs in order there.
 * Formula callbacks, user edits, child results, submit, save, reset and clear all act on formValue
 * and the attached views, and several recurse into nested FormPresenterBase views.
 */
package com.solrafen.norranex.ui.view.form;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.norranex.library.pdf.PdfOverlayBinder;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.application.location.LocationStrategy;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AbstractItemsSetInput;
import com.solrafen.norranex.config.controls.AbstractListInput;
import com.solrafen.norranex.config.controls.AbstractTableInput;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AdvancedList;
import com.solrafen.norranex.config.controls.CalculateButton;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.ContainerControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.PdfControl;
import com.solrafen.norranex.config.controls.PdfForm;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.controls.SelectButton;
import com.solrafen.norranex.config.controls.ShareButton;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.TableInput;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.TableSelectionDataMapping;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.query.DataQueryWithWhere;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SCanBeSearched;
import com.solrafen.norranex.config.values.SCardInputValue;
import com.solrafen.norranex.config.values.SContainerValue;
import com.solrafen.norranex.config.values.SDataUploadValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SOfflineDataPreloadValue;
import com.solrafen.norranex.config.values.SPdfDocumentValue;
import com.solrafen.norranex.config.values.SPdfDocumentValueBase;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.values.SRadioInputValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.STableSelectionButtonValue;
import com.solrafen.norranex.config.values.STableSelectionValue;
import com.solrafen.norranex.config.values.STableValueBase;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.ResultHandler;
import com.solrafen.norranex.interfaces.ActivityLifecycleListener;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.HasInputHistory;
import com.solrafen.norranex.interfaces.HasSerializableState;
import com.solrafen.norranex.interfaces.InvalidateListener;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ServerFilteredControl;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.OAuthHelper;
import com.solrafen.norranex.payments.util.CreditCardValidator;
import com.solrafen.norranex.preferences.AppPrefs;
import com.solrafen.norranex.submit.SimpleSubmitterFactory;
import com.solrafen.norranex.submit.Submitter;
import com.solrafen.norranex.submit.SubmitterFactory;
import com.solrafen.norranex.submit.tasks.SendToPaymentTask;
import com.solrafen.norranex.ui.CustomMenuItem;
import com.solrafen.norranex.ui.adapters.BaseFormPageAdapter;
import com.solrafen.norranex.ui.adapters.FormPageAdapter;
import com.solrafen.norranex.ui.fragments.AppMenuProvider;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.norranex.ui.validation.FormValidator;
import com.solrafen.norranex.ui.validation.ValidationResult;
import com.solrafen.norranex.ui.view.BackButtonListener;
import com.solrafen.norranex.ui.view.DSCalculatedFieldView;
import com.solrafen.norranex.ui.view.DataPreloadManager;
import com.solrafen.norranex.ui.view.MultiTab.MultiTabView;
import com.solrafen.norranex.ui.view.PDFForms.PdfViewer;
import com.solrafen.norranex.ui.view.RadioInputManager;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SButtonListener;
import com.solrafen.norranex.ui.view.SCanBeChanged;
import com.solrafen.norranex.ui.view.SCanBeCleared;
import com.solrafen.norranex.ui.view.SClickable;
import com.solrafen.norranex.ui.view.SCustomButtonView;
import com.solrafen.norranex.ui.view.SDataUploadInputView;
import com.solrafen.norranex.ui.view.SMultiChoiceView;
import com.solrafen.norranex.ui.view.SOfflineButtonProgressView;
import com.solrafen.norranex.ui.view.SSearchable;
import com.solrafen.norranex.ui.view.SSelectContactView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.ui.view.WantToAppMenu;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.norranex.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.norranex.ui.view.pdf.FormMode;
import com.solrafen.norranex.ui.view.pdf.NorranexPdfFormView;
import com.solrafen.norranex.ui.view.pdf.NorranexPdfFormViewKt;
import com.solrafen.norranex.utils.InputHistoryManager;
import com.solrafen.norranex.utils.LazyViewsProcessor;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.SubmitUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.filter.QueryUtils;
import com.solrafen.norranex.utils.view.TableUtils;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * The SView side lets a parent adapter place this presenter among its views. The ResultHandler
 * listeners receive formula results from formulasManager, and the pager, lifecycle and datasource
 * interfaces let the host and DataSourceManager reach it directly.
 */
public class FormPresenterBase implements SView,
    ResultHandler.OnDefaultValueRecalculatedListener,
    ResultHandler.OnItemListValueRecalculatedListener,
    ResultHandler.OnValueRecalculatedListener,
    ResultHandler.OnEnableRecalculatedListener,
    ResultHandler.OnShowRecalculatedListener,
    ResultHandler.OnShowListRecalculatedListener,
    BaseFormPageAdapter.Listener,
    SViewListener, UserInputListener, SBaseListView.SearchListener, SButtonListener, WaitActivityResult, ViewPager.OnPageChangeListener, Refreshable, InvalidateListener, HasSerializableState, ActivityLifecycleListener, ViewLifecycleListener, DataSourceInvalidateListener,
    BackButtonListener, DataPreloadManager.OfflineStateChangeListener {

  /**
   * Null until createPages runs and null again after destroy. Most methods that walk attached
   * views read it without a null check, so they are only valid while pages exist.
   */
  protected FormPageAdapter pagerAdapter;
  /**
   * Form view type number, restored by loadState and passed on to child forms' factories
   * elsewhere. It is compared with 1 in createControlValues and formSave and with 2 in
   * prepareFormsToSave.
   */
  private int type;
  private String parentControlId;
  Control control;
  /**
   * Set to false by setValue and to true at the end of each onPageCreated. enableRecalculated,
   * showRecalculated, reset, saveAndBack, sendActivityResults and onResume use it to choose
   * between acting on views now and updating values or deferring only.
   */
  private boolean pageCreated;
  private RadioInputManager radioInputManager;
  private ControlValueFormulasManager formulasManager;
  private SFormValue formValue = null;
  private boolean showFormFillingPercent = false;
  private SViewFactory sViewFactory;
  private boolean hasUserInput = false;
  /**
   * Returned by wantReceive. It is switched off while values are pushed into views
   * programmatically, so view callbacks made during that binding are not treated as fresh input,
   * and switched back on afterwards.
   */
  private boolean needRecalculate = false;
  /**
   * Page to open and vertical scroll offset taken from a restored state. createPages passes the
   * page to the layout, and onPageCreated scrolls that page to initScrollY once it is built, but
   * only when the offset is above zero.
   */
  private int initPageNumber;
  private int initScrollY;
  /**
   * Runnables queued by loadState, navigateToControl, onResume, sendActivityResults and
   * performBehaviour while the page is not yet built. onPageCreated runs them in insertion order
   * and removes each after it runs.
   */
  private List afterPageCreatedTasks = new ArrayList<>();
  private OnChangeTitleListener changeTitleListener = null;
  /**
   * Both are computed once in loadData. reset reuses them to rebuild formValue without repeating
   * the background autofill lookups.
   */
  private DatasourceItem datasourceItemForAutoFill = null;
  private List formLevelAutoFillValues = null;
  private FormBehaviourConfig behaviourConfig = new FormBehaviourConfig();
  private InvalidateListener invalidateListener;
  /**
   * Ids of calculated fields flagged to recalculate on submit. An empty or null set makes
   * recalculateOnSubmit run its continuation at once.
   */
  private Set recalculateOnSubmitControlIds;
  /**
   * Ids of controls driven by select or calculate buttons. refreshViews and formClear skip these
   * views unless behaviourConfig.needRefreshManualControls is set.
   */
  private List manualRefreshedControlIds = new ArrayList();
  private boolean isDestroyed = false;
  private ContainerDataObservable dataObservable;
  private CompositeDisposable compositeDisposable;
  @Nullable
  private AppMenuProvider appMenuProvider;
  private FormValueDatabaseInteractor formValueDatabaseInteractor;
  private SubmitterFactory submitterFactory;
  private Submitter submitter = null;
  private SButtonActionFactory buttonListenerFactory = null;
  /**
   * True between onSubmissionStarted and the finish or error callback. While it is true, back
   * presses are swallowed and datasource invalidations are ignored.
   */
  boolean formSubmissionInProgress;
  NeedLoginListener needLoginListener;
  /**
   * Snapshot of clones taken by SaveInitialStateTask. Only reset(true) puts these values back into
   * formValue.
   */
  private List initialValues;
  @VisibleForTesting
  private String cyclicFormula = null;
  @VisibleForTesting
  private Control cyclicControl = null;

  final BaseFormViewLayout formViewLayout;

  public FormPresenterBase(BaseFormViewLayout formViewLayout, SViewFactory sViewFactory) {
    this.formViewLayout = formViewLayout;
    this.sViewFactory = sViewFactory;
    init();
  }

  private void init() {
    dataObservable = new ContainerDataObservable();
    compositeDisposable = new CompositeDisposable();
    submitterFactory = new SimpleSubmitterFactory();
  }

  /**
   * Rebuilds the app menu for one page. It clears the custom items, gathers the items of every
   * WantToAppMenu view on that page and, for forms that can be shown as PDF, adds a toggle for the
   * other mode. The toggle's action switches mode and then calls this method again, so the entry
   * flips. For example, in FORM mode a "PDF" item is added, and tapping it switches to PDF and
   * replaces it with a "FORM" item.
   */
  private void addCustomMenuItems(final int pageNumber) {
    if (appMenuProvider != null) {
      appMenuProvider.clearAllCustomMenuItems();
      List<SView> viewsOnPage = pagerAdapter.getViewsOnPage(pageNumber);
      List<CustomMenuItem> items = new ArrayList<>();
      for (SView view : viewsOnPage) {
        if (view instanceof WantToAppMenu) {
          WantToAppMenu item = (WantToAppMenu) view;
          List<CustomMenuItem> menuItems = item.getCustomMenuItem();
          items.addAll(menuItems);
        }
      }
      if (!items.isEmpty()) {
        appMenuProvider.addCustomMenuItems(items);
      }
      if (NorranexPdfFormViewKt.canDisplayAsPdfForm(control)) {
        CustomMenuItem customMenuItem = null;
        switch (pagerAdapter.getMode()) {
          case PDF:
            customMenuItem = new CustomMenuItem("FORM", () -> {
              pagerAdapter.switchMode(FormMode.FORM);
              addCustomMenuItems(pageNumber);
            });
            customMenuItem.icon = formViewLayout.getModeFormDrawable();
            break;
          case FORM:
            customMenuItem = new CustomMenuItem("PDF", () -> {
              pagerAdapter.switchMode(FormMode.PDF);
              addCustomMenuItems(pageNumber);
            });
            customMenuItem.icon = formViewLayout.getModePdfDrawable();
            break;
        }
        appMenuProvider.addCustomMenuItem(customMenuItem);
      }
    }
  }

  /**
   * Keeps the current wantReceive value and forces it on while results are delivered, so any
   * recalculation the views start in response is accepted, then restores it. Nested forms receive
   * the whole collection through sendActivityResults, which defers delivery if their pages are not
   * built. Every other WaitActivityResult view gets every bundle in order.
   */
  private void applyActivityResults(Collection bundles) {
    boolean wantReceive = wantReceive();
    setNeedRecalculate(true);
    Timber.d("logging sendActivityResults()");
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    for (SView sView : attachedViews) {
      if (sView instanceof FormPresenterBase) {
        ((FormPresenterBase) sView).sendActivityResults(bundles);
        continue;
      }
      for (Object o : bundles) {
        SBundle bundle = (SBundle) o;
        if (sView instanceof WaitActivityResult) {
          prepareWaitActivity(sView);
          ((WaitActivityResult) sView).onActivityResult(bundle);
        }
      }
    }
    setNeedRecalculate(wantReceive);
  }

  /**
   * Share buttons that may share more than predefined content are enabled only while at least one
   * sharing-enabled control holds a non-empty value. It pairs every visible share button with each
   * given view by control id.
   */
  private void checkAndDisableSharingButtons(List sViews) {
    List<Control> controls = getAllVisibleControls();
    for (Control control : controls) {
      if (control instanceof ShareButton && !((ShareButton) control).isSharePredefinedOnly()) {
        for (Object o : sViews) {
          SView sView = (SView) o;
          if (sView.getControlId().equals(control.getControlId()) && sView instanceof SCustomButtonView) {
            ((SCustomButtonView) sView).setEnabled(!isShareFormEmpty());
          }
        }
      }
    }
  }

  /**
   * Only views on the current page are asked. The first BackButtonListener that handles the event
   * stops the loop, and false means no child wanted it.
   */
  private boolean dispatchBackEventToChildren() {
    boolean backHandled = false;
    if (pagerAdapter != null) {
      List<SView> sViews = pagerAdapter.getViewsOnPage(getCurrentPage());
      for (SView sView : sViews) {
        if (sView instanceof BackButtonListener) {
          backHandled = ((BackButtonListener) sView).onBackButtonPressed();
          if (backHandled) {
            return backHandled;
          }
        }
      }
    }
    return backHandled;
  }

  private void dispatchOnDestroyView() {
    if (pageCreated && !isDestroyed) {
      List<SView> attachedViews = pagerAdapter.getAttachedViews();
      for (SView sView : attachedViews) {
        if (sView instanceof ViewLifecycleListener) {
          ((ViewLifecycleListener) sView).onDestroyView();
        }
      }
    }
  }

  /**
   * Clears the input flag and records input history before any reset or clear wipes the values,
   * then drops the stored draft. The form's after-submit action then decides the next step: CLOSE
   * pops the form, passing formValue back only for payment controls; RESET rebuilds values; CLEAR
   * empties inputs. Item-set inputs always close. Reset and clear also return the pager to the
   * first page.
   */
  private void doAfterFormSubmit() {
    hasUserInput = false;
    saveInputHistory();
    resetSavedData();
    boolean finishAfterSubmit = false;
    boolean needReset = false;
    boolean needClear = false;
    if (control instanceof UniversalForm || PdfFormControl.isPdfFormControl(control)) {
      final UniversalForm universalForm = control instanceof UniversalForm ? (UniversalForm) control : PdfFormControl.getPdfControl(control);
      needClear = universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLEAR;
      needReset = universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.RESET;
      finishAfterSubmit = universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLOSE;
    } else if (control instanceof AbstractItemsSetInput) {
      finishAfterSubmit = true;
    }

    if (finishAfterSubmit) {
      saveAndBack(control instanceof PaymentControl);
    } else if (needReset) {
      reset(false);
    } else if (needClear) {
      formClear(false);
    }
    if (needReset || needClear) {
      setCurrentPage(0);
    }
  }

  /**
   * Nested forms are rebuilt with reset(false). DS calculated field views are refreshed directly
   * here because refreshView refuses them, and every other view goes through refreshView.
   */
  private void forceRefreshView(@NonNull SView sView) {
    if (sView instanceof FormPresenterBase) {
      ((FormPresenterBase) sView).reset(false);
    } else if (sView instanceof DSCalculatedFieldView) {
      ((DSCalculatedFieldView) sView).refresh();
    } else {
      refreshView(sView);
    }
  }

  private List getAllControls() {
    return getAllControls(getControl().getPages());
  }

  /**
   * Flattens the control tree depth-first, adding each container before its children.
   * getAllControls() walks the control's own page list, while getAllVisibleControls walks the
   * adapter's pages.
   */
  private List getAllControls(List pages) {
    List controls = new ArrayList();
    for (NorranexPage page : ((List<NorranexPage>) pages)) {
      List<Control> pageControls = page.getControls();
      for (Control pageControl : pageControls) {
        boolean isContainerControl = pageControl instanceof ContainerControl;
        controls.add(pageControl);
        if (isContainerControl) {
          controls.addAll(getAllControls(pageControl.getPages()));
        }
      }
    }
    return controls;
  }

  private List getAllFormInputs() {
    return getAllFormInputs(pagerAdapter.getAllPage());
  }

  /**
   * Unlike getAllControls, containers themselves are not collected, only the FormInput controls
   * nested inside them at any depth.
   */
  private List getAllFormInputs(List pages) {
    List formInputs = new ArrayList();
    for (NorranexPage page : ((List<NorranexPage>) pages)) {
      List<Control> pageControls = page.getControls();
      for (Control pageControl : pageControls) {
        if (pageControl instanceof ContainerControl) {
          formInputs.addAll(getAllFormInputs(pageControl.getPages()));
        } else if (pageControl instanceof FormInput) {
          formInputs.add((FormInput) pageControl);
        }
      }
    }
    return formInputs;
  }

  private List getAllVisibleControls() {
    return getAllControls(pagerAdapter.getAllPage());
  }

  private SView getAttachedViewById(@NonNull String controlId) {
    if (pagerAdapter == null) {
      return null;
    }
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    for (SView sView : attachedViews) {
      if (sView.getControlId().equals(controlId)) {
        return sView;
      }
    }
    return null;
  }

  /**
   * Builds an id-to-control map over the whole tree. A container's children are put before the
   * container itself, and a later control with the same id replaces an earlier entry.
   */
  private Map getControlsOnAllPages(List pages) {
    Map controlsMap = new HashMap();
    for (NorranexPage page : ((List<NorranexPage>) pages)) {
      List<Control> pageControls = page.getControls();
      for (Control pageControl : pageControls) {
        if (pageControl instanceof ContainerControl) {
          controlsMap.putAll(getControlsOnAllPages(pageControl.getPages()));
        }
        controlsMap.put(pageControl.getControlId(), pageControl);
      }
    }
    return controlsMap;
  }

  /**
   * Returns the form value of the control named by this control's linked id. The result is null
   * when the control is null, the linked id is blank, or formValue holds no value for that id.
   */
  private SValue getLinkedValue(Control control) {
    SValue linkedValue = null;
    if (control == null) {
      return null;
    }
    String linkedControlId = control.getLinkedControlId();
    if (StringUtils.isNotBlank(linkedControlId)) {
      linkedValue = formValue.getValueByControlId(linkedControlId);
    }
    return linkedValue;
  }

  /**
   * Counts submissions as a side effect. For a UniversalForm with a free limit, anonymous users
   * and expired trials get none. Otherwise the stored count for the form id is compared with the
   * limit and increased when allowed. Example: limit 3 and count 2 returns true and stores 3, and
   * the next call finds 3 < 3 false. Forms without a limit, and non-UniversalForm controls, return
   * true.
   */
  private boolean hasFreeSubmits(Control control) {
    boolean hasFreeSubmits = true;
    if (control instanceof UniversalForm) {
      UniversalForm universalForm = (UniversalForm) control;
      Integer freeSubmissions = universalForm.getFreeSubmissionsLimit();
      if (freeSubmissions != null) {
        if (GlobalApplication.getInstance().getUserInfo().isAnonymous() || PurchaseHelper.isTrialEnabledAndExpired()) {
          hasFreeSubmits = false;
        } else {
          String formId = universalForm.getControlId();
          NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
          if (appModule != null) {
            AppPrefs appPrefs = appModule.getAppPrefsProvider().getAppPrefs();
            final int count = appPrefs.getFormSubmissionCount(formId);
            hasFreeSubmits = count < freeSubmissions;
            if (hasFreeSubmits) {
              appPrefs.setFormSubmissionCount(formId, count + 1);
            }
          } else {
            hasFreeSubmits = false;
          }
        }
      }
    }
    return hasFreeSubmits;
  }

  /**
   * Registers this presenter for the form's connected data sources, so a change there reaches
   * onDataSourceInvalidated. onPause and destroy unregister, and onResume and onDataLoaded
   * register again.
   */
  private void initInvalidateWhenDataSourceChanged() {
    if (control instanceof UniversalForm) {
      Collection<Integer> connectedDatasources = ((UniversalForm) control).getConnectedDatasources();
      if (connectedDatasources != null && !connectedDatasources.isEmpty()) {
        DataSourceManager.getInstance().registerInvalidateListener(this, connectedDatasources.toArray(new Integer[connectedDatasources.size()]));
      }
    }
  }

  /**
   * True when any action of a UniversalForm has type submitLogin or submitSignUp. runSubmit uses
   * it to refuse these submissions while offline.
   */
  private boolean isLoginOrSignUpAction(Control control) {
    boolean containsLoginOrSignUp = false;
    if (control instanceof UniversalForm) {
      for (FormAction action : ((UniversalForm) control).getActions()) {
        String type = action.getActionType();
        if ("submitLogin".equals(type) || "submitSignUp".equals(type)) {
          containsLoginOrSignUp = true;
        }
      }
    }
    return containsLoginOrSignUp;
  }

  private boolean isShareFormEmpty() {
    List<Control> controls = getAllVisibleControls();
    for (Control control : controls) {
      String controlId = control.getControlId();
      if (control.isSharingEnabled()) {
        SValue value = formValue.getValueByControlId(controlId);
        if (!value.isEmpty()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Cancels any earlier load still in flight, then chains four steps on the I/O scheduler and
   * delivers the result on the main thread. The steps are: compute autofill values; find the
   * datasource item; merge values and create one for each remaining control; then load saved data,
   * build the radio and formula managers and check location. A failure in any step hides the
   * progress indicator and shows the error message instead of building pages.
   */
  private void loadData() {
    formViewLayout.setProgressIndicator(true);
    compositeDisposable.clear();
    final Disposable disposable = Single.create(
        (SingleOnSubscribe<List>) e -> {
          List emptyValues = new FormFieldsAutoFiller().getAutoFillValues(control, formValue.getDsSearchFilters());
          if (!e.isDisposed()) {
            e.onSuccess(emptyValues);
          }
        }).subscribeOn(Schedulers.io())
        .flatMap(valuesObject -> {
          List valuesList = valuesObject;
          formLevelAutoFillValues = valuesList;
          DatasourceItem item = new FormDatasourceItemAutoFiller(type).getAutoFillDatasourceItem(control, formValue.getDatasourceItem(),
              formValue.getMode(), formValue.getDsSearchFilters());
          if (item != null) {
            formValue.setDatasourceItem(item);
          }
          // Wrapped in Optional because an RxJava 2 Single cannot emit null, and the autofill item
          // may be absent.
          return Single.just(Optional.fromNullable(item));
        })
        .subscribeOn(Schedulers.io())
        .flatMap(itemOpt -> {
          datasourceItemForAutoFill = itemOpt.isPresent() ? itemOpt.get() : null;
          for (SValue value : ((List<SValue>) formLevelAutoFillValues)) {
            // Autofill values only fill gaps, so a value already present in formValue, for example
            // one passed in by the caller, takes priority.
            if (formValue.getValueByControlId(value.getControlId()) == null) {
              formValue.addControlValue(value);
            }
          }
          return Single.just(createControlValues(datasourceItemForAutoFill, getControl().getPages(), formValue.getValues(), getType(), formValue.getMode()));
        })
        .subscribeOn(Schedulers.io())
        .flatMap(valuesObject -> {
          List emptyValues = valuesObject;
          formValue.addControlValues(emptyValues);
          // A false result, including the case where needLoad is off, means no stored draft was
          // applied. rebuildingContent passes this to recalculateAll.
          boolean loadResult = behaviourConfig.needLoad ? loadFormDataFromDatabase(formValue) : false;
          radioInputManager = new RadioInputManager(formValue);
          radioInputManager.updateValues();
          radioInputManager.updateGroupsValue();
          List<Control> allControls = getAllControls();
          // Both id lists must be ready before the formula manager is used. recalculateOnSubmit
          // and refreshViews read them, and reset and formClear rely on the same sets.
          recalculateOnSubmitControlIds = collectRecalculateOnSubmitControls(allControls);
          manualRefreshedControlIds = collectManualRefreshedViews(allControls);
          formulasManager = new ControlValueFormulasManager(allControls, formValue, (formula, control) -> {
            cyclicFormula = formula;
            cyclicControl = control;
          });
          Single<Boolean> booleanSingle;
          // When a formula needs location, permission is checked through the host activity, which
          // must be an RxPermissionDispatcherActivity for the cast to hold. A single location
          // update is requested only when permission is granted, and the load result is passed on
          // unchanged either way.
          if (formulasManager.needLocationPermission()) {
            final LocationStrategy strategy = NorranexApplication.getInstance().getAppModule().getLocationProvider().getStrategy();
            booleanSingle = strategy.checkLocation((RxPermissionDispatcherActivity) formViewLayout.getContext())
                .doOnSuccess(it -> {
                  if (it) {
                    strategy.singleUpdate();
                  }
                })
                .flatMap(o -> Single.just(loadResult));
          } else {
            booleanSingle = Single.just(loadResult);
          }
          return booleanSingle;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(loadResult -> onDataLoaded(loadResult), e -> {
          Timber.e(e);
          formViewLayout.setProgressIndicator(false);
          showTooltip(e.getMessage());
        });
    compositeDisposable.add(disposable);
  }

  /**
   * Reattaches stored input history to attached views that have history enabled. reset and
   * formClear call it after replacing values.
   */
  private void loadInputHistory() {
    List<SView> sViews = pagerAdapter.getAttachedViews();
    for (SView sView : sViews) {
      if (sView instanceof HasInputHistory && ((HasInputHistory) sView).isHistoryEnabled()) {
        InputHistoryManager.setInputHistory(sView.getControlId(), (HasInputHistory) sView);
      }
    }
  }

  /**
   * Login controls are exempt. hasFreeSubmits is evaluated last, so the free-submission counter
   * only moves when in-app purchases are enabled and no subscription has been bought.
   */
  private boolean needIAPSubscription(Control control) {
    if (control instanceof LoginControl) {
      return false;
    }
    return PurchaseHelper.isEnabledIap() && !PurchaseHelper.isSubscriptionPurchased() && !hasFreeSubmits(control);
  }

  /**
   * Login controls are exempt. A missing app module is treated the same as an expired trial, so
   * submission is blocked.
   */
  private boolean needNorranexSubscription(Control control) {
    if (control instanceof LoginControl) {
      return false;
    }
    NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
    return appModule == null || appModule.isTrialAndExpired();
  }

  /**
   * Requires both user format choice and report sharing to be enabled. In BY_INPUT_CHOICE mode
   * with a boolean input named, that input's checked state decides. When the id is blank or the
   * value is not boolean, and in every other mode, the user is asked.
   */
  private static boolean needUserFormatChoice(UniversalForm subForm, SFormValue form) {
    if (!subForm.isAllowUserChooseFormat()) {
      return false;
    }

    if (!subForm.isEnableFormReportSharing()) {
      return false;
    }
    if (subForm.getFormReportSharingMode() == UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE) {
      String idOfBooleanInputForChoice = subForm.getBooleanInputForChoiceId();
      if (StringUtils.isNotBlank(idOfBooleanInputForChoice)) {
        SValue v = form.getValueByControlId(idOfBooleanInputForChoice);
        if (v instanceof SBooleanValue) {
          return ((SBooleanValue) v).isChecked();
        }
      }
    }
    return true;
  }

  /**
   * A nested form forwards the invalidation to the parent that set itself as listener in
   * onPageCreated. A form without a listener only refreshes its own views.
   */
  private void notifyInvalidated(Object o) {
    Timber.i("notifyInvalidated");
    if (invalidateListener != null) {
      invalidateListener.invalidated(o);
    } else {
      refresh();
    }
  }

  /**
   * Data-source invalidation is registered only after values are loaded, so a reset cannot be
   * posted before formValue and formulasManager exist.
   */
  private void onDataLoaded(Boolean loadResult) {
    rebuildingContent(loadResult);
    initInvalidateWhenDataSourceChanged();
  }

  private void postToHandler(final Runnable runnable) {
    formViewLayout.postToHandler(runnable);
  }

  /**
   * Returns the forms whose data should be written locally, with this form first when included.
   * This form counts when the user edited it and it is a UniversalForm, of a type other than 2 or
   * a PDF form control, or when a PdfViewer is attached and there was input. Every attached
   * PdfViewer's value is copied into formValue either way. A nested form is added when it has
   * input and its configured UniversalForm has at least one action.
   */
  private List prepareFormsToSave() {
    Control currentFormControl = control.isControlContainer() ? control.getWrappedControl() : control;

    boolean containInnerForms = false;
    if (hasUserInput() && (currentFormControl instanceof UniversalForm)) {
      containInnerForms = getType() != 2 || currentFormControl instanceof PdfFormControl;
    }
    List<FormPresenterBase> formsToSave = new ArrayList<>();
    List<SView> allAttachedViews = pagerAdapter.getAttachedViews();
    for (SView v : allAttachedViews) {
      if (v instanceof PdfViewer) {
        PdfViewer pdfViewer = (PdfViewer) v;
        SPdfFormValue pdfValue = pdfViewer.getValue();
        if (hasUserInput()) {
          containInnerForms = true;
        }
        formValue.addControlValue(pdfValue);
      }
      if (v instanceof FormPresenterBase) {
        FormPresenterBase inner = (FormPresenterBase) v;
        if (inner.hasUserInput()) {
          String controlId = v.getControlId();
          Control controlById = GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
          if (controlById instanceof UniversalForm) {
            UniversalForm subForm = (UniversalForm) controlById;
            if (!subForm.getActions().isEmpty()) {
              formsToSave.add(inner);
            }
          }
        }
      }
    }
    if (containInnerForms) {
      formsToSave.add(0, this);
    }
    return formsToSave;
  }

  private void prepareWaitActivity(SView sView) {
    if (sView instanceof SSelectContactView) {
      ((SSelectContactView) sView).setViews(pagerAdapter.getAttachedViews());
    }
  }

  /**
   * Reads the percent flag, pushes preload state into formValue, enables formulas and attaches
   * this presenter as every listener. The second recalculateAll flag is true when default
   * calculation is not required or a stored draft was loaded. Pages are created as the completion
   * step. With a cyclic formula, pages are built straight away with no recalculation.
   */
  private void rebuildingContent(boolean loadResult) {
    Timber.d("logging rebuildingContent()");
    if (control instanceof UniversalForm) {
      showFormFillingPercent = ((UniversalForm) control).isPercent();
    }
    DataPreloadManager.updateValue(formValue);
    formulasManager.setEnabled(true);
    formulasManager.setListeners(this, this, this, this, this, this);
    if (cyclicFormula != null) {
      // we need create pages if we have cyclic dependency
      createPages();
      showCyclicDependencyAlert();
    } else {
      formulasManager.recalculateAll(!behaviourConfig.needRefreshManualControls,
          !behaviourConfig.needCalcDefault || loadResult,
          this::createPages);
    }
  }

  /**
   * Runs on the I/O thread and only while the percentage is shown and needRecalculate is on. Only
   * required FormInput controls whose values exist and are enabled are counted. Example: 4 such
   * inputs with 3 filled gives 3 * 100 / 4 = 75, and integer division drops any fraction, so 2 of
   * 3 gives 66. With none counted the result is 100.
   */
  private void recalculateFilledPercentage() {
    if (showFormFillingPercent && needRecalculate) {
      final Disposable disposable = Single.create(
          (SingleOnSubscribe<Integer>) e -> {
            List<Control> allControls = getAllControls();
            int count = 0;
            int filledCount = 0;
            for (Control c : allControls) {
              if (c instanceof FormInput) {
                FormInput formInput = ((FormInput) c);
                if (formInput.isRequired()) {
                  SValue v = formValue.getValueByControlId(c.getControlId());
                  if (v != null && v.isEnabled()) {
                    count++;
                    if (!v.isEmpty()) {
                      filledCount++;
                    }
                  }
                }
              }
            }
            int result = 0;
            try {
              result = count == 0 ? 100 : filledCount * 100 / count;
            } catch (ArithmeticException ex) {
              Timber.e(ex);
            }
            if (!e.isDisposed()) {
              e.onSuccess(result);
            }
          })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(formViewLayout::setPercent);
      compositeDisposable.add(disposable);
    }
  }

  /**
   * afterRecalculate runs either at once, when no calculated field is flagged, or from the formula
   * manager's completion callback after the flagged fields are recalculated. A null continuation
   * is allowed.
   */
  private void recalculateOnSubmit(final Runnable afterRecalculate) {
    if (recalculateOnSubmitControlIds == null || recalculateOnSubmitControlIds.isEmpty()) {
      Timber.v("Recalculate on submit not started. Nothing to recalculate");
      if (afterRecalculate != null) {
        afterRecalculate.run();
      }
      return;
    }
    Timber.v("Recalculate on submit started");
    formulasManager.recalculateCalcManual(recalculateOnSubmitControlIds, new ControlValueFormulasManager.CompletionListener() {
      @Override
      public void onComplete() {
        if (afterRecalculate != null) {
          afterRecalculate.run();
        }
      }
    });
  }

  private void refreshFormLayout() {
    formViewLayout.refreshFormLayout();
  }

  /**
   * DSCalculatedFieldView is excluded even though it is Refreshable, so it is only refreshed
   * through forceRefreshView. Views that cannot be refreshed are logged and left alone.
   */
  private void refreshView(SView sView) {
    if (sView instanceof Refreshable && !(sView instanceof DSCalculatedFieldView)) {
      ((Refreshable) sView).refresh();
    } else {
      Timber.e("View with Id = " + sView.getControlId() + "want to be Refreshable");
    }
  }

  private void saveAllFormDataToLocalDatabase(List formsToSave) {
    for (Object o : formsToSave) {
      FormPresenterBase form = (FormPresenterBase) o;
      form.storeFormDataToDatabase();
    }
  }

  /**
   * Stores a clone of every current value, keyed by its own control id, for reset(true) to put
   * back.
   */
  private void saveInitialState() {
    initialValues = new ArrayList();
    for (SValue v : formValue.getValues()) {
      initialValues.add(v.clone(v.getControlId()));
    }
  }

  /**
   * Only inputs flagged to save history and holding non-empty values are recorded, each converted
   * to text by SValueAdapter under its control id.
   */
  private void saveInputHistory() {
    List<FormInput> formInputs = getAllFormInputs();
    for (FormInput formInput : formInputs) {
      if (formInput.isSaveInputHistory()) {
        SValue value = formValue.getValueByControlId(formInput.getControlId());
        if (!value.isEmpty()) {
          String stringValue = SValueAdapter.toString(value);
          InputHistoryManager.addToHistory(formInput.getControlId(), stringValue);
        }
      }
    }
  }

  private void setCurrentPage(final int pageNum) {
    formViewLayout.setCurrentPage(pageNum);
  }

  /**
   * Framed-view forms do not take focus. Every other control kind asks the layout to focus.
   */
  private void setFocusIfNeed() {
    boolean needFocusFirstInput;
    if (control instanceof UniversalForm) {
      UniversalForm.FrameType frameType = ((UniversalForm) control).getFrameType();
      needFocusFirstInput = !UniversalForm.FrameType.FRAMED_VIEW.equals(frameType);
    } else needFocusFirstInput = true;
    if (needFocusFirstInput) {
      formViewLayout.setFocus();
    }
  }

  /**
   * Framed-view forms leave the input mode untouched. Otherwise input mode is on when the page at
   * position has an AdvancedList shown as FRAME or FULL_SCREEN, or a TableInput with cell
   * controls. A control with no pages turns it off.
   */
  private void setKeyboardType(int position) {
    Control control = getControl();
    boolean inputMode = false;
    if (control instanceof UniversalForm) {
      UniversalForm universalForm = (UniversalForm) control;
      if (universalForm.getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
        return;
      }
    }
    List pages = getControl().getPages();

    List<Control> controls = null;
    if (pages != null && !pages.isEmpty()) {
      NorranexPage page = (NorranexPage) pages.get(position);
      controls = page.getControls();
    }
    if (controls != null) {
      for (Control c : controls) {
        boolean isAdvancedListWillBeKeyboard =
            c instanceof AdvancedList &&
                (c.getControlType() == ControlType.FRAME || c.getControlType() == ControlType.FULL_SCREEN);
        boolean isEditableTable = c instanceof TableInput && ((TableInput) c).getCellControls() != null;
        if (isAdvancedListWillBeKeyboard || isEditableTable) {
          inputMode = true;
          break;
        }
      }
    }
    formViewLayout.setInputMode(inputMode);
  }

  private void setNeedRecalculate(boolean needRecalculate) {
    this.needRecalculate = needRecalculate;
  }

  /**
   * Builds the alert text from the formula and, when known, the control's name and class simple
   * name, ending with a note that formulas are off on this page.
   */
  private void showCyclicDependencyAlert() {
    StringBuilder builder = new StringBuilder();
    builder.append("Cyclic dependency found in formula ");
    builder.append(cyclicFormula);
    if (cyclicControl != null) {
      builder.append("\n");
      builder.append("Control name: ").append(cyclicControl.getName()).append(",");
      builder.append(" control type: ").append(cyclicControl.getClass().getSimpleName());
    }
    builder.append("\n").append("Formulas will not work on this page");
    formViewLayout.showCyclicDependencyAlert(builder.toString());
  }

  /**
   * The dialog cannot be cancelled by tapping outside, so only its OK button closes it.
   */
  private void showInternetError() {
    AlertDialog.Builder builder = new AlertDialog.Builder(formViewLayout.getContext())
        .setMessage(Utils.getLocalString("noInternetConnection", "No Internet connection"))
        .setCancelable(false)
        .setPositiveButton(Utils.getLocalString("okButton"), (dialog, which) -> dialog.cancel());
    builder.create().show();
  }

  /**
   * Negative runs the follow-up without saving, positive saves every listed form first, and
   * neutral does nothing, so the user stays on the form.
   */
  private void showSaveDialog(final Executor executor, final List formsToSave) {
    formViewLayout.showSaveDialog(new BaseFormViewLayout.SaveDialogListener() {
      @Override
      public void onNegativeButtonClick() {
        executor.execute();
      }

      @Override
      public void onNeutralButtonClick() {
      }

      @Override
      public void onPositiveButtonClick() {
        saveAllFormDataToLocalDatabase(formsToSave);
        executor.execute();
      }
    });
  }

  /**
   * Posted on EventBus for a receiver to show the dialog. The in-app variant carries this form's
   * control id.
   */
  private void showSubscriptionDialog(boolean norranexSubscription) {
    Object message;
    if (norranexSubscription) {
      message = new BusMessages.NeedNorranexSubscription();
    } else {
      message = new BusMessages.NeedIapSubscription(getControlId());
    }
    EventBus.getDefault().post(message);
  }

  final void showTooltip(String errorMessage) {
    formViewLayout.showTooltip(errorMessage);
  }

  /**
   * Status 0 means the form passed, and then nothing happens. Otherwise the pager moves to the
   * failing control when its id is known, or to the reported page. With a message, that move runs
   * when the dialog closes; without one, it is posted to the handler.
   */
  final void showValidationError(ValidationResult validationResult) {
    if (validationResult.getStatus() != 0) {
      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          if (StringUtils.isNotEmpty(validationResult.getControlId())) {
            navigateToControl(validationResult.getControlId());
          } else {
            setCurrentPage(validationResult.getPage());
          }
        }
      };
      if (validationResult.getMessage() != null) {
        formViewLayout.showValidationDialog(validationResult.getMessage(), runnable::run);
      } else {
        postToHandler(runnable);
      }
    }
  }

  /**
   * A successful authorization goes straight on to startSubmit with the same actions. A failure
   * only shows its message.
   */
  final void startOAuth(int authDictionaryId, final List actions) {
    OAuthHelper.startOAuth(authDictionaryId, null, formViewLayout.getContext(), new AsyncHandler<String>() {
      @Override
      public void onError(Exception e) {
        showTooltip(e.getMessage());
      }

      @Override
      public void onSuccess(String result) {
        startSubmit(actions);
      }
    });
  }

  /**
   * Checks run in order: the app-module subscription, then in-app purchase, which may count a free
   * submission, then the presence of a UniversalForm. The listener tracks formSubmissionInProgress
   * and posts sticky finish events, carrying the form id only on success. A submission error on a
   * form set to CLOSE clears the input flag, so saveAndBack closes without offering a save and
   * without passing data back. The report format is chosen before runSubmit.
   */
  final void startSubmit(List actions) {
    //skip subscription checkers for LoginControl
    if (needNorranexSubscription(control)) {
      showSubscriptionDialog(true);
      return;
    }
    if (needIAPSubscription(control)) {
      showSubscriptionDialog(false);
      return;
    }
    final UniversalForm universalForm = getUniversalForm();
    if (universalForm == null) {
      return;
    }
    Submitter.SubmissionListener submissionListener = new Submitter.SubmissionListener() {
      @Override
      public void onSubmissionError(Throwable e) {
        Timber.e(e);
        formSubmissionInProgress = false;
        EventBus.getDefault().postSticky(new BusMessages.SubmitFinishedEvent());
        if (universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLOSE) {
          hasUserInput = false;
          saveAndBack(false);
        }
      }

      @Override
      public void onSubmissionFinished() {
        formSubmissionInProgress = false;
        EventBus.getDefault().postSticky(new BusMessages.SubmitFinishedEvent(universalForm.getControlId()));
      }

      @Override
      public void onSubmissionStarted() {
        formSubmissionInProgress = true;
        BusMessages.ShowProgressBar message;
        if (universalForm.isShowMessages()) {
          String progressMessage = getProgressMessage(universalForm);
          message = new BusMessages.ShowProgressBar(progressMessage);
        } else {
          message = new BusMessages.ShowProgressBar();
        }
        EventBus.getDefault().post(message);
      }
    };

    Context context = formViewLayout.getContext();
    chooseReportFormat(context, universalForm, formValue,
        format -> runSubmit(universalForm, formValue, submissionListener, actions, format));
  }

  /**
   * Stops after the first page whose PDF view has a binder for the control, syncing and redrawing
   * only that page.
   */
  private void syncPdfOverlay(String controlId) {
    int pageCount = pagerAdapter.getCount();
    for (int i = 0; i < pageCount; i++) {
      NorranexPdfFormView pdfView = pagerAdapter.getPdfView(i);
      if (pdfView == null) {
        continue;
      }
      PdfOverlayBinder binder = pdfView.getBinder(controlId);
      if (binder == null) {
        continue;
      }
      binder.syncOverlay();
      pdfView.redraw();
      return;
    }
  }

  private void syncPdfOverlays() {
    int pageCount = pagerAdapter.getCount();
    for (int i = 0; i < pageCount; i++) {
      syncPdfOverlaysOnPage(i);
    }
  }

  /**
   * Syncs every control on the page that has an overlay binder, then redraws the page once.
   */
  private void syncPdfOverlaysOnPage(int pageNumber) {
    NorranexPdfFormView pdfView = pagerAdapter.getPdfView(pageNumber);
    if (pdfView == null) {
      return;
    }
    NorranexPage page = pagerAdapter.getPage(pageNumber);
    if (page != null) {
      for (Control control : (List<Control>) page.getControls()) {
        PdfOverlayBinder binder = pdfView.getBinder(control.getControlId());
        if (binder != null) {
          binder.syncOverlay();
        }
      }
    }
    pdfView.redraw();
  }

  /**
   * Finds multiple-choice controls whose database options name this list as their parent input,
   * then asks their attached views to update their selection.
   */
  private void updateChildMultichoice(MultipleChoiceList multipleChoiceList, SListValue value) {
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    List<MultipleChoiceList> childMultichoiceList = new ArrayList<>();
    List<Control> allControls = getAllVisibleControls();
    for (Control c : allControls) {
      if (c instanceof MultipleChoiceList) {
        MultipleChoiceList choiceListTmp = (MultipleChoiceList) c;
        if (choiceListTmp.getDbOptions() != null) {
          String parentMultipleInputId = choiceListTmp.getDbOptions().getParentMultipleInputId();
          if (multipleChoiceList.getControlId().equals(parentMultipleInputId)) {
            childMultichoiceList.add(choiceListTmp);
          }
        }
      }
    }

    for (NorranexButton childChoiceList : childMultichoiceList) {
      for (SView sView : attachedViews) {
        if (sView.getControlId().equals(childChoiceList.getControlId())) {
          ((SMultiChoiceView) sView).updateSelection();
        }
      }
    }
  }

  /**
   * For each invisible table selection control, builds a query from the filters stored under the
   * key "null". The where-clause text is stored only when ServerSearchConditionsHelper says the
   * filters are ready; otherwise it is cleared. A JSON error is logged and leaves that control's
   * clause unchanged.
   */
  private void updateInvisibleTableSelectionWhereClouse() {
    List<Control> allControls = getAllControls();
    for (Control control : allControls) {
      if (control instanceof TableSelectionControl) {
        TableSelectionControl tableControl = (TableSelectionControl) control;
        if (tableControl.getControlType() == ControlType.INVISIBLE) {
          SValue value = formValue.getValueByControlId(control.getControlId());
          if (value == null) {
            continue;
          }
          formulasManager.getKey();
          try {
            STableSelectionValue tableSelectionValue = (STableSelectionValue) value;
            DataQueryWithWhere query = QueryUtils.createQueryForControl(tableControl,
                tableSelectionValue.getDsSearchFilters().get("null"));
            if (ServerSearchConditionsHelper.isFilterReady(tableSelectionValue.getDsSearchFilters())) {
              tableSelectionValue.setWhereClouse(query.formatWhereClauses().toString());
            } else {
              tableSelectionValue.setWhereClouse(null);
            }
          } catch (JSONException e) {
            Timber.e(e);
          }
        }
      }
    }
  }

  @Override
  public void defaultValueRecalculated(String controlId, SValue value) {
    SValue viewValue = formValue.getValueByControlId(controlId);
    // A value the user has set, with isDefault false, keeps its content. One marked default or not
    // marked at all is marked default and takes the recalculated value.
    if (viewValue.isDefault() == null || viewValue.isDefault()) {
      viewValue.setDefault(true);
      valueRecalculated(controlId, value);
    }
  }

  /**
   * Always updates the value's enabled flag. Before pages exist, it also updates the linked
   * control's value and stops, because there are no views yet. Afterwards, the matching attached
   * view is enabled or disabled, and container observers are told.
   */
  @Override
  public void enableRecalculated(String controlId, boolean enable) {
    SValue viewValue = formValue.getValueByControlId(controlId);

    if (viewValue != null) {
      viewValue.setEnabled(enable);
    }

    if (!pageCreated) {
      Control control = GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
      SValue linkedValue = getLinkedValue(control);
      if (linkedValue != null) {
        linkedValue.setEnabled(enable);
      }
      return;
    }

    if (viewValue != null) {
      final List<SView> attachedViews = pagerAdapter.getAttachedViews();
      for (SView sView : attachedViews) {
        if (controlId.equals(sView.getControlId())) {
          //In method sView.setViewEnabled() can be valueRecalculated()
          setNeedRecalculate(false);
          sView.setViewEnabled(enable);
          setNeedRecalculate(true);
          break;
        }
      }
    } else {
      final List<SView> attachedViews = pagerAdapter.getAttachedViews();
      for (SView sView : attachedViews) {
        if (controlId.equals(sView.getControlId())) {
          sView.setViewEnabled(enable);
          break;
        }
      }
    }
    dataObservable.notifyEnableChanged(controlId, enable);
  }

  /**
   * Stops recalculation and gives every radio input and form input a fresh empty, non-default
   * value. It then clears search filters, server-filtered views and table selection values, and
   * binds each attached view to its new value. Nested forms are cleared recursively and manually
   * refreshed views are skipped. Finally formulas recalculate and the percentage, layout and
   * history are updated.
   */
  public void formClear(boolean afterSubmission) {
    setNeedRecalculate(false);
    Timber.d("Clear form");
    keyboardHide();
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    List<NorranexPage> pages = pagerAdapter.getAllPage();
    List<Control> radioControls = radioInputManager.getAllRadioInputs(pages);
    radioControls.addAll(getAllFormInputs());
    createEmptyValues(radioControls);
    //remove predefined filter map
    clearFilters();
    clearServerFilteredControls();

    //table selection
    int pagerCount = pagerAdapter.getCount();
    for (int i = 0; i < pagerCount; ++i) {
      NorranexPage page = pagerAdapter.getPage(i);
      for (Control control : (List<Control>) page.getControls()) {
        if (TableSelectionControl.isTableSelectionControl(control)) {
          SValue value = formValue.getValueByControlId(control.getControlId());
          if (value instanceof STableInputValue) {
            value.clear();
          }
        }
      }
    }

    for (SView sView : attachedViews) {
      if (sView instanceof PdfViewer) {
        PdfViewer pdfViewer = (PdfViewer) sView;
        pdfViewer.clear(afterSubmission);
        continue;
      }
      String controlId = sView.getControlId();
      SValue value = formValue.getValueByControlId(controlId);
      if (value != null) {
        value.setEnabled(sView.isViewEnabled() && sView.isVisible());
        value.setParentValue(formValue);
        sView.setValue(value);
      }
      if (sView instanceof Refreshable) {
        if (sView instanceof FormPresenterBase) {
          ((FormPresenterBase) sView).formClear(afterSubmission);
        } else if (!manualRefreshedControlIds.contains(sView.getControlId())) {
          refreshView(sView);
        }
      }
    }
    formulasManager.setListeners(this, this, this, this, this, this);
    formulasManager.recalculateAll();
    setNeedRecalculate(true);
    refreshFormLayout();
    recalculateFilledPercentage();
    loadInputHistory();
    hasUserInput = false;
  }

  /**
   * Runs after recalculate-on-submit and lazy view processing. Table inputs close with their data
   * only after validation passes, and table selections close with their data directly. Type 1,
   * advanced and list controls go through formSubmit. PDF form controls drop their saved draft
   * before closing. Any other control does nothing.
   */
  public void formSave() {
    recalculateOnSubmit(new Runnable() {
      @Override
      public void run() {
        updateValue(new Runnable() {
          @Override
          public void run() {
            Control control = getControl();
            if (control instanceof AbstractTableInput) {
              final ValidationResult validationResult = formValidate();
              if (validationResult.getStatus() != 0) {
                showValidationError(validationResult);
              } else {
                saveInputHistory();
                saveAndBack(true);
              }
            } else if (TableSelectionControl.isTableSelectionControl(control)) {
              saveAndBack(true);
            } else if (getType() == 1 ||
                getControl() instanceof AdvancedControl ||
                getControl() instanceof AbstractListInput) {
              formSubmit();
            } else if (PdfFormControl.isPdfFormControl(control)) {
              resetSavedData();
              saveAndBack(true);
            }
          }
        });
      }
    });
  }

  public void formSubmit() {
    formSubmit(SubmitUtils.getFormAction(getControl()));
  }

  /**
   * The same ordering as formSave: recalculate flagged fields, flush lazy views into formValue,
   * validate, and only then start submission with the given actions.
   */
  public void formSubmit(final List actions) {
    keyboardHide();
    recalculateOnSubmit(new Runnable() {
      @Override
      public void run() {
        updateValue(new Runnable() {
          @Override
          public void run() {
            final ValidationResult validationResult = formValidate();
            if (validationResult.getStatus() != 0) {
              showValidationError(validationResult);
            } else {
              startSubmit(actions);
            }
          }
        });
      }
    });
  }

  public ValidationResult formValidate() {
    // Validates only the form inputs reachable from the adapter's pages against the current
    // formValue.
    return new FormValidator().validateForm(getAllFormInputs(), formValue);
  }

  public FormBehaviourConfig getBehaviourConfig() {
    return behaviourConfig;
  }

  public Control getControl() {
    return control;
  }

  @Override
  public String getControlId() {
    return control.getControlId();
  }

  public int getCurrentPage() {
    return formViewLayout.getCurrentPage();
  }

  public ControlValueFormulasManager getFormulasManager() {
    return formulasManager;
  }

  public String getParentControlId() {
    return parentControlId;
  }

  /**
   * Default payment forms use the payment processing text, other forms use their configured start
   * message, and a blank result falls back to the waitForSubmit string.
   */
  String getProgressMessage(UniversalForm universalForm) {
    String message;
    if (universalForm instanceof PaymentControl && ((PaymentControl) universalForm).isDefaultForm()) {
      message = Utils.getLocalString("paymentProcessingMessage", "Payment processing...");
    } else {
      message = universalForm.getSubmitStartedMessage();
    }
    if (!StringUtils.isNotBlank(message)) {
      message = Utils.getLocalString("waitForSubmit");
    }
    return message;
  }

  /**
   * Returns an empty state when pages are not built or the presenter is destroyed. Otherwise it
   * records flags, the current page and its scroll offset, and each serializable child's state
   * keyed by control id. Lazy views on the current page are processed into formValue, but the
   * method returns without waiting for that to finish.
   */
  @Override
  public FormPresenterState getState() {
    final FormPresenterState state = new FormPresenterState();
    if (pageCreated && !isDestroyed) {
      state.hasUserInput = hasUserInput();
      state.formBehaviourConfig = getBehaviourConfig();
      state.parentControlId = parentControlId;
      state.formViewType = type;
      final int pageNumber = getCurrentPage();
      state.currentPageNumber = pageNumber;
      final FormLayout formLayout = formViewLayout.getPageView(pageNumber);
      if (formLayout != null) {
        final int scrollY = formLayout.getFormScrollY();
        Timber.d("saveState scrollY: %s", scrollY);
        state.scrollY = scrollY;
      }
      List<SView> attachedViews = pagerAdapter.getAttachedViews();
      for (SView sView : attachedViews) {
        if (sView instanceof HasSerializableState) {
          HasSerializableState hasSerializableState = (HasSerializableState) sView;
          state.nestedViewState.put(sView.getControlId(), hasSerializableState.getState());
        }
      }
      LazyViewsProcessor.process(pagerAdapter.getViewsOnPage(pageNumber), formValue, new Runnable() {
        @Override
        public void run() {
          Timber.i("Form saveState. LazyViews processing finished");
        }
      });
    }
    return state;
  }

  /**
   * Uses the title of the page at the current pager position when it exists and is not blank,
   * otherwise the control's own title.
   */
  public String getTitle() {
    int position = getCurrentPage();
    List pages = this.control.getPages();
    String pageTitle = "";
    if (pages != null) {
      if (position < pages.size()) {
        NorranexPage page = (NorranexPage) pages.get(position);
        pageTitle = page.getTitle();
      }
    }
    if (StringUtils.isBlank(pageTitle)) {
      pageTitle = getControl().getTitle();
    }
    return pageTitle;
  }

  public int getType() {
    return type;
  }

  /**
   * PDF form controls are unwrapped to their UniversalForm. Other controls give null, which stops
   * startSubmit.
   */
  public UniversalForm getUniversalForm() {
    return control instanceof UniversalForm
        ? (UniversalForm) control
        : PdfFormControl.isPdfFormControl(control)
        ? PdfFormControl.getPdfControl(control)
        : null;
  }

  @Override
  public SFormValue getValue() {
    return formValue;
  }

  public ViewGroup getView() {
    return formViewLayout;
  }

  public boolean hasUserInput() {
    return hasUserInput;
  }

  /**
   * Must be called before setValue, because loadData reads control and the database interactor.
   * The button listener factory keeps this presenter and its layout as parents.
   */
  public void initView(Control control, FormValueDatabaseInteractor formValueDatabaseInteractor) {
    this.control = control;
    this.formValueDatabaseInteractor = formValueDatabaseInteractor;
    SButtonActionFactory factory = new SButtonActionFactory();
    this.buttonListenerFactory = factory.setRequestor(NewNorranexRequestor.getSharedInstance())
        .setParentView(formViewLayout)
        .setParentController(this);
  }

  @Override
  public void invalidated(Object reason) {
    notifyInvalidated(reason);
  }

  public boolean isDestroyed() {
    return isDestroyed;
  }

  @Override
  public boolean isViewEnabled() {
    return formViewLayout.isViewEnabled();
  }

  @Override
  public boolean isVisible() {
    return formViewLayout.isVisible();
  }

  /**
   * Only file upload values react. The formula field is mapped to the upload field id through the
   * FileUploadInput config before the value is applied.
   */
  @Override
  public void itemListValueRecalculated(String controlId, String formulaField, SValue value) {
    SValue v = formValue.getValueByControlId(controlId);
    if (v instanceof SDataUploadValue) {
      FileUploadInput fileUploadInput = (FileUploadInput) control.getControlByControlId(controlId);
      String valueId = fileUploadInput.getFieldIdByFormulaField(formulaField);
      SDataUploadValue uploadValue = (SDataUploadValue) v;
      SDataUploadInputView.setFormulasFields(valueId, value, uploadValue);
    }
  }

  public void keyboardHide() {
    formViewLayout.keyboardHide();
  }

  public boolean loadFormDataFromDatabase(SFormValue value) {
    // Container controls are unwrapped first, so saved data is looked up for the wrapped form.
    Control control = this.control.isControlContainer() ? this.control.getWrappedControl() : this.control;
    return formValueDatabaseInteractor.loadFormInputsFromDatabase(control, value);
  }

  /**
   * Restores plain fields at once. Nested view states are applied by a LoadStateTask after the
   * next page creation, and the restored page number is read when createPages builds the adapter.
   */
  @Override
  public void loadState(Serializable state) {
    if (state instanceof FormPresenterState) {
      FormPresenterState formPresenterState = (FormPresenterState) state;
      hasUserInput = formPresenterState.hasUserInput;
      parentControlId = formPresenterState.parentControlId;
      type = formPresenterState.formViewType;
      behaviourConfig = formPresenterState.formBehaviourConfig;
      initPageNumber = formPresenterState.currentPageNumber;
      initScrollY = formPresenterState.scrollY;
      HashMap<String, Serializable> nestedViewState = formPresenterState.nestedViewState;
      final LoadStateTask loadStateTask = new LoadStateTask(nestedViewState);
      afterPageCreatedTasks.add(loadStateTask);
    }
  }

  /**
   * Scans top-level controls of each page. A control not found leaves page 0, and an id found on
   * several pages resolves to the last one. Scrolling to the view is deferred when that page has
   * no views yet. The pager only moves when the target differs from the current page.
   */
  public void navigateToControl(final String controlIdToOpen) {
    int count = pagerAdapter.getCount();
    int pageNumber = 0;
    for (int i = 0; i < count; i++) {
      NorranexPage page = pagerAdapter.getPage(i);
      for (Control control : (List<Control>) page.getControls()) {
        if (control.getControlId().equals(controlIdToOpen)) {
          pageNumber = i;
          break;
        }
      }
    }
    final Runnable task = new NavigateToViewTask(controlIdToOpen, pageNumber);
    boolean pageNotCreated = pagerAdapter.getViewsOnPage(pageNumber).isEmpty();
    if (pageNotCreated) {
      afterPageCreatedTasks.add(task);
    } else {
      task.run();
    }
    int currentPage = getCurrentPage();
    if (currentPage != pageNumber) {
      setCurrentPage(pageNumber);
    }
  }

  /**
   * Searches this form and then nested forms depth-first for the submitted form id. The first
   * match runs doAfterFormSubmit and ends the search, and false means no form here matched.
   */
  public boolean notifySubmitSuccessfullyFinished(String formId) {
    if (pagerAdapter == null) {
      return false;
    }
    if (getControlId().equals(formId)) {
      doAfterFormSubmit();
      return true;
    }
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    for (SView sView : attachedViews) {
      if (sView instanceof FormPresenterBase) {
        boolean ok = ((FormPresenterBase) sView).notifySubmitSuccessfullyFinished(formId);
        if (ok) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean onActivityResult(SBundle sBundle) {
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    for (SView sView : attachedViews) {
      if (sView instanceof WaitActivityResult) {
        ((WaitActivityResult) sView).onActivityResult(sBundle);
      }
    }
    // Results are forwarded to every waiting child, but this presenter never reports the result as
    // consumed.
    return false;
  }

  @Override
  public boolean onBackButtonPressed() {
    // While a submission runs, back presses are swallowed so the form cannot be left mid-submit.
    if (formSubmissionInProgress) {
      return true;
    }
    return dispatchBackEventToChildren();
  }

  @Override
  public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List affectedPrimaryKeys, Map changedFields) {
    // Data changes during a submission are ignored. Otherwise a reset(false) is posted, so it runs
    // after the current main-thread work.
    if (formSubmissionInProgress) {
      return;
    }
    postToHandler(() -> reset(false));
  }

  @Override
  public void onDestroyView() {
    dispatchOnDestroyView();
    destroy();
  }

  /**
   * Applies a value returned by a child screen according to its navigation action, collecting each
   * changed value by control id. The final block then binds those values to attached views as
   * non-default, recalculates dependent formulas, updates radio groups and marks user input.
   * Separately, a returned payment control set to submit its parent triggers formSubmit when its
   * parent is this form.
   */
  public void onFormResult(FormResult result) {
    NavigationAction navigationAction = result.resultNavigationAction;
    SFormValue resultValue = result.resultValue;
    Map<String, SValue> valuesByControlId = new HashMap<>();
    if (navigationAction == NavigationAction.ENTER_TABLE_ADD_FORM || navigationAction == NavigationAction.ENTER_TABLE_EDIT_FORM) {
      String tableId = result.tableId;
      if (tableId != null && result.position != null) {
        int position = result.position;
        STableValueBase tableValue = (STableValueBase) formValue.getValueByControlId(tableId, true);
        if (tableValue != null) {
          result.resultValue.setParentValue(formValue);
          // Position -1 means a new row is appended. Any other position replaces the row at that
          // index.
          if (position == -1) {
            tableValue.add(result.resultValue);
          } else {
            tableValue.set(position, result.resultValue);
          }
          valuesByControlId.put(tableId, tableValue);
        }
      } else {
        Timber.e("Empty arguments from table");
      }
    } else if (navigationAction == NavigationAction.ENTER_TABLE_SELECTION) {
      if (resultValue.getValues().size() != 1 || !(resultValue.getValues().get(0) instanceof STableSelectionValue)) {
        Timber.e("Invalid value for table selectiobn result");
      } else {
        STableSelectionValue tableSelectionValue = (STableSelectionValue) resultValue.getValues().get(0);
        TableSelectionControl tableSelectionControl = (TableSelectionControl) GlobalApplication.getInstance().getAppConfig().getControlById(tableSelectionValue.getControlId());
        List<SFormValue> selectedItems = tableSelectionValue.getRows();
        // In DATA_MAPPING mode, the button value keeps the selection. With exactly one row, its
        // values are copied into form inputs that already exist. With none, every mapped input is
        // cleared. With two or more rows, no input changes.
        if (tableSelectionControl.getSelectionMode() == TableSelectionControl.SelectionMode.DATA_MAPPING) {
          SValue buttonValue = formValue.getValueByControlId(result.parentControlId);
          if (buttonValue instanceof STableSelectionButtonValue) {
            ((STableSelectionButtonValue) buttonValue).setTableSelectionValue(tableSelectionValue);
          }
          if (selectedItems.size() == 1) {
            for (SValue v : selectedItems.get(0).getValues()) {
              String inputFieldId = v.getControlId();
              if (formValue.containsValueForControl(inputFieldId)) {
                formValue.addControlValue(v);
                valuesByControlId.put(inputFieldId, v);
              }
            }
          } else if (selectedItems.size() == 0) {
            for (Object o : tableSelectionControl.getFields()) {
              TableSelectionDataMapping mapping = (TableSelectionDataMapping) o;
              SValue value = formValue.getValueByControlId(mapping.getInputFieldId());
              if (value != null) {
                value.clear();
                valuesByControlId.put(mapping.getInputFieldId(), value);
              }
            }
          }
        } else {
          // Otherwise the selection becomes table rows. Earlier selection rows are removed, and an
          // empty row with one value per FormInput column serves as template. For each selected
          // item, a clone of the template gets the item's cells and a copy of its datasource item,
          // retargeted to the table's data source, and is stored with that item's hash code. The
          // whole table is then recalculated.
          String tableControlId = tableSelectionControl.getTableInputId();
          STableInputValue tableValue = (STableInputValue) formValue.getValueByControlId(tableControlId);
          if (tableValue != null) {
            AbstractTableInput tableControl = (AbstractTableInput) GlobalApplication.getInstance().getAppConfig().getControlById(tableControlId);
            tableValue.clearRowsFromTableSelection();
            List hashCodes = tableSelectionValue.getItemsHashCodes();
            SFormValue emptyRow = new SFormValue(tableControlId);
            for (Control columnControl : tableControl.getControls()) {
              if (columnControl instanceof FormInput) {
                emptyRow.addControlValue(SValueFactory.createControlValue(columnControl, null));
              }
            }

            for (int i = 0; i < selectedItems.size(); i++) {
              SFormValue row = emptyRow.clone(tableControlId);
              for (SValue cellValue : selectedItems.get(i).getValues()) {
                row.addControlValue(cellValue);
              }
              DatasourceItem datasourceItem = selectedItems.get(i).getDatasourceItem();
              if (datasourceItem != null) {
                row.setDatasourceItem(datasourceItem.copy());
                row.getDatasourceItem().setDataSourceId(tableControl.getDataSourceId());
              }
              tableValue.addRowFromTableSelection(row, (int) hashCodes.get(i));
            }
            TableUtils.fullRecalculateTableRows(tableValue, tableControl);
            valuesByControlId.put(tableControlId, tableValue);
          } else {
            Timber.e("cannot find table value for table selection");
          }
        }
      }
    } else if (navigationAction == NavigationAction.SELECT_ADDRESS_FROM_LIST || navigationAction == NavigationAction.SELECT_CREDIT_CARD_FROM_LIST) {
      if (result.tableId == null) {
        Timber.e("Empty arguments from input with list");
      } else if (resultValue.getValues().size() != 1) {
        Timber.e("Invalid value for list selection result");
      } else {
        String controlId = result.tableId;
        SValue sourceValue = resultValue.getValues().get(0);
        SValue value = formValue.getValueByControlId(controlId);
        if (value != null && sourceValue != null) {
          // The action decides the value type: an address list result copies the address and a
          // card list result copies the card into the existing form value.
          if (navigationAction == NavigationAction.SELECT_ADDRESS_FROM_LIST) {
            SAddressInputValue address = (SAddressInputValue) value;
            SAddressInputValue sAddressInputValue = (SAddressInputValue) sourceValue;
            address.setAddress(sAddressInputValue.getAddress());
          } else {
            SCardInputValue card = (SCardInputValue) value;
            SCardInputValue sCardInputValue = (SCardInputValue) sourceValue;
            card.setCreditCard(sCardInputValue.getCreditCard());
          }
          valuesByControlId.put(controlId, value);
        }
      }
    } else if (navigationAction == NavigationAction.DOCUMENT_UPLOAD_PDF_EDIT) {
      if (result.parentControlId == null || StringUtils.isEmpty(result.parentControlId)) {
        Timber.e("Empty arguments from pdf editor");
      } else {
        String controlId = result.parentControlId;
        if (StringUtils.isNotEmpty(controlId)) {
          // The edited document is cloned and copied into a new SPdfDocumentValue kept under the
          // parent control id.
          SPdfFormValue pdfFormValue = (SPdfFormValue) resultValue.getValues().get(0);
          SPdfDocumentValueBase clonedValue = pdfFormValue.clone(controlId);
          SPdfDocumentValue pdfDocumentValue = new SPdfDocumentValue(controlId);
          clonedValue.copyTo(pdfDocumentValue);
          pdfDocumentValue.setPdfFormFields(clonedValue.getPdfFormFields());
          this.formValue.addControlValue(pdfDocumentValue);
          valuesByControlId.put(controlId, pdfDocumentValue);
        }
      }
    } else if (navigationAction == NavigationAction.ADD_CREDIT_CARD_FORM) {
      if (result.tableId == null) {
        Timber.e("Empty arguments from card input");
      } else {
        SCardInputValue cardValue = (SCardInputValue) formValue.getValueByControlId(result.tableId);
        if (cardValue != null) {
          // Builds a new card from the child's text fields by matching their ids to the card
          // control's configured field ids, and from a non-empty address value. The brand is
          // recomputed from the number after each returned value, so the value after the last
          // field decides it.
          SCardInputValue.CreditCard creditCard = new SCardInputValue.CreditCard();
          CardInput cardControl = (CardInput) GlobalApplication.getInstance().getAppConfig().getControlById(result.tableId);
          for (SValue creditCardValue : resultValue.getValues()) {
            if (creditCardValue instanceof STextValue) {
              STextValue tValue = (STextValue) creditCardValue;
              String controlId = tValue.getControlId();
              String textValue = tValue.getTextValue();
              if (controlId.equals(cardControl.getCardNumberCtrlId())) {
                creditCard.setNumber(textValue);
              } else if (controlId.equals(cardControl.getExpMonthCtrlId())) {
                creditCard.setExpMonth(textValue);
              } else if (controlId.equals(cardControl.getExpYearCtrlId())) {
                creditCard.setExpYear(textValue);
              } else if (controlId.equals(cardControl.getCvcCtrlId())) {
                creditCard.setCvc(textValue);
              } else if (controlId.equals(cardControl.getCardholderNameCtrlId())) {
                creditCard.setCardholderName(textValue);
              }
            } else if ((creditCardValue instanceof SAddressInputValue) && !creditCardValue.isEmpty()) {
              SAddressInputValue addressValue = (SAddressInputValue) creditCardValue;
              SAddressInputValue.Address address = addressValue.getAddress();
              creditCard.setAddressLine1(address.getLine1());
              creditCard.setAddressLine2(address.getLine2());
              creditCard.setAddressCity(address.getCity());
              creditCard.setAddressState(address.getState());
              creditCard.setAddressCountry(address.getCountry());
              creditCard.setAddressZip(address.getZip());
            }
            String cardType = new CreditCardValidator().getType(creditCard.getNumber());
            creditCard.setBrand(cardType);
          }
          cardValue.setCreditCard(creditCard);
          valuesByControlId.put(result.tableId, cardValue);
        }
      }
    }
    if (resultValue != null) {
      String id = resultValue.getControlId();
      Control control = GlobalApplication.getInstance().getAppConfig().getControlById(id);
      if (control instanceof PaymentControl) {
        PaymentControl paymentControl = (PaymentControl) control;
        if (paymentControl.isSubmitParentForm() && resultValue.getParentControlId().equals(getControlId())) {
          formSubmit();
        }
      }
    }
    // Setting needRecalculate before each setValue lets view callbacks during binding trigger
    // recalculation. The explicit recalculateDependentCalc then covers values whose views are not
    // attached.
    if (!valuesByControlId.isEmpty()) {
      List<SView> attachedViews = pagerAdapter.getAttachedViews();
      for (SView sView : attachedViews) {
        String controlId = sView.getControlId();
        if (valuesByControlId.containsKey(controlId)) {
          SValue value = valuesByControlId.get(controlId);
          value.setParentValue(formValue);
          value.setDefault(false);
          setNeedRecalculate(true);
          sView.setValue(value);
        }
      }
      formulasManager.recalculateDependentCalc(valuesByControlId.keySet());
      radioInputManager.updateValues();
      onUserInput();
    }
  }

  /**
   * Mirrors the offline flag into every preload button's value, marks it non-empty and rebinds it.
   * onProgressStateChanged does the same for the loading flag.
   */
  @Override
  public void onOfflineStateChanged(boolean offline) {
    List<SView> listViews = pagerAdapter.getAttachedViews();
    for (SView view : listViews) {
      if (view instanceof SOfflineButtonProgressView) {
        SOfflineButtonProgressView sDataPreloadButtonView = (SOfflineButtonProgressView) view;
        SOfflineDataPreloadValue value = (SOfflineDataPreloadValue) sDataPreloadButtonView.getValue();
        value.setChecked(offline);
        value.setEmpty(false);
        sDataPreloadButtonView.setValue(value);
      }
    }
  }

  /**
   * onPageCreationStarted has turned recalculation off, so binding values here does not start
   * formulas. Each view gets visibility, enabled state, parent link, value, PDF overlay binding,
   * listeners and history. Queued tasks run only after views are refreshed and layout is
   * requested. Nested forms then get this as invalidate listener and queue their own behaviour
   * tasks. Recalculation turns back on at the end.
   */
  @Override
  public void onPageCreated(BaseFormPageAdapter adapter, int pageNumber, FormLayout formLayout) {
    Timber.d("onPageCreated");
    keyboardHide();

    if (initPageNumber == pageNumber && initScrollY > 0) {
      postToHandler(() -> formLayout.jumpFormToY(initScrollY));
    }

    boolean isPdfFormControl = control instanceof PdfForm;

    List<SView> pageViews = adapter.getViewsOnPage(pageNumber);
    for (SView sView : pageViews) {
      String viewControlId = sView.getControlId();
      Control viewControl = control.getControlByControlId(viewControlId);

      SValue value = formValue.getValueByControlId(viewControlId);
      if (value != null) {
        sView.setVisible(value.isVisible());
        sView.setViewEnabled(value.isEnabled());
        value.setParentValue(formValue);
      }
      sView.setValue(value);

      if (isPdfFormControl) {
        if (viewControl instanceof PdfControl) {
          PdfControl pdfControl = (PdfControl) viewControl;
          if (pdfControl.getPdfFrame() != null) {
            formLayout.getPdfView().bind(sView, pdfControl).syncOverlay();
          }
        }
      }

      if (sView instanceof SClickable) {
        SClickable clickable = (SClickable) sView;
        clickable.setSButtonClickListener(this);
      }

      if (sView instanceof HasInputHistory && viewControl instanceof FormInput) {
        HasInputHistory historyView = (HasInputHistory) sView;
        FormInput formInput = (FormInput) viewControl;
        historyView.setHistoryEnabled(formInput.isSaveInputHistory());
        if (formInput.isSaveInputHistory()) {
          InputHistoryManager.setInputHistory(viewControlId, historyView);
        }
      }
      sView.setSViewListener(this);
      if (sView instanceof SSearchable) {
        SSearchable searchableView = (SSearchable) sView;
        searchableView.setSearchListener(this);
      }
      if (sView instanceof FormPresenterBase) {
        FormPresenterBase formPresenterBase = (FormPresenterBase) sView;
        if (formPresenterBase.getControl() instanceof UniversalForm) {
          // Nested UniversalForm presenters share this presenter's behaviour config object, not a
          // copy.
          formPresenterBase.setBehaviourConfig(getBehaviourConfig());
        }
      }
      if (sView instanceof SCanBeChanged) {
        SCanBeChanged changeableView = (SCanBeChanged) sView;
        changeableView.setUserInputListener(this);
      }
      if (sView instanceof ContainerDataObserver) {
        dataObservable.registerObserver((ContainerDataObserver) sView);
      }
    }
    refreshViews();
    radioInputManager.updateGroupsValue();
    Timber.d("requestLayout before afterPageCreatedTasks ");
    refreshFormLayout();

    for (Iterator iterator = afterPageCreatedTasks.iterator(); iterator.hasNext(); ) {
      Runnable run = (Runnable) iterator.next();
      run.run();
      iterator.remove();
    }

    for (SView pageView : pageViews) {
      if (pageView instanceof SAdvancedListView) {
        SAdvancedListView listView = (SAdvancedListView) pageView;
        listView.setInvalidateListener(this);
      } else if (pageView instanceof FormPresenterBase) {
        FormPresenterBase formPresenterBase = (FormPresenterBase) pageView;
        formPresenterBase.setInvalidateListener(this);
        formPresenterBase.performBehaviour();
      }
    }

    checkAndDisableSharingButtons(pageViews);
    pageCreated = true;

    setNeedRecalculate(true);
    recalculateFilledPercentage();
  }

  @Override
  public void onPageCreationStarted(BaseFormPageAdapter adapter, int pageNumber) {
    setNeedRecalculate(false);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * The title listener is told whether a form-level submit is needed, which is the case for a
   * UniversalForm without a submit button on each page. PDF overlays, menu items and keyboard mode
   * are then refreshed for the newly selected page.
   */
  @Override
  public void onPageSelected(int position) {
    if (changeTitleListener != null) {
      Control control = getControl();
      String formTitle = getTitle();
      boolean needSubmit = control instanceof UniversalForm && !((UniversalForm) control).isSubmitButtonOnEachPage();
      changeTitleListener.onChangeTitle(needSubmit, formTitle);
    }

    syncPdfOverlaysOnPage(position);
    addCustomMenuItems(position);
    setKeyboardType(position);
  }

  /**
   * Children are paused only when pages exist. The listener registrations are dropped either way,
   * and onResume adds them back.
   */
  @Override
  public void onPause() {
    if (!isDestroyed && pageCreated) {
      List<SView> listViews = pagerAdapter.getAttachedViews();
      for (SView sView : listViews) {
        if (sView instanceof ActivityLifecycleListener) {
          ((ActivityLifecycleListener) sView).onPause();
        }
      }
    }
    DataSourceManager.getInstance().unregisterInvalidateListener(this);
    DataPreloadManager.getInstance().unregisterStateChangedListener(this);
  }

  @Override
  public void onProgressStateChanged(boolean inProgress) {
    List<SView> listViews = pagerAdapter.getAttachedViews();
    for (SView view : listViews) {
      if (view instanceof SOfflineButtonProgressView) {
        SOfflineButtonProgressView sDataPreloadButtonView = (SOfflineButtonProgressView) view;
        SOfflineDataPreloadValue value = (SOfflineDataPreloadValue) sDataPreloadButtonView.getValue();
        value.setLoadingInProgress(inProgress);
        value.setEmpty(false);
        sDataPreloadButtonView.setValue(value);
      }
    }
  }

  /**
   * Re-registers for data-source changes when a control is set. Children are resumed now when
   * pages exist, or after the next page creation otherwise.
   */
  @Override
  public void onResume() {
    Runnable r = new ResumeTask();
    if (control != null) {
      initInvalidateWhenDataSourceChanged();
    }
    if (pageCreated) {
      r.run();
    } else {
      afterPageCreatedTasks.add(r);
    }
    DataPreloadManager.getInstance().registerStateChangedListener(this);
  }

  /**
   * Builds the button action from all visible controls and the current formValue. The click is
   * reported as handled even when no action exists for the view.
   */
  @Override
  public boolean onSButtonClick(SView sView) {
    List<Control> visibleControls = getAllVisibleControls();
    Executor listener = buttonListenerFactory.setButtons(visibleControls)
        .setFormValue(formValue)
        .getListener(sView);
    if (listener == null) {
      return true;
    }
    listener.execute();
    keyboardHide();
    return true;
  }

  @Override
  public void onSearchStarted(String controlId, String searchString) {
    keyboardHide();
  }

  @Override
  public void onUserInput() {
    hasUserInput = true;
  }

  /**
   * The radio manager may replace a radio value to keep the group consistent, or return null, in
   * which case the change is dropped. The value is stored, dependent formulas recalculate and
   * sharing buttons are rechecked. A list value also updates child multiple-choice views, before
   * the percentage and PDF overlay are refreshed.
   */
  @Override
  public void onValueChanged(SValue sValue) {
    Timber.d("logging onValueChanged()");
    SValue updatedValue = sValue;
    if (sValue instanceof SRadioInputValue) {
      updatedValue = radioInputManager.onValueUpdated((SRadioInputValue) sValue, pagerAdapter.getAttachedViews());
    }
    if (updatedValue == null) {
      return;
    }
    final List<SView> attachedViews = pagerAdapter.getAttachedViews();
    formValue.addControlValue(updatedValue);
    formulasManager.recalculateDependentCalc(updatedValue);
    checkAndDisableSharingButtons(attachedViews);
    String controlId = sValue.getControlId();
    if (sValue instanceof SListValue) {
      Config appConfig = GlobalApplication.getInstance().getAppConfig();
      Control controlById = appConfig.getControlById(controlId);
      updateChildMultichoice((MultipleChoiceList) controlById, (SListValue) sValue);
    }
    recalculateFilledPercentage();
    syncPdfOverlay(controlId);
  }

  /**
   * Queues tasks in the order submit, result processing, snapshot. They run at this form's next
   * onPageCreated, so a form that submits after load does so before its initial state is saved.
   */
  public void performBehaviour() {
    if (behaviourConfig != null) {
      if (behaviourConfig.needSubmitAfterLoad) {
        afterPageCreatedTasks.add(new FormSubmitTask());
      }
      if (behaviourConfig.needProcessResult) {
        afterPageCreatedTasks.add(new FormResultTask());
      }
      if (behaviourConfig.needSaveInitialState) {
        afterPageCreatedTasks.add(new SaveInitialStateTask());
      }
    }
  }

  @Override
  public void refresh() {
    refreshViews();
  }

  /**
   * Manually refreshed controls are skipped unless the behaviour config asks for them. Does
   * nothing before pages exist or after destroy.
   */
  public void refreshViews() {
    if (pagerAdapter == null) {
      return;
    }
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    for (SView sView : attachedViews) {
      if (sView instanceof Refreshable) {
        if (behaviourConfig.needRefreshManualControls || !manualRefreshedControlIds.contains(sView.getControlId())) {
          refreshView(sView);
        }
      }
    }
  }

  /**
   * Unlike refreshViews(), the listed views are force-refreshed, which resets nested forms and
   * includes DS calculated fields.
   */
  public void refreshViews(List refreshedIds) {
    if (refreshedIds == null || refreshedIds.isEmpty()) {
      return;
    }
    List<SView> attachedViews = pagerAdapter.getAttachedViews();
    for (SView sView : attachedViews) {
      if (refreshedIds.contains(sView.getControlId())) {
        forceRefreshView(sView);
      }
    }
  }

  /**
   * Returns early before pages exist. Formulas are paused while formValue is emptied and rebuilt
   * from the stored autofill values, then the initial snapshot when loadInitialState is true, then
   * new values for controls still missing. The completion, after recalculation, rebinds views and
   * restores the input flag. It does nothing if the presenter was destroyed while recalculating.
   */
  public void reset(boolean loadInitialState) {
    Timber.d("reset");
    if (!pageCreated) {
      return;
    }
    if (loadInitialState) {
      formViewLayout.keyboardHide();
    }
    setNeedRecalculate(false);
    formulasManager.setEnabled(false);
    clearFilters();
    clearServerFilteredControls();
    formValue.clearValues();
    formValue.addControlValues(formLevelAutoFillValues);
    if (loadInitialState && initialValues != null) {
      formValue.addControlValues(initialValues);
    }
    List controlValues = createControlValues(datasourceItemForAutoFill, getControl().getPages(), formValue.getValues(), getType(), formValue.getMode());
    formValue.addControlValues(controlValues);
    radioInputManager.updateValues();
    radioInputManager.updateGroupsValue();
    DataPreloadManager.updateValue(formValue);
    formulasManager.setEnabled(true);
    formulasManager.setListeners(this, this, this, this, this, this);
    formulasManager.recalculateAll(true, false, () -> {
      if (!isDestroyed) {
        final List<SView> attachedViews = pagerAdapter.getAttachedViews();
        for (SView sView : attachedViews) {
          if (sView instanceof PdfViewer) {
            PdfViewer pdfViewer = (PdfViewer) sView;
            pdfViewer.reset(loadInitialState);
            continue;
          }
          SValue value = formValue.getValueByControlId(sView.getControlId());
          if (value != null) {
            value.setEnabled(sView.isViewEnabled());
            value.setParentValue(formValue);
            sView.setValue(value);
          }
        }
        refreshViews();
        refreshFormLayout();
        setNeedRecalculate(true);
        recalculateFilledPercentage();
        loadInputHistory();
        syncPdfOverlays();
        hasUserInput = false;
      }
    });
  }

  public void resetSavedData() {
    formValueDatabaseInteractor.resetSavedData(formValue, control);
  }

  /**
   * Offline, only login and sign-up submissions are refused with a dialog. Other submissions get
   * the connection state passed to the submitter factory. The submitter is kept so destroy can
   * release it.
   */
  public void runSubmit(final UniversalForm universalForm, SFormValue formValue, Submitter.SubmissionListener submissionListener, List actions, FormSubmitTaskRecord.UserChosenReportType type) {
    boolean isConnected = Utils.isConnected();
    if (!isConnected && isLoginOrSignUpAction(getControl())) {
      showInternetError();
      return;
    }
    submitter = submitterFactory.getSubmitter(getView().getContext(), universalForm, formValue, actions, type, isConnected);
    submitter.setSubmissionListener(submissionListener);
    submitter.submit();
  }

  /**
   * Card data is cleared for payment controls. With withData, formValue is put into the bundle
   * under "control_value_key" for the previous screen. Without built pages, the form is popped at
   * once. Otherwise lazy views are flushed and the save dialog may appear before popping.
   */
  public void saveAndBack(boolean withData) {
    keyboardHide();
    clearFilters();
    Control control = getControl();
    if (control instanceof PaymentControl) {
      SendToPaymentTask.clearUserCards(((PaymentControl) control));
    }
    Bundle bundle = null;
    if (withData) {
      bundle = new Bundle();
      bundle.putSerializable("control_value_key", formValue);
    }
    final Bundle resultBundle = bundle;
    final Executor popFormTask = () -> GlobalApplication.getInstance().getAppFormManager().popForm(resultBundle);
    if (!pageCreated) {
      popFormTask.execute();
      return;
    }

    updateValue(() -> saveFormData(popFormTask, true));
  }

  /**
   * No forms to save runs the follow-up at once. Otherwise the forms are either offered in the
   * save dialog or saved silently, before the follow-up runs.
   */
  public void saveFormData(Executor afterSaveTask, boolean needSavingDialog) {
    List formsToSave = prepareFormsToSave();
    if (formsToSave.isEmpty()) {
      afterSaveTask.execute();
    } else {
      if (needSavingDialog) {
        showSaveDialog(afterSaveTask, formsToSave);
      } else {
        saveAllFormDataToLocalDatabase(formsToSave);
        afterSaveTask.execute();
      }
    }
  }

  public void sendActivityResults(final Collection bundles) {
    if (pageCreated) {
      applyActivityResults(bundles);
    } else {
      Runnable task = new ActivityResultsTask(bundles);
      afterPageCreatedTasks.add(task);
    }
  }

  public void setAppMenuProvider(@Nullable final AppMenuProvider appMenuProvider) {
    this.appMenuProvider = appMenuProvider;
  }

  public void setBehaviourConfig(FormBehaviourConfig behaviourConfig) {
    this.behaviourConfig = behaviourConfig;
  }

  public void setChangeTitleListener(OnChangeTitleListener changeTitleListener) {
    this.changeTitleListener = changeTitleListener;
  }

  @Override
  public void setControlId(String controlId) {
  }

  public void setInvalidateListener(InvalidateListener invalidateListener) {
    this.invalidateListener = invalidateListener;
  }

  public void setNeedLoginListener(NeedLoginListener needLoginListener) {
    this.needLoginListener = needLoginListener;
  }

  public void setParentControlId(String parentControlId) {
    this.parentControlId = parentControlId;
  }

  @Override
  public void setSViewListener(SViewListener listener) {
  }

  public void setSubmitterFactory(SubmitterFactory submitterFactory) {
    this.submitterFactory = submitterFactory;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * Clearing the handler drops posted work from the previous value before the layout is emptied.
   * pageCreated stays false until the reloaded pages report in.
   */
  public void setValue(final SFormValue value) {
    formViewLayout.clearHandler();
    pageCreated = false;
    formViewLayout.cleanContent();
    this.formValue = value;

    loadData();
  }

  @Override
  public void setValue(SValue value) {
    setValue((SFormValue) value);
  }

  @Override
  public void setViewEnabled(boolean enabled) {
    formViewLayout.setViewEnabled(enabled);
  }

  @Override
  public void setVisible(boolean visible) {
    formViewLayout.setVisible(visible);
  }

  /**
   * Page visibility is stored on the container value even before pages exist. A MultiTabView for
   * the control is told only once pages exist and the view is attached.
   */
  @Override
  public void showListRecalculated(String controlId, String itemId, boolean show) {
    SValue parentValue = formValue.getValueByControlId(controlId);
    if (parentValue instanceof SContainerValue) {
      SContainerValue containerValue = (SContainerValue) parentValue;
      SContainerValue.Page page = containerValue.getPageById(itemId);
      if (page != null) {
        page.setVisible(show);
      }
    }
    if (!pageCreated) {
      return;
    }
    final List<SView> attachedViews = pagerAdapter.getAttachedViews();
    SView viewToChange = null;
    for (SView sView : attachedViews) {
      if (controlId.equals(sView.getControlId())) {
        viewToChange = sView;
        break;
      }
    }
    if (viewToChange instanceof MultiTabView) {
      ((MultiTabView) viewToChange).visibilityOfTabChanged(itemId, show);
    }
  }

  /**
   * Always updates the value's visible flag. Radio inputs also get their group's enabled state
   * recomputed. With no app config, it stops there. Before pages exist, only the linked value
   * changes. Afterwards, the matching view, container observers and layout are updated.
   */
  @Override
  public void showRecalculated(String controlId, boolean show) {

    SValue viewValue = formValue.getValueByControlId(controlId);
    if (viewValue != null) {
      viewValue.setVisible(show);
    }

    Config config = GlobalApplication.getInstance().getAppConfig();
    if (config == null) {
      return;
    }
    final Control controlToChange = config.getControlById(controlId);
    if (controlToChange instanceof RadioInput) {
      radioInputManager.enableRadioGroup(((RadioInput) controlToChange).getGroupId(), formValue.getValues());
    }

    if (!pageCreated) {
      SValue linkedValue = getLinkedValue(controlToChange);
      if (linkedValue != null) {
        linkedValue.setVisible(show);
      }
      return;
    }

    final List<SView> attachedViews = pagerAdapter.getAttachedViews();
    for (SView sView : attachedViews) {
      if (controlId.equals(sView.getControlId())) {
        sView.setVisible(show);
        break;
      }
    }

    dataObservable.notifyVisibleChanged(controlId, show);
    refreshFormLayout();
  }

  public void storeFormDataToDatabase() {
    formValueDatabaseInteractor.storeFormDataToDatabase(formValue, control);
  }

  /**
   * Invisible table selections get their where clauses first, then lazy views write pending input
   * into formValue before runAfter runs.
   */
  public void updateValue(final Runnable runAfter) {
    updateInvisibleTableSelectionWhereClouse();
    LazyViewsProcessor.process(pagerAdapter.getAttachedViews(), formValue, runAfter);
  }

  /**
   * Observers are told first, even when no view for the control is attached. Refreshable views,
   * other than DS calculated fields and multiple-choice views, are force-refreshed. A
   * multiple-choice view only re-filters for values not marked default. Every other view receives
   * the value directly.
   */
  @Override
  public void valueRecalculated(String controlId, SValue value) {
    Timber.d("value recalculated " + controlId + "   " + value);
    if (value == null) {
      return;
    }
    dataObservable.notifyValueChanged(value);
    SView sViewToChange = getAttachedViewById(controlId);
    if (sViewToChange == null) {
      return;
    }
    if (sViewToChange instanceof Refreshable && !(sViewToChange instanceof DSCalculatedFieldView) && !(sViewToChange instanceof SMultiChoiceView)) {
      forceRefreshView(sViewToChange);
    } else if ((sViewToChange instanceof SMultiChoiceView) && (value.isDefault() == null || !value.isDefault())) {
      SMultiChoiceView view = (SMultiChoiceView) sViewToChange;
      view.filterChanged();
    } else {
      sViewToChange.setValue(value);
    }
  }

  @Override
  public boolean wantReceive() {
    return needRecalculate;
  }

  private void clearFilters() {
    List<SValue> values = getValue().getValues();
    for (SValue value : values) {
      if (value instanceof SCanBeSearched) {
        SCanBeSearched searchableValue = (SCanBeSearched) value;
        searchableValue.clearDsSearchFilters();
      }
    }
  }

  /**
   * Finds every control that implements ServerFilteredControl and clears its attached view when
   * that view supports clearing.
   */
  private void clearServerFilteredControls() {
    final List<Control> controls = getAllControls();
    final Iterable iterable = FluentIterable.from(controls).filter(ServerFilteredControl.class);
    final Iterator iterator = iterable.iterator();

    while (iterator.hasNext()) {
      final ServerFilteredControl control = (ServerFilteredControl) iterator.next();
      final SView sView = findViewByControlId(((Control) control).getControlId());
      if (sView != null && sView instanceof SCanBeCleared) {
        ((SCanBeCleared) sView).clear();
      }
    }
  }

  private SView findViewByControlId(final String controlId) {
    final Optional<SView> matchedView = FluentIterable.from((List<SView>) pagerAdapter.getAttachedViews()).firstMatch(sView -> sView != null && controlId.equals(sView.getControlId()));

    return matchedView.isPresent() ? matchedView.get() : null;
  }

  /**
   * Offers three formats with the third one selected by default. On OK, the checked index plus one
   * is passed to fromValue, so picking the second entry gives fromValue(2). The dialog has no
   * cancel button, and closing it any other way never calls the callback, so no submission starts.
   */
  private static void askReportFormat(Context ctx, final ChooseFormatCallback callback) {
    final String title = Utils.getLocalString("chooseFormatDialogTitle", "Choose format of report");

    final String excelFormat = Utils.getLocalString("xlsFormat", "Excel");
    final String pdfFormat = Utils.getLocalString("pdfFormat", "PDF");
    final String mixFormat = Utils.getLocalString("bothFormat", "Both");

    final CharSequence[] vars = new CharSequence[]{excelFormat, pdfFormat, mixFormat};

    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
        .setTitle(title)
        .setSingleChoiceItems(vars, 2 /* default selection = mixed */, null)
        .setPositiveButton(Utils.getLocalString("OkButton", "Ok"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            final int selectedIndex = lv.getCheckedItemPosition();
            final FormSubmitTaskRecord.UserChosenReportType type = FormSubmitTaskRecord.UserChosenReportType.fromValue(selectedIndex + 1);
            callback.onReportFormatSelected(type);
            dialog.dismiss();
          }
        });
    builder.show();
  }

  /**
   * Static, so tests can call it directly. When no choice is needed, the callback runs
   * synchronously with DEFAULT.
   */
  @VisibleForTesting
  public static void chooseReportFormat(Context ctx, UniversalForm subForm, SFormValue form, ChooseFormatCallback callback) {
    if (needUserFormatChoice(subForm, form)) {
      askReportFormat(ctx, callback);
    } else {
      callback.onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
    }
  }

  private static Set collectRecalculateOnSubmitControls(List controls) {
    Set controlIds = new HashSet<>();
    for (Object o : controls) {
      Control control = ((Control) o);
      if (control instanceof CalculatedField && ((CalculatedField) control).isRecalculateOnSubmit()) {
        controlIds.add(control.getControlId());
      }
    }
    return controlIds;
  }

  /**
   * Select buttons add the ids of all their select controls. Calculate buttons add only those of
   * their calculated field ids whose config control is a DSCalculatedField.
   */
  @NonNull
  private static List collectManualRefreshedViews(List controls) {
    final List manualControls = new ArrayList();

    for (final Object o : controls) {
      final Control control = (Control) o;
      if (control instanceof SelectButton) {
        manualControls.addAll(((SelectButton) control).getSelectControls());
      } else if (control instanceof CalculateButton) {
        Set<String> calcFields = ((CalculateButton) control).getCalculatedFieldsId();
        for (String id : calcFields) {
          Control c = GlobalApplication.getInstance().getAppConfig().getControlById(id);
          if (c instanceof DSCalculatedField) {
            manualControls.add(id);
          }
        }
      }
    }
    return manualControls;
  }

  /**
   * Builds values only for controls without a preset value. A control id in presetValues is
   * removed from the map first, so existing values are never duplicated. Inputs are pre-filled
   * from the datasource item only when the view type is 1 and the form is in MODE_EDIT.
   */
  private List createControlValues(@Nullable DatasourceItem item, List pages, List presetValues, int formViewType, int formMode) {
    final Map controlsMap = getControlsOnAllPages(pages);

    for (Object o : presetValues) {
      SValue presetValue = (SValue) o;
      String controlId = presetValue.getControlId();
      controlsMap.remove(controlId);
    }
    List values = new ArrayList();
    for (Object o : controlsMap.values()) {
      Control control = (Control) o;
      final boolean preFillInputs = (formViewType == 1 && formMode == SFormValue.MODE_EDIT);
      SValue value = SValueFactory.createControlValue(control, item, preFillInputs && (control instanceof FormInput));
      values.add(value);
    }
    return values;
  }

  /**
   * Gives each control an empty, non-default value. Controls for which the factory returns null
   * keep their current value.
   */
  private void createEmptyValues(List formInputs) {
    for (Object o : formInputs) {
      Control input = (Control) o;
      final SValue value = SValueFactory.createControlValue(input, null);
      if (value != null) {
        value.setEmpty(true);
        value.setDefault(false);
        formValue.addControlValue(value);
      }
    }
  }

  /**
   * Hides the progress indicator and builds the adapter over the control's pages with this
   * presenter as listener. For forms that can be shown as PDF, the starting mode comes from their
   * view-as-PDF flag. The layout opens the restored page number.
   */
  private void createPages() {
    formViewLayout.setProgressIndicator(false);
    List pages = getControl().getPages();
    FormPageAdapter adapter = new FormPageAdapter(sViewFactory);
    adapter.addPageAll(pages);
    adapter.setFormValue(formValue);
    adapter.setListener(this);
    if (NorranexPdfFormViewKt.canDisplayAsPdfForm(control)) {
      adapter.switchMode(((PdfForm) control).isViewAsPdf() ? FormMode.PDF : FormMode.FORM);
    }
    pagerAdapter = adapter;
    formViewLayout.setAdapter(adapter, initPageNumber, showFormFillingPercent, this);
    setFocusIfNeed();
  }

  /**
   * Runs once, guarded by isDestroyed. It cancels pending loads, detaches from the data source,
   * handler, adapter, observers and formula manager, and destroys any submitter, so later
   * callbacks find null references or a destroyed flag.
   */
  private void destroy() {
    if (isDestroyed) {
      return;
    }
    isDestroyed = true;
    compositeDisposable.clear();
    DataSourceManager.getInstance().unregisterInvalidateListener(this);
    formViewLayout.clearHandler();
    if (pagerAdapter != null) {
      pagerAdapter.setListener(null);
      pagerAdapter.setFormValue(null);
      pagerAdapter = null;
    }
    dataObservable.unregisterAll();
    if (formulasManager != null) {
      formulasManager.setListeners(null, null, null, null, null, null);
      formulasManager.stop();
    }
    sViewFactory = null;
    buttonListenerFactory = null;
    if (submitter != null) {
      submitter.destroy();
      submitter = null;
    }
  }

  public interface NeedLoginListener {
    void needLogin();
  }

  public interface ChooseFormatCallback {
    void onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType type);
  }

  public interface OnChangeTitleListener {
    void onChangeTitle(boolean isSaveButtonEnabled, String title);
  }

  private final class ActivityResultsTask implements Runnable {

    private final Collection values;

    ActivityResultsTask(final Collection values) {
      this.values = values;
    }

    @Override
    public void run() {
      applyActivityResults(values);
    }
  }

  private final class FormResultTask implements Runnable {

    @Override
    public void run() {
      onFormResult(behaviourConfig.formResult);
    }
  }

  private final class FormSubmitTask implements Runnable {

    @Override
    public void run() {
      formSubmit();
    }
  }

  /**
   * Applies each stored child state to the attached view with the same control id, then empties
   * the map so the states are applied only once.
   */
  private final class LoadStateTask implements Runnable {
    final HashMap nestedViewState;

    LoadStateTask(HashMap nestedViewState) {
      this.nestedViewState = nestedViewState;
    }

    @Override
    public void run() {
      List<SView> attachedViews = pagerAdapter.getAttachedViews();
      for (SView sView : attachedViews) {
        if (sView instanceof HasSerializableState && nestedViewState.containsKey(sView.getControlId())) {
          ((HasSerializableState) sView).loadState((Serializable) nestedViewState.get(sView.getControlId()));
        }
      }
      nestedViewState.clear();
    }
  }

  /**
   * Reads the view's top inside a posted runnable, after the current main-thread work finishes,
   * and scrolls that page to it. A missing page layout is only logged.
   */
  private final class NavigateToViewTask implements Runnable {

    final String controlIdToOpen;
    final int pageNumber;

    NavigateToViewTask(String controlId, int pageNumber) {
      this.controlIdToOpen = controlId;
      this.pageNumber = pageNumber;
    }

    @Override
    public void run() {
      List<SView> sViews = pagerAdapter.getViewsOnPage(pageNumber);
      for (final SView sView : sViews) {
        if (sView.getControlId().equals(controlIdToOpen)) {
          final FormLayout pageView = formViewLayout.getPageView(pageNumber);
          if (pageView != null) {
            postToHandler(() -> {
              int y = ((View) sView).getTop();
              pageView.scrollFormToY(y);
            });
          } else {
            Timber.d("NavigateToViewTask: FormLayout is null. pageNumber = " + pageNumber);
          }
        }
      }
    }
  }

  /**
   * Resumes every attached ActivityLifecycleListener child. onResume runs it directly or queues it
   * until the page is created.
   */
  private final class ResumeTask implements Runnable {

    @Override
    public void run() {
      List<SView> viewsOnPage = pagerAdapter.getAttachedViews();
      for (SView sView : viewsOnPage) {
        if (sView instanceof ActivityLifecycleListener) {
          ((ActivityLifecycleListener) sView).onResume();
        }
      }
    }
  }

  private final class SaveInitialStateTask implements Runnable {

    @Override
    public void run() {
      saveInitialState();
    }
  }
}
