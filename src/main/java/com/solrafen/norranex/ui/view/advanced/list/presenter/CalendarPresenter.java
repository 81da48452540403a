/*
 * Presents a calendar control's data source as events for one month at a time, and turns calendar
 * edits into add, update and delete requests. The constructor builds two calendars from the
 * control's selected time. One stays as the month shown on open. The other, targetMonth, is moved
 * by onMonthChanged. createSelectQuery wraps the base query's conditions in brackets, appends
 * start and stop conditions bounding targetMonth, and sets a page size of 500. Month changes are
 * refused until onItemsLoaded has marked the last load done, and loadMore clears that mark before
 * each load.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.calendar.CalendarHelper;
import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.CalendarButton;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.norranex.ui.view.calendar.EventItemTransformer;
import com.solrafen.norranex.ui.view.calendar.SCalendarView;
import com.solrafen.norranex.utils.DateTimeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarPresenter extends AdvancedListPresenterImpl {

    /**
     * Set by onItemsLoaded and cleared by loadMore; while it is false, onMonthChanged returns
     * false without touching targetMonth, so a month switch waits until the current load has
     * delivered its items.
     */
    private boolean isLoaded = false;
    /**
     * Month whose events are queried. onMonthChanged mutates this same instance in place, so a
     * caller holding the object returned by getTargetMonth sees the new month.
     */
    private Calendar targetMonth;
    private Calendar calendarOnOpen;
    /**
     * Month count of calendarOnOpen, computed once so getOffsetOfMonths only has to subtract.
     */
    private int numberOfMonthsOnOpen;

    public CalendarPresenter(CalendarButton control,
                             DatasourceItem itemReference,
                             DataSourceDataProvider dataProvider,
                             DataLoader dataLoader,
                             NewNorranexRequestor requestor,
                             DataSourceInteractor dataSourceInteractor,
                             AdvancedControlView view,
                             SViewFactory viewFactory) {
        super(control,
                itemReference,
                dataProvider,
                dataLoader,
                requestor,
                dataSourceInteractor,
                view,
                viewFactory);
        // Both calendars start from the same instant; only targetMonth is later changed by
        // onMonthChanged, while calendarOnOpen stays the reference for the offset.
        Calendar calendar = control.getSelectedTimeCalendar();
        this.calendarOnOpen = CalendarHelper.getCalendar(calendar.getTimeInMillis());
        this.numberOfMonthsOnOpen = getNumberOfMonths(calendarOnOpen);
        this.targetMonth = CalendarHelper.getCalendar(calendar.getTimeInMillis());
    }

    /**
     * Rewrites the query's where items so the month bounds are ANDed with the existing conditions.
     * For parent items [A, B] the steps give [L, A, B, R], then [L, L, A, B, R], then [L, L, A, B,
     * R, S, T, R]. Here S and T are the control's start and stop conditions for the month's first
     * and last second, and L and R are brackets.
     */
    private static void addMonthSelectionClouse(SelectDataQuery query,
                                                Calendar month,
                                                CalendarButton calendar) {
        List<WhereItem> items = Arrays.asList(
                EventItemTransformer.getStartWhereItem(calendar,
                        DateTimeUtils.getFirstSecondOfMonth(month)),
                EventItemTransformer.getStopWhereItem(calendar,
                        DateTimeUtils.getLastSecondOfMonth(month))
        );

        List<WhereItem> list = query.getParentWhereItems();
        // With no parent conditions there is no inner bracket, and the result is just [L, S, T,
        // R].
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        } else {
            list.add(0, SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET,
                    "AND"));
            list.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET,
                    "AND"));
        }
        list.add(0, SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET,
                "AND"));
        list.addAll(items);
        list.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET,
                "AND"));
        query.setWhereItems(list);
    }

    private DatasourceItem findItem(EventItem event) {
        return EventItemTransformer.findItem(event, getDataProvider());
    }

    /**
     * Counts months as year * 12 + the zero-based month, so months in different years compare on
     * one scale; for example, year 10 with month index 2 gives 122.
     */
    public static int getNumberOfMonths(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    /**
     * Used after both a successful add and a successful update, so the calendar view shows the
     * created or changed event.
     */
    private void onEventItemAdded(EventItem item) {
        ((SCalendarView) getView()).onItemCreatedUpdated(item);
    }

    /**
     * Converts the event's start and end to UTC strings in the datetime format and maps them, with
     * the title and optional description, to the control's field ids. It then sends an add query
     * on the io scheduler. The result arrives on the main thread. On success the server's primary
     * key string is parsed to an int and stored as the event id before the view is told.
     */
    public void addItem(EventItem item) {
        CalendarButton calendar = (CalendarButton) getControl();

        String dateTimeStart = DateTimeUtils.formatLocalDateTimeToUTC("datetime",
                item.getStartTime().getTime());
        String dateTimeEnd = DateTimeUtils.formatLocalDateTimeToUTC("datetime",
                item.getEndTime().getTime());

        HashMap<String, String> values = new HashMap<>();
        values.put(calendar.getEventTitleFieldId(), item.getTitle());
        // The description field is optional on the control; when it has no field id, the
        // description is not sent.
        if (calendar.getEventDescFieldId() != null) {
            values.put(calendar.getEventDescFieldId(), item.getDescription());
        }
        values.put(calendar.getEventStartFieldId(), dateTimeStart);
        values.put(calendar.getEventEndFieldId(), dateTimeEnd);
        AddDataQuery query = AddDataQuery.create(calendar.getDataSourceId(), values);
        dataSourceInteractor.addItem(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The view can be detached while the request runs; in that case the result is
                    // dropped.
                    if (view == null) return;
                    DataSourceAddResult result = (DataSourceAddResult) o;
                    if (!result.isSuccess()) {
                        view.showToast("Add item failed");
                    } else {
                        // The id must be set before the view is given the item, so later updates
                        // and deletes can find the row by it.
                        item.setId(Integer.parseInt(result.getNorranexPrimaryKey()));
                        onEventItemAdded(item);
                    }
                }, throwable -> { if (view != null) view.showToast("Add item failed"); });
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        // The month bracket and the page size are applied on top of the base query each time a
        // query is built, so they follow the current targetMonth.
        SelectDataQuery selectDataQuery = super.createSelectQuery();
        CalendarPresenter.addMonthSelectionClouse(selectDataQuery, targetMonth, (CalendarButton) getControl());
        selectDataQuery.setPageSize(500);
        return selectDataQuery;
    }

    /**
     * Finds the provider row whose primary key string equals the event id and deletes it by index
     * through the base class. Only the first match is deleted, and an unknown id deletes nothing.
     */
    public void deleteItem(EventItem eventItem) {

        DataSourceDataProvider provider = getDataProvider();
        for (int i = 0; i < provider.getCount(); i++) {
            DatasourceItem datasourceItem = provider.getItem(i);
            if (datasourceItem.getPrimaryKey().equals(Long.toString(eventItem.getId()))) {
                deleteItem(i);
                break;
            }
        }
    }

    public Calendar getCalendarOnOpen() {
        return calendarOnOpen;
    }

    /**
     * Example: opening in December of year 10 gives 131; moving to January of year 11 gives 132,
     * so the offset is 1, and it goes negative for earlier months.
     */
    public int getOffsetOfMonths() {
        return getNumberOfMonths(targetMonth) - numberOfMonthsOnOpen;
    }

    public Calendar getTargetMonth() {
        return targetMonth;
    }

    @Override
    protected void loadMore(DisposableSingleObserver observer) {
        // Cleared before the base load starts, so onMonthChanged waits until onItemsLoaded runs
        // again.
        isLoaded = false;
        super.loadMore(observer);

    }

    @Override
    public void onItemsLoaded(List items) {
        isLoaded = true;
        super.onItemsLoaded(items);
    }

    /**
     * @return true if changed
     */
    public boolean onMonthChanged(int monthOfYear, int year, boolean lastDayOfMonth) {

        if (!isLoaded) {
            return false;
        }
        // The same year and month means no reload, and the caller gets false.
        if (targetMonth.get(Calendar.YEAR) == year &&
                targetMonth.get(Calendar.MONTH) == monthOfYear) {
            return false;
        }

        // All three fields are set before anything reads the time, so setting the day to 1 keeps a
        // day such as 31 from rolling into the following month when the new month is shorter.
        targetMonth.set(Calendar.MONTH, monthOfYear);
        targetMonth.set(Calendar.YEAR, year);
        targetMonth.set(Calendar.DAY_OF_MONTH, 1);
        loadData();
        return true;
    }

    @Override
    public void selectAll(boolean isSelected) {
        super.selectAll(isSelected);
    }

    /**
     * Looks up the data source item behind the event and flips its checked state in the check
     * manager.
     */
    public void toggleSelect(EventItem item) {
        DatasourceItem datasourceItem = findItem(item);
        CheckManager checkManager = getCheckManager();
        checkManager.setItemChecked(datasourceItem, !checkManager.isItemChecked(datasourceItem));
    }

    /**
     * Builds the same field map as addItem, but sends an update query keyed by the event's id. On
     * success the view receives the event the same way it does after an add.
     */
    public void updateItem(EventItem item) {
        CalendarButton calendar = (CalendarButton) getControl();

        String dateTimeStart = DateTimeUtils.formatLocalDateTimeToUTC("datetime",
                item.getStartTime().getTime());
        String dateTimeEnd = DateTimeUtils.formatLocalDateTimeToUTC("datetime",
                item.getEndTime().getTime());

        HashMap<String, String> values = new HashMap<>();
        values.put(calendar.getEventTitleFieldId(), item.getTitle());
        if (calendar.getEventDescFieldId() != null) {
            values.put(calendar.getEventDescFieldId(), item.getDescription());
        }
        values.put(calendar.getEventStartFieldId(), dateTimeStart);
        values.put(calendar.getEventEndFieldId(), dateTimeEnd);
        UpdateDataQuery query = UpdateDataQuery.create(calendar.getDataSourceId(),
                String.valueOf(item.getId()), values);
        dataSourceInteractor.updateItem(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (view == null) return;
                    DataSourceUpdateResult result = (DataSourceUpdateResult) o;
                    if (!result.isSuccess()) {
                        view.showToast("Delete item failed");
                    } else {
                        onEventItemAdded(item);
                    }
                }, throwable -> { if (view != null) view.showToast("Add item failed"); });
    }

}
