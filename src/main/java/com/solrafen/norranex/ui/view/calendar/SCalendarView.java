/*
 * Shows the presenter's datasource items as calendar events: a month pager sits on top, with
 * either an agenda view or a one-day view below it. Items flow from the presenter's data provider
 * through a DataSourceEventListAdapter and an EventItemTransformer into one EventListAdapter,
 * which the agenda and day adapters share. The pager's per-month event counts come from that same
 * adapter. Taps either open the detail view or toggle selection, depending on the toolbar mode.
 * Editing goes through built-in dialogs or the control's custom forms, and the presenter applies
 * the changes. getToolbarLayout must run before initAdapter, because initAdapter reads the views,
 * colors and pager set up there.
 */
package com.solrafen.norranex.ui.view.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.calendar.AddEventDialog;
import com.solrafen.norranex.calendar.AgendaAdapter;
import com.solrafen.norranex.calendar.CalendarEvents;
import com.solrafen.norranex.calendar.CalendarHelper;
import com.solrafen.norranex.calendar.CalendarListeners;
import com.solrafen.norranex.calendar.CellView;
import com.solrafen.norranex.calendar.CellViewAdapter;
import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.norranex.calendar.CellViewAdapterItem.NoEventItem;
import com.solrafen.norranex.calendar.DayAdapter;
import com.solrafen.norranex.calendar.DayView;
import com.solrafen.norranex.calendar.EventListAdapter;
import com.solrafen.norranex.calendar.EventTimeTitleHelper;
import com.solrafen.norranex.calendar.InfinitePagerAdapter;
import com.solrafen.norranex.calendar.MonthDayView;
import com.solrafen.norranex.calendar.SelectActionDialog;
import com.solrafen.norranex.config.controls.CalendarButton;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.ui.CustomMenuItem;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.WantToAppMenu;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.norranex.ui.view.advanced.list.view.CellViewAdapter.EditPermissions;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.norranex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SCalendarView extends SAdvancedListView implements WantToAppMenu,
        CalendarListeners.OnMonthChangeListener, CalendarListeners.OnDateSelectListener {

    /**
     * Points at whichever of agendaView or dayView is active; it and cellViewAdapter are only set
     * by setViewType, which first runs at the end of initAdapter, so every notify call here needs
     * initAdapter to have run.
     */
    private CellView cellView;
    private CellViewAdapter cellViewAdapter;
    private AgendaAdapter agendaAdapter;
    private DayAdapter dayAdapter;
    private EventListAdapter eventListAdapter;
    private CustomAgendaView agendaView;
    private DayView dayView;
    private CalendarViewPager viewPager;
    private MonthPagerAdapter monthPagerAdapter;

    /**
     * Shared by the month pager adapter, which fires it on day taps, and this view, which receives
     * it as onEvent(View, Calendar) once initCalendarLayout registers the listener.
     */
    final CalendarEvents.OnDateSelectEvent dateSelectEvt = new CalendarEvents.OnDateSelectEvent();
    private SelectActionDialog selectActionDialog;
    private AddEventDialog addEventDialog;
    /**
     * The list background and the alternate background, filled in getToolbarLayout and handed to
     * both the agenda and day views in initAdapter.
     */
    int[] colors;

    public SCalendarView(Context context) {
        super(context);
    }

    /**
     * An empty slot arrives as a NoEventItem and becomes a blank EventItem with the same start and
     * end and id -1; id -1 marks an unsaved event throughout this class. Without add permission,
     * tapping an empty slot does nothing.
     */
    private CalendarListeners.OnItemChangeListener createOnItemChangeListener() {
        return new CalendarListeners.OnItemChangeListener() {
            @Override
            public void onEvent(View view, EventItem eventItem) {
                if (eventItem instanceof NoEventItem) {
                    if (!isUserHasAddPermission()) {
                        return;
                    }
                    eventItem = new EventItem("", "", eventItem.getStartTimeInMillis(), eventItem.getEndTimeInMillis());
                    eventItem.setId(-1L);
                }

                editEventItem(eventItem);
            }
        };
    }

    /**
     * Outside modes 1, 3 and 4, finds the datasource item whose primary key string equals the
     * event id (id 42 matches key "42") by a linear scan. If no key matches, nothing opens.
     */
    private CalendarListeners.OnItemClickListener createOnItemClickListener() {
        return new CalendarListeners.OnItemClickListener() {
            @Override
            public void onEvent(View view, EventItem event) {
                int mode = getToolbar().getMode();
                // modes 1, 3 and 4 allow selecting items instead of opening details
                boolean isSelectableMode = mode == 1 || mode == 4 || mode == 3;
                if (!isSelectableMode) {
                    String pk = String.valueOf(event.getId());
                    for (DatasourceItem item : getPresenter().getDataProvider().getItems()) {
                        if (item.getPrimaryKey().equals(pk)) {
                            getDetailView().show(
                                    item,
                                    getAdvancedControl().getDetailViewControlId()
                            );
                            break;
                        }
                    }
                } else if (!(event instanceof NoEventItem)) {
                    // In selectable modes empty slots are ignored, and a real event's selection
                    // flips and is redrawn through the active cellView.
                    getPresenter().toggleSelect(event);
                    cellView.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Built once and reused for every edit; onEditSelected swaps in a fresh save/delete listener
     * each time before showing it.
     */
    private AddEventDialog getAddEventDialog() {
        if (addEventDialog == null) {
            AddEventDialog.Builder builder = new AddEventDialog.Builder(getContext())
                    .setOkText(Utils.getLocalString("okButton", "Ok"))
                    .setCancelText(Utils.getLocalString("cancelButton", "Cancel"));
            addEventDialog = builder.create();
        }
        return addEventDialog;
    }

    private SelectActionDialog getSelectActionDialog() {
        // The delete and edit availability flags are read from the presenter only when the dialog
        // is first built; the per-event visibility is set anew in showSelectActionDialog.
        if (selectActionDialog == null) {
            final SelectActionDialog.Builder builder = new SelectActionDialog.Builder(getContext())
                    .setEditText(Utils.getLocalString("editButton"))
                    .setDeleteText(Utils.getLocalString("deleteButton"))
                    .setDeleteAvailable(getPresenter().isUserHasDeletePermission())
                    .setEditAvailable(getPresenter().isUserHasUpdatePermission() || isUserHasAddPermission());
            selectActionDialog = builder.create();
        }
        return selectActionDialog;
    }

    @Override
    public CalendarButton getAdvancedControl() {
        // The cast requires this view's control to be a CalendarButton.
        return (CalendarButton) super.getAdvancedControl();
    }

    @Override
    protected CalendarPresenter getPresenter() {
        return (CalendarPresenter) super.getPresenter();
    }

    @Override
    protected View getToolbarLayout(LayoutInflater inflater) {
        // The colors are stored before the layout is built because initAdapter, which runs later,
        // passes them to both calendar views.
        colors = new int[]{NorranexApplication.getAppTheme().getListBackgroundColor(), NorranexApplication.getAppTheme().getListAltBackgroundColor()};
        View view = super.getToolbarLayout(inflater);
        ViewGroup toolbarLayout = (ViewGroup) view;
        // Inflated against the toolbar layout for its layout params but not attached, then added
        // explicitly on the next line.
        LinearLayout calendarLayout = (LinearLayout) inflater.inflate(R.layout.calendar_layout, toolbarLayout, false);
        toolbarLayout.addView(calendarLayout);

        initCalendarLayout(calendarLayout);
        return view;
    }

    private void initCalendarLayout(LinearLayout layout) {
        Calendar calendar = CalendarHelper.getCalendar(getAdvancedControl().getSelectedTimeCalendar().getTimeInMillis());

        // Pattern "LLLL yyyy" gives the standalone month name and the four-digit year in the
        // device locale.
        monthPagerAdapter = new MonthPagerAdapter(calendar, new SimpleDateFormat("LLLL yyyy", Locale.getDefault()));
        monthPagerAdapter.setOnDateSelectEvent(dateSelectEvt);
        viewPager = layout.findViewById(R.id.viewPager);
        viewPager.setAdapter(new InfinitePagerAdapter(monthPagerAdapter));

        CalendarListeners.OnItemClickListener itemClickListener = createOnItemClickListener();
        CalendarListeners.OnItemChangeListener itemChangeListener = createOnItemChangeListener();

        agendaView = layout.findViewById(R.id.agenda_view);
        agendaView.setListener(new CustomAgendaView.OnDayChangeListener() {
            @Override
            public void onSelectedDayChange(Calendar day, boolean force) {
                // Only when the presenter accepts the month change does the pager move: page =
                // count / 2 + offset, so with 1000 pages and offset -2 it goes to page 498.
                if (onMonthChanged(day, force)) {
                    int page = viewPager.getAdapter().getCount() / 2 + getPresenter().getOffsetOfMonths();
                    viewPager.setCurrentItem(page);
                }
            }
        });
        agendaView.setEventClickListener(itemClickListener);
        agendaView.setEventChangeListener(itemChangeListener);

        dayView = layout.findViewById(R.id.day_view);
        dayView.setEventClickListener(itemClickListener);
        dayView.setEventChangeListener(itemChangeListener);

        // This view handles both pager swipes, through onEvent(int), and day taps, through
        // onEvent(View, Calendar).
        viewPager.setMonthChangeListener(this);
        dateSelectEvt.setOnDateSelectListener(this);
    }

    private boolean onMonthChanged(Calendar calendar, boolean force) {
        // Calendar.MONTH is zero-based, and the presenter receives it that way; its boolean result
        // says whether the month actually changed.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        return getPresenter().onMonthChanged(month, year, force);
    }

    /**
     * One eventListAdapter feeds both the agenda and day adapters, so both show the same events
     * and counts. setViewType runs last because it picks cellView, which the data callbacks below
     * use.
     */
    @Override
    public void initAdapter(CheckableDataProvider data, EditPermissions permissions, SViewFactory viewFactory) {
        super.initAdapter(data, permissions, viewFactory);

        eventListAdapter = new DataSourceEventListAdapter(
                getPresenter().getDataProvider(),
                new EventItemTransformer(getAdvancedControl()));

        EventTimeTitleHelper.Builder timeTitleHelperBuilder = new EventTimeTitleHelper.Builder()
                .setNoEvent(getAdvancedControl().getEmptyDataMessage());

        agendaAdapter = new AgendaAdapter(getContext(), timeTitleHelperBuilder.create());
        agendaAdapter.setEventListAdapter(eventListAdapter);

        // The agenda view takes the adapter through its CellViewAdapter type.
        agendaView.setAdapter((CellViewAdapter) agendaAdapter);
        agendaView.setColors(colors);

        dayAdapter = new DayAdapter(getContext());
        dayAdapter.setEventListAdapter(eventListAdapter);
        dayView.setAdapter(dayAdapter);
        dayView.setColors(colors);

        viewPager.requestLayout();

        setViewType();
    }

    @Override
    public void dataInvalidated() {
        super.dataInvalidated();
    }

    /**
     * After an add or update, every month the event spans is recounted, not just the target month.
     */
    public void onItemCreatedUpdated(EventItem eventItem) {
        cellView.notifyDataSetChanged();
        updateEventsCount(eventItem);
    }

    @Override
    public boolean isShowEdit() {
        // Always false; adding is instead offered through the plus item in getCustomMenuItem.
        return false;
    }

    @Override
    public boolean isShowAdd() {
        return false;
    }

    @Override
    public void onItemRemoved(int position) {
        cellView.notifyDataSetChanged();
        Calendar currentCalendar = getPresenter().getTargetMonth();
        int month = currentCalendar.get(Calendar.MONTH);
        int year = currentCalendar.get(Calendar.YEAR);
        setEventsCount(year, month);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        Calendar calendar = getPresenter().getTargetMonth();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        cellView.notifyDataSetChanged();
        monthPagerAdapter.setSelectedCalendar(calendar);
        setEventsCount(year, month);
    }

    @Override
    public void onEvent(int offset) {
        if (getPresenter().getOffsetOfMonths() == offset) {
            return;
        }

        Calendar calendar = CalendarHelper.getCalendar(getPresenter().getCalendarOnOpen().getTimeInMillis());
        calendar.add(Calendar.MONTH, offset);
        if (onMonthChanged(calendar, true)) {
            cellView.setSelectedDay(getPresenter().getTargetMonth().getTimeInMillis());
        }
    }

    @Override
    public void onEvent(View view, Calendar calendar) {
        if (calendar.equals(monthPagerAdapter.getSelectedCalendar())) {
            return;
        }

        Calendar selectCalendar = getAdvancedControl().getSelectedTimeCalendar();
        int dayOfMonth = ((MonthDayView) view).getDayNumber();
        selectCalendar.setTimeInMillis(calendar.getTimeInMillis());
        selectCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cellView.setSelectedDay(selectCalendar.getTimeInMillis());
    }

    private void updateEventsCount(EventItem eventItem) {
        // Walks month by month from the first of the start month until it reaches finish; the
        // do-while counts the start month even for a zero-length event. Start on day 20 of month M
        // and end on day 5 of M+2 gives M, M+1 and M+2, then stops because day 1 of M+3 is not
        // before finish.
        Calendar start = eventItem.getStartTime();
        Calendar finish = eventItem.getEndTime();

        // This mutates the calendar returned by getStartTime before it is reset to the start of
        // the day.
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar currentDate = CalendarHelper.setStartOfDay(start);
        do {
            setEventsCount(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
            currentDate.add(Calendar.MONTH, 1);
        } while (currentDate.before(finish));
    }

    private void setAgendaCellView() {
        // View type 1 means agenda, and type 2 means day view; both setters record the type on the
        // control.
        getAdvancedControl().setViewType(1);
        cellView = agendaView;
        cellViewAdapter = agendaAdapter;
        dayView.setVisibility(View.GONE);
        agendaView.setVisibility(View.VISIBLE);
        cellView.notifyDataSetChanged();
    }

    private void setDayCellView(int numberOfVisibleDays) {
        getAdvancedControl().setViewType(2);
        cellView = dayView;
        cellViewAdapter = dayAdapter;
        agendaView.setVisibility(View.GONE);
        dayView.setVisibility(View.VISIBLE);
        // setViewType always passes 1, so the day view shows a single day.
        dayView.setNumberOfVisibleDays(numberOfVisibleDays);
        cellView.notifyDataSetChanged();
    }

    private void setEventsCount(int year, int month) {
        // The count comes from the shared event adapter and is drawn on the pager cell for day 1
        // of that month (zero-based month).
        int count = eventListAdapter.getMonthEventsCount(year, month);
        monthPagerAdapter.setEventsCount(count, CalendarHelper.getCalendar(year, month, 1));
    }

    private void showSelectActionDialog(final EventItem eventItem) {
        SelectActionDialog dialog = getSelectActionDialog();
        // An unsaved event (id -1) cannot be deleted. It stays editable without update permission,
        // since saving it is an add.
        dialog.setDeleteVisible(eventItem.getId() != -1L);
        dialog.setEditVisible(getPresenter().isUserHasUpdatePermission() || eventItem.getId() == -1L);

        final CalendarListeners.OnEditEventListener listener = new CalendarListeners.OnEditEventListener() {
            @Override
            public void onSave(String title, String description, long start, long end) {
                eventItem.setTitle(title);
                eventItem.setDescription(description);
                eventItem.setStartTime(start);
                eventItem.setEndTime(end);
                if (eventItem.getId() == -1L) {
                    getPresenter().addItem(eventItem);
                } else {
                    getPresenter().updateItem(eventItem);
                }
            }

            @Override
            public void onDelete() {
               getPresenter().deleteItem(eventItem);
            }

            @Override
            public void onCancel(String title, String description, long start, long end) {
            }
        };

        dialog.addSelectActionEvent(new CalendarListeners.OnActionSelectListener() {

            @Override
            public void onEditSelected() {
                // A saved event whose control has a custom update form opens that form at the
                // event's position in the data provider. Every other case uses the built-in
                // dialog, prefilled with the event's fields.
                if (eventItem.getId()!=-1L&&getAdvancedControl().isCustomUpdateForm()){
                    getPresenter().editItem(EventItemTransformer.findPosition(eventItem, getPresenter().getDataProvider()));
                    return;
                }
                AddEventDialog editDialog = getAddEventDialog();
                editDialog.setOnEditListener(listener);
                editDialog.updateData(eventItem.getTitle(),
                        eventItem.getDescription(),
                        eventItem.getStartTimeInMillis(),
                        eventItem.getEndTimeInMillis(),
                        true);
                editDialog.show();
            }

            @Override
            public void onDeleteSelected() {
                // Deletion needs a second confirmation; only the positive button calls onDelete,
                // and both buttons close the alert.
                new AlertDialog.Builder(getContext())
                        .setMessage(Utils.getLocalString("deleteMultientryMessage", "Do you want to delete this record?"))
                        .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onDelete();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(Utils.getLocalString("noButton", "No"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();

            }
        });
        dialog.show();
    }

    public void editEventItem(EventItem item) {
        // An unsaved event with a custom add form opens that form through the no-argument addItem,
        // so the slot's times are not passed along.
        if (item.getId() == -1L && getAdvancedControl().isCustomAddForm()) {
            getPresenter().addItem();
        } else {
            showSelectActionDialog(item);
        }
    }

    public void addEventItem() {
        if (getAdvancedControl().isCustomAddForm()) {
            getPresenter().addItem();
        } else {
            // The new event starts at the selected time with seconds and milliseconds cleared, and
            // lasts 60 * 60 * 1000 = 3,600,000 ms, one hour.
            Calendar calendar = CalendarHelper.getCalendar(getAdvancedControl().getSelectedTimeCalendar().getTimeInMillis());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            EventItem eventItem = new EventItem("", "", calendar.getTimeInMillis(), calendar.getTimeInMillis() + (60 * 60 * 1000));
            eventItem.setId(-1L);
            editEventItem(eventItem);
        }
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        List<CustomMenuItem> items = new ArrayList<>();
        // The plus item appears only with add permission. The view-toggle item is always added,
        // and exceptions in either action are logged rather than thrown.
        if (isUserHasAddPermission()) {
            CustomMenuItem customMenuItem = new CustomMenuItem();
            customMenuItem.action = new Runnable() {
                @Override
                public void run() {
                    try {
                        addEventItem();
                    } catch (Exception e) {
                        Timber.e(e, "On add event menu");
                    }
                }
            };
            customMenuItem.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_plus, null);
            items.add(customMenuItem);
        }
        CustomMenuItem customMenuItem = new CustomMenuItem();
        customMenuItem.action = new Runnable() {
            @Override
            public void run() {
                try {
                    // Toggles 1 to 2, and any other value to 1, then rebuilds the active view.
                    if (getAdvancedControl().getViewType() == 1) {
                        getAdvancedControl().setViewType(2);
                    } else {
                        getAdvancedControl().setViewType(1);
                    }
                    setViewType();
                } catch (Exception e) {
                    Timber.e(e, "On add event menu");
                }
            }
        };

        customMenuItem.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_more_horiz_white_48dp, null);
        items.add(customMenuItem);
        return items;
    }


    private void setViewType() {
        // Any type other than 2, including an unset one, falls back to the agenda.
        if (getAdvancedControl().getViewType() != 2)
            setAgendaCellView();
        else
            setDayCellView(1);

        // Both the active view and the pager are then synced to the control's selected time.
        cellView.setSelectedDay(getAdvancedControl().getSelectedTimeCalendar().getTimeInMillis());
        monthPagerAdapter.setSelectedCalendar(getAdvancedControl().getSelectedTimeCalendar());
    }
}
