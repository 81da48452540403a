/*
 * Turns one configuration control into the screen view that renders it. The view class is chosen
 * by the control's runtime type through a fixed chain of instanceof checks, and presenters, data
 * loaders and detail views are wired in where a control needs them. createView is the single
 * public entry point; for list-style advanced controls it hands off to createAdvancedControlView,
 * which builds a list view, an item-edit view, a detail view and a presenter whose subtypes match.
 * The factory holds the context only weakly, shares one requestor with every network-backed view
 * and presenter it creates, and passes itself on to forms, tabs, tables and presenters.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.AbstractListInput;
import com.solrafen.norranex.config.controls.AddToFavoritesButton;
import com.solrafen.norranex.config.controls.AddressInput;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AdvancedGalleryControl;
import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.controls.AdvancedList;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.AudioPlayer;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.CalendarButton;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.CommunityControl;
import com.solrafen.norranex.config.controls.CommunityQuestionControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.CountInput;
import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.controls.DrawingButton;
import com.solrafen.norranex.config.controls.DrawingInput;
import com.solrafen.norranex.config.controls.EmailPhotoButton;
import com.solrafen.norranex.config.controls.FavoritesControl;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.controls.FormReportList;
import com.solrafen.norranex.config.controls.Image;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.LoginButton;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.LogoutButton;
import com.solrafen.norranex.config.controls.MapButton;
import com.solrafen.norranex.config.controls.MapNearbyControl;
import com.solrafen.norranex.config.controls.MoreTabControl;
import com.solrafen.norranex.config.controls.MultiTabControl;
import com.solrafen.norranex.config.controls.MultilineEntryInput;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.controls.NearbyBusinessListControl;
import com.solrafen.norranex.config.controls.NearbyButton;
import com.solrafen.norranex.config.controls.NearbyItemControl;
import com.solrafen.norranex.config.controls.NearbyNoCategoriesButton;
import com.solrafen.norranex.config.controls.NotificationItemControl;
import com.solrafen.norranex.config.controls.NotificationsControl;
import com.solrafen.norranex.config.controls.PDFButton;
import com.solrafen.norranex.config.controls.PDFViewerControl;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.PhotoInput;
import com.solrafen.norranex.config.controls.QRScannerButton;
import com.solrafen.norranex.config.controls.RSSReaderButton;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.controls.ReminderButton;
import com.solrafen.norranex.config.controls.RemoveAccountButton;
import com.solrafen.norranex.config.controls.ReviewListControl;
import com.solrafen.norranex.config.controls.ScannerDetailControl;
import com.solrafen.norranex.config.controls.SearchButton;
import com.solrafen.norranex.config.controls.SectionBreaker;
import com.solrafen.norranex.config.controls.SelectButton;
import com.solrafen.norranex.config.controls.SelectContactButton;
import com.solrafen.norranex.config.controls.ShoppingCart;
import com.solrafen.norranex.config.controls.SignupButton;
import com.solrafen.norranex.config.controls.StopTrackingButton;
import com.solrafen.norranex.config.controls.TableInput;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.TrackingButton;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.controls.VideoPlayer;
import com.solrafen.norranex.config.controls.dynamic.AdvancedAddressList;
import com.solrafen.norranex.config.controls.dynamic.AdvancedCardList;
import com.solrafen.norranex.config.controls.dynamic.RSSItemControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.mvpPresenters.AdvancedLabelPresenter;
import com.solrafen.norranex.ui.mvpPresenters.SimpleLabelPresenter;
import com.solrafen.norranex.ui.mvpPresenters.StartStopTrackingPresenter;
import com.solrafen.norranex.ui.mvpPresenters.StopTrackingPresenter;
import com.solrafen.norranex.ui.view.MultiTab.MultiTabView;
import com.solrafen.norranex.ui.view.MultilineEntry.MultilineEntryView;
import com.solrafen.norranex.ui.view.MultiplePhotoInput.MultiplePhotoPresenter;
import com.solrafen.norranex.ui.view.MultiplePhotoInput.SMultiplePhotoView;
import com.solrafen.norranex.ui.view.PDFForms.PdfViewer;
import com.solrafen.norranex.ui.view.advanced.list.FavoritesDataProvider;
import com.solrafen.norranex.ui.view.advanced.list.presenter.AddressListPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.AdvancedListPresenterImpl;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CalendarDataPager;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CardListPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceDataPager;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceInteractor;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceLoader;
import com.solrafen.norranex.ui.view.advanced.list.presenter.FavoritesLoader;
import com.solrafen.norranex.ui.view.advanced.list.presenter.FavoritesPresenterWrapper;
import com.solrafen.norranex.ui.view.advanced.list.presenter.FormReportListInteractorImpl;
import com.solrafen.norranex.ui.view.advanced.list.presenter.FormReportListPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.GallerySplitScreenPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.ShoppingCartPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.TableSelectionPresenterImpl;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.norranex.ui.view.advanced.list.view.DefaultItemEditView;
import com.solrafen.norranex.ui.view.advanced.list.view.DetailView;
import com.solrafen.norranex.ui.view.advanced.list.view.EmptyItemEditView;
import com.solrafen.norranex.ui.view.advanced.list.view.FavoritesDetailView;
import com.solrafen.norranex.ui.view.advanced.list.view.FavoritesItemEditView;
import com.solrafen.norranex.ui.view.advanced.list.view.FullscreenDetailView;
import com.solrafen.norranex.ui.view.advanced.list.view.ItemEditView;
import com.solrafen.norranex.ui.view.advanced.list.view.NoDetailView;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedCardListView;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedGalleryGrid;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedGallerySplitScreen;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedHorizontalGallery;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.norranex.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.norranex.ui.view.advanced.list.view.SFormReportListView;
import com.solrafen.norranex.ui.view.advanced.list.view.SShoppingCartView;
import com.solrafen.norranex.ui.view.advanced.list.view.STableSelectionView;
import com.solrafen.norranex.ui.view.advanced.list.view.SplitScreenDetailView;
import com.solrafen.norranex.ui.view.advanced.map.AdvancedMapView;
import com.solrafen.norranex.ui.view.advanced.map.FavoritesMapView;
import com.solrafen.norranex.ui.view.advanced.map.GeotrackingMapView;
import com.solrafen.norranex.ui.view.calendar.SCalendarView;
import com.solrafen.norranex.ui.view.chart.SChartsView;
import com.solrafen.norranex.ui.view.documentinput.SDocumentInputView;
import com.solrafen.norranex.ui.view.form.BaseFormViewLayout;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.ui.view.form.FormValueDatabaseInteractor;
import com.solrafen.norranex.ui.view.form.SUniversalFramedFormView;
import com.solrafen.norranex.ui.view.qrscanner.SQRCodeDetailsView;
import com.solrafen.norranex.ui.view.qrscanner.SQRScannerView;
import com.solrafen.norranex.ui.view.reminder.SRemindersListView;
import com.solrafen.norranex.utils.FavoritesUtils;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * One instance can serve many controls, because createView reads the context again on each call,
 * so each result depends on the context still being reachable at that moment.
 */
public class SViewFactory {

    /**
     * Passed unchanged to the nearby, search, community, scanner and card-input views and to the
     * list loaders and presenters; the factory never calls it itself.
     */
    private final NewNorranexRequestor requestor;
    /**
     * Raw type, so every read is cast to Context. Because the reference is weak, once the owning
     * context is collected, get() returns null and createView throws on its first use of the
     * context.
     */
    private final WeakReference contextRef;

    /**
     * The parameter named requester is stored in the requestor field, and neither argument is
     * checked for null.
     */
    public SViewFactory(Context context, NewNorranexRequestor requester) {
        contextRef = new WeakReference(context);
        this.requestor = requester;
    }

    /**
     * Picks the detail view paired with an advanced list. Controls with an empty detail form id
     * get NoDetailView, and so do cart, address list, card list, table selection and form report
     * controls, even when an id is configured. Those types also never get the favorites wrapper,
     * because wrapping happens only in the else branch.
     */
    private DetailView createAdvancedControlDetailView(Context context, AdvancedControl advancedControl, boolean favorites) {
        DetailView detailView;
        if (StringUtils.isEmpty(advancedControl.getDetailViewControlId())
                || advancedControl instanceof ShoppingCart
                || advancedControl instanceof AdvancedAddressList
                || advancedControl instanceof AdvancedCardList
                || advancedControl instanceof TableSelectionControl
                || advancedControl instanceof FormReportList) {
            detailView = new NoDetailView();
        } else {
            // The configured id is looked up in the app config and cast to UniversalForm, so an id
            // naming any other control type throws ClassCastException here.
            UniversalForm universalForm = (UniversalForm) GlobalApplication.getInstance().getAppConfig()
                    .getControlById(advancedControl.getDetailViewControlId());
            // gallery mode 1 shows the detail form next to the list
            if (advancedControl instanceof AdvancedGalleryControl && ((AdvancedGalleryControl) advancedControl).getGalleryMode() == 1) {
                // For the side-by-side mode the form is built now: a database-backed value
                // interactor on the application context, a layout, and a presenter initialised
                // with the form. All other gallery modes and list types pass only the form
                // definition and the list's control id to FullscreenDetailView.
                FormValueDatabaseInteractor valueDatabaseInteractor =
                        new FormValueDatabaseInteractor(context.getApplicationContext());
                FormPresenterBase formPresenterBase =
                        new FormPresenterBase(new BaseFormViewLayout(context), this);
                formPresenterBase.initView(universalForm, valueDatabaseInteractor);
                detailView = new SplitScreenDetailView(formPresenterBase, advancedControl.getControlId());
            } else {
                detailView = new FullscreenDetailView(universalForm, advancedControl.getControlId());
            }
            // The favorites wrapper is applied last and encloses whichever detail view was chosen,
            // split-screen or fullscreen.
            if (favorites) {
                detailView = new FavoritesDetailView(detailView);
            }
        }
        return detailView;
    }

    /**
     * Builds the data chain and presenter for an advanced list. The loader receives the provider,
     * the requestor and the pager, and the presenter receives the same provider, loader and
     * interactor. Returns null when no branch matches, for example a gallery mode other than 0, 1
     * or 2.
     */
    private AdvancedListPresenter createAdvancedControlPresenter(AdvancedControlView view, AdvancedControl advancedControl, DatasourceItem item, boolean favorites) {
        AdvancedListPresenterImpl presenter = null;
        DataSourceInteractor dataSource = new DataSourceInteractor();
        boolean isCalendar = advancedControl instanceof CalendarButton;
        // Calendar buttons get a CalendarDataPager and every other type gets the plain pager. Both
        // wrap the one interactor that is also passed to the presenter.
        DataSourceDataPager dataPager = isCalendar ? new CalendarDataPager(dataSource) : new DataSourceDataPager(dataSource);
        DataSourceDataProvider dataProvider;
        DataSourceLoader loader;
        // Favorites controls get a favorites-specific provider and loader but the same pager. The
        // provider variable holds that same FavoritesDataProvider instance, so the loader and the
        // presenter share it.
        if (favorites) {
            FavoritesDataProvider favoritesDataProvider = new FavoritesDataProvider();
            loader = new FavoritesLoader(favoritesDataProvider, requestor, dataPager);
            dataProvider = favoritesDataProvider;
        } else {
            dataProvider = new DataSourceDataProvider();
            loader = new DataSourceLoader(dataProvider, requestor, dataPager);
        }
        // The first matching instanceof wins, and AdvancedList is tested only after the four more
        // specific list types. createAdvancedControlView tests the types in the same order, and
        // the two chains must stay in step so each list view gets its matching presenter.
        if (advancedControl instanceof ShoppingCart) {
            presenter =
                    new ShoppingCartPresenter(advancedControl, item, dataProvider, loader, requestor, dataSource, view, this);
        } else if (advancedControl instanceof AdvancedAddressList) {
            presenter = new AddressListPresenter(advancedControl, item, dataProvider, loader, requestor, dataSource, view, this);
        } else if (advancedControl instanceof AdvancedCardList) {
            presenter = new CardListPresenter(advancedControl, item, dataProvider, loader, requestor, dataSource, view, this);
        } else if (advancedControl instanceof TableSelectionControl) {
            presenter = new TableSelectionPresenterImpl(advancedControl, item, dataProvider, loader, requestor, dataSource, view, this);
        } else if (advancedControl instanceof FormReportList) {
            // The form report presenter is the only one that takes an extra interactor, and a
            // fresh one is created for each call.
            presenter = new FormReportListPresenter(advancedControl, item,
                    dataProvider, loader, requestor, new FormReportListInteractorImpl(), dataSource, view, this);
        } else if (advancedControl instanceof AdvancedList) {
            presenter = new AdvancedListPresenterImpl(advancedControl, item, dataProvider, loader, requestor, dataSource, view, this);
        } else if (advancedControl instanceof AdvancedGalleryControl) {
            AdvancedGalleryControl galleryControl = (AdvancedGalleryControl) advancedControl;
            // Modes 0 and 2 both get the plain list presenter and differ only in the view chosen
            // in createAdvancedControlView; mode 1 gets the split-screen presenter. Any other mode
            // leaves the presenter null.
            switch (galleryControl.getGalleryMode()) {
                case 0:
                    presenter = new AdvancedListPresenterImpl(galleryControl, item, dataProvider, loader, requestor, dataSource, view, this);
                    break;
                case 1:
                    presenter =
                            new GallerySplitScreenPresenter(galleryControl, item, dataProvider, loader, requestor, dataSource, view, this);
                    break;
                case 2:
                    presenter = new AdvancedListPresenterImpl(galleryControl, item, dataProvider, loader, requestor, dataSource, view, this);
                    break;
            }
        } else if (isCalendar) {
            // The cast relies on isCalendar, which was computed above from the same instanceof
            // test.
            presenter = new CalendarPresenter((CalendarButton) advancedControl, item, dataProvider, loader, requestor, dataSource, view, this);
        }
        // With favorites set, the wrapper is returned in place of the inner presenter; a null
        // presenter is returned as null, without wrapping.
        if (presenter != null && favorites) {
            return new FavoritesPresenterWrapper(presenter);
        }
        return presenter;
    }

    /**
     * Chooses the list view with the same type order as the presenter builder, then wires it.
     * Address lists reuse SAdvancedListView, the same view as plain advanced lists, even though
     * their presenter differs.
     */
    private SView createAdvancedControlView(Context context, AdvancedControl advancedControl, DatasourceItem item) {
        SBaseListView listView = null;
        if (advancedControl instanceof ShoppingCart) {
            listView = new SShoppingCartView(context);
        } else if (advancedControl instanceof AdvancedAddressList) {
            listView = new SAdvancedListView(context);
        } else if (advancedControl instanceof AdvancedCardList) {
            listView = new SAdvancedCardListView(context);
        } else if (advancedControl instanceof TableSelectionControl) {
            listView = new STableSelectionView(context);
        } else if (advancedControl instanceof FormReportList) {
            listView = new SFormReportListView(context);
        } else if (advancedControl instanceof AdvancedList) {
            listView = new SAdvancedListView(context);
        } else if (advancedControl instanceof AdvancedGalleryControl) {
            AdvancedGalleryControl galleryControl = (AdvancedGalleryControl) advancedControl;
            switch (galleryControl.getGalleryMode()) {
                case 0:
                    listView = new SAdvancedGalleryGrid(context);
                    break;
                case 1:
                    listView = new SAdvancedGallerySplitScreen(context);
                    break;
                case 2:
                    listView = new SAdvancedHorizontalGallery(context);
                    break;
            }
        } else if (advancedControl instanceof CalendarButton) {
            listView = new SCalendarView(context);
        }
        // Null here covers an unrecognised advanced type and a gallery mode outside 0 to 2. It is
        // only logged at debug level and returned, and createView then turns it into an exception.
        if (listView == null) {
            Timber.d("AdvancedControl is wrong");
            return null;
        }
        // The favorites flag is computed once and passed to all three builders so the edit view,
        // detail view and presenter agree. The list is initialised with its detail and edit views
        // before the presenter is built with the list as its view, and the presenter's return
        // value is not kept here.
        boolean favoritesControl = FavoritesUtils.isFavoritesControl(advancedControl);
        ItemEditView advancedControlEditListItemView = createAdvancedItemEditView(context, advancedControl, favoritesControl);
        DetailView detailView = createAdvancedControlDetailView(context, advancedControl, favoritesControl);
        listView.init(advancedControl, detailView, advancedControlEditListItemView);
        createAdvancedControlPresenter(listView, advancedControl, item, favoritesControl);
        return listView;
    }

    /**
     * Table selection, cart and form report controls get an empty edit view even when they are
     * favorites controls, because that test comes first. Address and card lists, unlike in the
     * detail-view choice, fall through to the favorites or default edit view.
     */
    private ItemEditView createAdvancedItemEditView(Context context, AdvancedControl advancedControl, boolean favorites) {
        ItemEditView result;
        if (advancedControl instanceof TableSelectionControl
                || advancedControl instanceof ShoppingCart
                || advancedControl instanceof FormReportList) {
            result = new EmptyItemEditView();
        } else if (favorites) {
            result = new FavoritesItemEditView(advancedControl, context);
        } else {
            result = new DefaultItemEditView(advancedControl);
        }
        return result;
    }

    /**
     * Reads the context from the weak reference instead of taking it as a parameter. When called
     * from createView, that method's local variable still holds the context strongly, so the
     * reference cannot have been cleared in between.
     */
    private SCustomButtonView createDefaultButton(Control control) {
        Context context = (Context) contextRef.get();
        return new SCustomButtonView(context, control);
    }

    /**
     * Branches are tested top to bottom and the first matching instanceof wins, so a new control
     * type must be placed before any tested type it extends. The item is the datasource row the
     * control belongs to and may be null; only maps, advanced lists, count inputs, charts and
     * add-to-favorites views receive it. showValidIcon reaches only simple labels. Throws when no
     * view results.
     */
    public SView createView(Control control, DatasourceItem item, boolean showValidIcon) throws Exception {
        SView view;
        Context context = (Context) contextRef.get();
        Config config = GlobalApplication.getInstance().getAppConfig();

        // The context from contextRef must still be reachable and must implement NorranexContext,
        // or this line fails before any view is built. The scale is read for every control, but
        // only the advanced label, multi tab and multiple photo branches use it.
        double scale = ((NorranexContext) context).getNorranexResources().getScale();
        if (control instanceof Image) {
            view = SImageView.createView(context, (Image) control);
        } else if (control instanceof Label) {
            view = new SSimpleLabelView(context);
            // The simple label presenter is constructed with the view and the flag, and the
            // factory keeps no reference to it.
            new SimpleLabelPresenter((Label) control, showValidIcon, (SSimpleLabelView) view);
        } else if (control instanceof AdvancedLabel) {
            view = new SAdvancedLabelView(context);
            AdvancedLabelPresenter presenter = new AdvancedLabelPresenter((AdvancedLabel) control, (SAdvancedLabelView) view);
            // Theme and scale are applied through the presenter's init, after both the view and
            // the presenter exist.
            presenter.init(config.getAppTheme(), scale);
        } else if (control instanceof AdvancedMapControl) {
            // This test comes before the general AdvancedControl branch, so a map control that is
            // also an AdvancedControl gets a map view, not a list.
            boolean favoritesControl = FavoritesUtils.isFavoritesControl((AdvancedControl) control);
            // Favorites takes priority over the tracking flag: a favorites map with tracking
            // enabled still gets FavoritesMapView.
            if (favoritesControl) {
                FavoritesMapView favoritesMapView = new FavoritesMapView(context, (AdvancedMapControl) control, this);
                favoritesMapView.setParentDatasourceItem(item);
                view = favoritesMapView;
            } else {
                AdvancedMapView advancedMapView;
                if (((AdvancedMapControl) control).isEnableTracking()) {
                    advancedMapView = new GeotrackingMapView(context, (AdvancedMapControl) control, this);
                } else {
                    advancedMapView = new AdvancedMapView(context, (AdvancedMapControl) control, this);
                }
                // Both non-favorites map kinds receive the parent datasource item, which may be
                // null.
                advancedMapView.setParentDatasourceItem(item);
                view = advancedMapView;
            }
        } else if (control instanceof AdvancedControl) {
            // Returns null for an unrecognised advanced type or gallery mode; the null check after
            // the chain then throws.
            view = createAdvancedControlView(context, (AdvancedControl) control, item);
        } else if (control instanceof CountInput) {
            // The updater implementation depends on whether the control has a parent row: item ==
            // null is passed as the first argument.
            view = SCountInputView.createView(context, (CountInput) control,
                    SCountInputView.UpdaterImpFactory.getCountUpdaterImp(item == null, (CountInput) control));
        } else if (control instanceof TextInput) {
            // Number-typed text inputs get the number view. Any other data type, null included,
            // gets the plain text view, because equals is called on the constant.
            view = DataType.NUMBER.equals(((TextInput) control).getDataType()) ?
                    SNumberInputView.createView(context, (TextInput) control) :
                    STextInputView.createView(context, (TextInput) control);

            // When instructions are present, the view is cast to SViewHasInstructions, so both the
            // number view and the text view must implement it or this cast throws.
            if (((TextInput) control).getInstructions() != null) {
                TextViewInstructionsPresenter instructionsPresenter = new TextViewInstructionsPresenter(context, ((TextInput) control).getInstructions());
                ((SViewHasInstructions) view).setInstructionsPresenter(instructionsPresenter);
            }
        } else if (control instanceof DSCalculatedField) {
            // DSCalculatedField is tested before CalculatedField, so if it is a subtype it gets
            // its own view rather than the general calculated-field view.
            view = DSCalculatedFieldView.createView(context, (DSCalculatedField) control);
        } else if (control instanceof CalculatedField) {
            view = SCalculatedFieldView.createView(context, (CalculatedField) control);
        } else if (control instanceof MultipleChoiceList) {
            // The static factory's result is cast to SMultiChoiceView so instructions can be
            // attached below.
            SMultiChoiceView multiChoiceView = (SMultiChoiceView) SMultiChoiceView.createView(context, (MultipleChoiceList) control);
            view = multiChoiceView;
            if (((MultipleChoiceList) control).getInstructions() != null) {
                TextViewInstructionsPresenter instructionsPresenter = new TextViewInstructionsPresenter(context, ((MultipleChoiceList) control).getInstructions());
                multiChoiceView.setInstructionsPresenter(instructionsPresenter);
            }
        } else if (control instanceof DatetimeInput) {
            view = SDateInputView.createView(context, (DatetimeInput) control);
        } else if (control instanceof BooleanInput) {
            view = SBooleanInputView.createView(context, (BooleanInput) control);
        } else if (control instanceof VideoInput) {
            view = SVideoInputView.createView(context, (VideoInput) control);
        } else if (control instanceof AudioInput) {
            view = SAudioInputView.createView(context, (AudioInput) control);
        } else if (control instanceof AudioPlayer) {
            view = SAudioPLayerView.createView(context, (AudioPlayer) control);
        } else if (control instanceof VideoPlayer) {
            view = SVideoPLayerView.createView(context, (VideoPlayer) control);
        } else if (control instanceof ChartControl) {
            view = SChartsView.createView(context, (ChartControl) control, item);
        } else if (control instanceof RadioInput) {
            view = SRadioInputView.createView(context, (RadioInput) control);
        } else if (control instanceof NearbyButton) {
            // The nearby, review, search, map-business and community views receive the shared
            // requestor. NearbyItemView and ReviewListView get only the context and the requestor,
            // not their control.
            view = NearbyView.createView(context, (NearbyButton) control, requestor);
        } else if (control instanceof NearbyBusinessListControl) {
            view = NearbyBusinessListView.createView(context, (NearbyBusinessListControl) control, requestor);
        } else if (control instanceof NearbyNoCategoriesButton) {
            view = NearbyNoCategoryBusinessListView.createView(context, (NearbyNoCategoriesButton) control, requestor);
        } else if (control instanceof NearbyItemControl) {
            view = NearbyItemView.createView(context, requestor);
        } else if (control instanceof ReviewListControl) {
            view = ReviewListView.createView(context, requestor);
        } else if (control instanceof SearchButton) {
            view = SearchView.createView(context, (SearchButton) control, requestor);
        } else if (control instanceof FavoritesControl) {
            view = FavoritesView.createView(context, (FavoritesControl) control);
        } else if (control instanceof MapButton) {
            view = MapLocationView.createView(context, (MapButton) control);
        } else if (control instanceof MapNearbyControl) {
            view = MapBusinessView.createView(context, (MapNearbyControl) control, requestor);
        } else if (control instanceof PhotoInput
                || control instanceof DrawingInput) {
            // Photo and drawing inputs share one image input view, which receives the control
            // without a cast.
            view = SImageInputView.createView(context, control);
        } else if (control instanceof LocationInput) {
            view = SLocationInputView.createView(context, (LocationInput) control);
        } else if (control instanceof MoreTabControl) {
            view = SMoreTabView.createView(context, (MoreTabControl) control);
        } else if (control instanceof QRScannerButton) {
            // The scanner and scan-detail views are given only the control id, not the control
            // object.
            view = new SQRScannerView(context, control.getControlId(), requestor);
        } else if (control instanceof ScannerDetailControl) {
            view = new SQRCodeDetailsView(context, control.getControlId(), requestor);
        } else if (control instanceof CodeInput) {
            view = SCodeInputView.createView(context, (CodeInput) control);
        } else if (control instanceof TableInput) {
            // Table inputs also receive this factory.
            view = new STableInputView(context, (TableInput) control, this);
        } else if (control instanceof SelectContactButton) {
            view = new SSelectContactView(context, (SelectContactButton) control);
        } else if (control instanceof EmailPhotoButton) {
            view = new EmailPhotoView(context, (EmailPhotoButton) control);
        } else if (control instanceof BrowserButton) {
            // Browser buttons and PDF viewer controls both map to SWebView with the same
            // arguments.
            view = new SWebView(context, control);
        } else if (control instanceof PDFViewerControl) {
            view = new SWebView(context, control);
        } else if (control instanceof VideoButton) {
            view = new SYoutubeView(context, (VideoButton) control);
        } else if (control instanceof RSSReaderButton) {
            view = new SRSSView(context, control);
        } else if (control instanceof NotificationsControl) {
            view = SNotificationView.createView(context, (NotificationsControl) control);
        } else if (control instanceof NotificationItemControl) {
            view = new SNotificationItemView(context);
        } else if (control instanceof CommunityControl) {
            view = SCommunityView.createView(context, (CommunityControl) control, requestor);
        } else if (control instanceof CommunityQuestionControl) {
            view = SQuestionView.createView(context, (CommunityQuestionControl) control, requestor);
        } else if (control instanceof DrawingButton) {
            view = SDrawView.createView(context, control);
        } else if (control instanceof PDFButton) {
            view = new SPDFButtonView(context, (PDFButton) control);
        } else if (control instanceof AddToFavoritesButton) {
            view = SAddToFavoritesButtonView.createView(context, (AddToFavoritesButton) control, item);
        } else if (control instanceof PdfFormControl) {
            view = new PdfViewer(context, control.getControlId());
        } else if (control instanceof PaymentControl) {
            view = new SPaymentControlView(context, (PaymentControl) control);
        } else if ((control instanceof UniversalForm)
                && ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {

            // As in the split-screen gallery detail, the layout and presenter are built and
            // initialised here, and the same layout object is passed to the framed view, so the
            // view and the presenter share it.
            FormValueDatabaseInteractor valueDatabaseInteractor =
                    new FormValueDatabaseInteractor(context.getApplicationContext());
            BaseFormViewLayout formViewLayout = new BaseFormViewLayout(context);
            FormPresenterBase formPresenterBase = new FormPresenterBase(formViewLayout, this);
            formPresenterBase.initView(control, valueDatabaseInteractor);

            view = new SUniversalFramedFormView(context, (UniversalForm) control, formViewLayout, formPresenterBase);
        } else if (control instanceof DocumentUploadInput) {
            view = SDocumentInputView.createView(context, (DocumentUploadInput) control);
        } else if (PdfFormControl.isPdfFormControl(control)) {
            view = new SPdfFormButtonView(context, control);
        } else if (control instanceof FileUploadInput) {
            view = new SDataUploadInputView(context, (FileUploadInput) control);
        } else if (control instanceof TrackingButton) {
            // Tracking and stop-tracking buttons share one view class and differ only in the
            // presenter attached. Each presenter receives the context and the view and is not
            // stored here.
            STrackingButtonViewContract trackingButtonView = new STrackingButtonViewContract(context, (TrackingButton) control);
            view = trackingButtonView;
            new StartStopTrackingPresenter(context, (TrackingButton) control, trackingButtonView);
        } else if (control instanceof StopTrackingButton) {
            STrackingButtonViewContract trackingButtonView = new STrackingButtonViewContract(context, (StopTrackingButton) control);
            view = trackingButtonView;
            new StopTrackingPresenter(context, (StopTrackingButton) control, trackingButtonView);
        } else if (control instanceof ReminderButton) {
            view = SRemindersListView.createView(context, control);
        } else if (control instanceof SectionBreaker) {
            view = SSectionBreakerView.createView(context, (SectionBreaker) control);
        } else if (control instanceof MultilineEntryInput) {
            MultilineEntryView multilineEntryView = MultilineEntryView.createView(context, (MultilineEntryInput) control);
            view = multilineEntryView;
            if (((MultilineEntryInput) control).getInstructions() != null) {
                TextViewInstructionsPresenter instructionsPresenter = new TextViewInstructionsPresenter(context, ((MultilineEntryInput) control).getInstructions());
                multilineEntryView.setInstructionsPresenter(instructionsPresenter);
            }
        } else if (control instanceof CardInput) {
            // Card and address inputs get their presenter before the view, which receives it. Only
            // the card presenter takes the requestor, and both presenters cast the control to
            // AbstractListInput.
            CardInputPresenter presenter = new CardInputPresenter((AbstractListInput) control, requestor);
            view = SCardInputView.createView(context, (CardInput) control, presenter);
        } else if (control instanceof AddressInput) {
            AddressInputPresenter presenter = new AddressInputPresenter((AbstractListInput) control);
            view = SAddressInputView.createView(context, (AddressInput) control, presenter);
        } else if (control instanceof RSSItemControl) {
            view = SRSSItemView.createView(context, control);
        } else if ((control instanceof DataPreloadButton) && ((DataPreloadButton) control).hasOfflineMode()) {
            view = SOfflineButtonProgressView.createView(context, (DataPreloadButton) control);
        } else if (control instanceof MultiTabControl) {
            MultiTabView multiTabView = new MultiTabView(context);
            // The tab view receives the scale and this factory through init, after construction.
            multiTabView.init((MultiTabControl) control, scale, this);
            view = multiTabView;
        } else if (control instanceof UniversalForm && ((UniversalForm) control).isUseInvisibleFormMode()) {
            // Like SelectButton below, the invisible-mode form becomes a plain custom button
            // wrapped in SViewProgressWrapper together with the control.
            SCustomButtonView buttonView = createDefaultButton(control);
            view = new SViewProgressWrapper(buttonView, control);
        } else if (control instanceof LoginButton
                || control instanceof LoginControl
                || control instanceof LogoutButton
                || control instanceof RemoveAccountButton
                || control instanceof SignupButton) {
            // Five account-related control types share AccountButtonView.
            view = new AccountButtonView(context, control);
        } else if (control instanceof MultiplePhotoInput) {
            view = new SMultiplePhotoView(context);
            // Same pattern as the advanced label: the view first, then a presenter bound to it,
            // then init with theme and scale.
            MultiplePhotoPresenter presenter = new MultiplePhotoPresenter((MultiplePhotoInput) control, (SMultiplePhotoView) view);
            presenter.init(config.getAppTheme(), scale);
        } else if (control instanceof SelectButton) {
            SCustomButtonView buttonView = createDefaultButton(control);
            view = new SViewProgressWrapper(buttonView, control);
        } else {
            // Any control not matched above becomes a plain custom button, so unknown types still
            // yield a view rather than an exception.
            view = createDefaultButton(control);
        }
        // Reached when createAdvancedControlView or any other builder above returns null. The
        // message embeds the control's toString.
        if (view == null) {
            throw new Exception("Unsupported View : " + control);
        }
        // The control id is set as a tag only when the SView is also an Android View, so such
        // views can be found by tag with the standard View lookup.
        if (view instanceof View) {
            ((View) view).setTag(control.getControlId());
        }
        return view;
    }
}
