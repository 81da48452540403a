/*
 * Lists every stored alarm record in a multiple-choice list and writes each tap straight back to
 * the alarm database and the alarm scheduler. createView sets the id and then load reads all
 * records into alarms, whose order matches the adapter's rows, so a row position indexes alarms
 * directly. The view takes part in forms only through SView's id, enablement and visibility; value
 * and listener calls are ignored.
 */
package com.solrafen.norranex.ui.view.reminder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.database.orm.AlarmHelper;
import com.solrafen.norranex.config.database.orm.AlarmRecord;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.service.alarms.NorranexAlarmManager;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.utils.ViewUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The reminders set from the app's forms, each checked while it is on; a tap switches one on or
 * off (an alarm switched off is cancelled). It holds no value.
 */
public class SRemindersListView extends ListView implements SView, AdapterView.OnItemClickListener {

    private String controlId;
    /**
     * Same order as the adapter rows; onItemClick relies on this to map a tapped position to its
     * record.
     */
    private final List<AlarmRecord> alarms = new ArrayList<>();

    public SRemindersListView(Context context) {
        super(context);
        // Multiple choice lets the list keep each row's checked state, which shows whether that
        // alarm is active.
        setChoiceMode(CHOICE_MODE_MULTIPLE);
        setOnItemClickListener(this);
    }

    public static SRemindersListView createView(Context context, Control control) {
        SRemindersListView view = new SRemindersListView(context);
        view.setControlId(control.getControlId());
        view.load();
        return view;
    }

    private void load() {
        // A failed read leaves the list empty, since queryForAll throws before anything is added.
        alarms.clear();
        AlarmHelper helper = new AlarmHelper(getContext());
        try {
            alarms.addAll(helper.getDao(AlarmRecord.class).queryForAll());
        } catch (SQLException e) {
            Timber.e(e, "Reminders not read");
        } finally {
            helper.close();
        }
        List<String> titles = new ArrayList<>();
        for (AlarmRecord alarm : alarms) {
            String description = alarm.getDescription();
            // A record without a description shows only its name; otherwise the description goes
            // on a second line, so name Tank with description Every Monday shows as two lines.
            titles.add(description == null || description.isEmpty() ? alarm.getName() : alarm.getName() + "\n" + description);
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, titles));
        for (int i = 0; i < alarms.size(); i++) {
            setItemChecked(i, alarms.get(i).isActive());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmRecord alarm = alarms.get(position);
        // In multiple-choice mode ListView flips the row's checked state before calling this
        // listener, so isItemChecked already holds the new state.
        alarm.setActive(isItemChecked(position));
        AlarmHelper helper = new AlarmHelper(getContext());
        try {
            helper.updateAlarm(alarm);
            NorranexAlarmManager.updateAlarm(getContext(), alarm);
        } catch (SQLException e) {
            Timber.e(e, "Reminder not saved");
            // On a failed save both the row and the record are turned back to their state before
            // the tap, so the list keeps matching what is stored.
            setItemChecked(position, !alarm.isActive());
            alarm.setActive(!alarm.isActive());
        } finally {
            helper.close();
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public void setValue(SValue value) {
        // A reminder list has no value.
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        // Switching reminders changes no value.
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
