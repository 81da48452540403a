/*
 * Shows a tappable date, time or date-and-time field and stores the picked moment as an
 * SCalendarValue. A click in onClick reads dataType and the current value, opens a date or time
 * dialog at that moment, and addButtonsToDialog attaches Done, Cancel and Clear buttons to it.
 * Done and Clear both go through setInnerValue, which builds a new value, refreshes the widget
 * through setValue and then notifies sViewListener. setValue has to run once before any click,
 * because onClick and the Done handler dereference value with !!.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.norranex.forms.R
import com.solrafen.norranex.config.controls.DataType
import com.solrafen.norranex.config.controls.DatetimeInput
import com.solrafen.norranex.config.values.SCalendarValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.SimpleFieldWidget
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.DateSetListener
import com.solrafen.norranex.ui.view.TimePickerDialogNorranex
import com.solrafen.norranex.ui.view.TimeSetListener
import com.solrafen.norranex.utils.DateTimeUtils
import com.solrafen.norranex.utils.Utils
import java.util.Calendar

internal class DateTimeController(
    context: Context,
    input: DatetimeInput,
    theme: GcTheme,
    label: String
) : ViewController, View.OnClickListener, GObservable {

    private val fieldWidget: SimpleFieldWidget
    private val container: GViewContainer
    private val controlId: String
    private val validation: CompoundValidation
    private var dataType: DataType
    private var value: SCalendarValue? = null
    private var sViewListener: SViewListener? = null

    private fun addButtonsToDialog(dialog: AlertDialog) {
        // The date dialog is built with a null date-set listener, so this Done handler is the only
        // place where the picked date is read.
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            Utils.getLocalString("doneButton", "Done"),
            DialogInterface.OnClickListener { di, _ ->
                val date = when (dataType) {
                    // Both types take two steps: the date is picked here, then a second dialog
                    // picks the time before anything is stored.
                    DataType.FULL_TIME,
                    DataType.DATETIME -> {
                        val view = (di as DatePickerDialog).datePicker
                        val newZoneDate = DateSetListener.createDate(
                            view.year,
                            view.month,
                            view.dayOfMonth
                        )

                        // The time dialog starts at the stored hour and minute, or at now when
                        // the value is empty. onClick has already made sure value is non-null.
                        val startCal = value!!.calendar ?: Calendar.getInstance()
                        val hour = startCal.get(Calendar.HOUR_OF_DAY)
                        val min = startCal.get(Calendar.MINUTE)

                        // The final false asks the standard TimePickerDialog for a 12-hour view.
                        // Its callback completes the date built above and stores it.
                        TimePickerDialog(
                            view.context,
                            { timeView, _, _ ->
                                newZoneDate.set(Calendar.HOUR_OF_DAY, timeView.currentHour)
                                newZoneDate.set(Calendar.MINUTE, timeView.currentMinute)
                                // Seconds are zeroed so the stored moment carries only the picked
                                // hour and minute.
                                newZoneDate.set(Calendar.SECOND, 0)

                                setInnerValue(newZoneDate)
                            },
                            hour,
                            min,
                            false
                        ).show()
                        // Returning here skips the setInnerValue below, so a date without a time
                        // is never stored; the value changes only when the time dialog reports a
                        // time.
                        return@OnClickListener
                    }
                    // Only year, month and day are taken from the picker, and the built date is
                    // stored directly.
                    DataType.DATE -> {
                        val view = (di as DatePickerDialog).datePicker
                        DateSetListener.createDate(
                            view.year,
                            view.month,
                            view.dayOfMonth
                        )
                    }
                    DataType.TIME -> {
                        // onClick builds a TimePickerDialogNorranex only for TIME, so this cast
                        // matches the dialog that was shown.
                        val picker = (di as TimePickerDialogNorranex).timePicker
                        TimeSetListener.createTime(picker.currentHour, picker.currentMinute)
                    }
                    else -> return@OnClickListener
                }
                // A null date never gets here, because unhandled types return early; clearing goes
                // through clear instead.
                setInnerValue(date)
            })

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            Utils.getLocalString("cancelButton", "Cancel")
        ) { di, _ -> di.dismiss() }

        dialog.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            Utils.getLocalString("clearButton", "Clear")
        ) { di, _ ->
            clear()
            di.dismiss()
        }
    }

    private fun clear() {
        setInnerValue(null)
    }

    /**
     * Starts from value.clone(controlId) when that yields an SCalendarValue, otherwise from a new
     * SCalendarValue for this control, and replaces only its calendar. The UI is refreshed before
     * the listener sees the new value.
     */
    private fun setInnerValue(cal: Calendar?) {
        val newValue = (value?.clone(controlId) as? SCalendarValue ?: SCalendarValue(controlId)).apply {
            calendar = cal
        }
        setValue(newValue)
        sViewListener?.onValueChanged(newValue)
    }

    override fun getControlId() = controlId

    override fun getView() = container as? View

    /**
     * setValue must have run before a click, or value!! throws. For an empty value the pickers
     * open at the current time, and the value itself stays empty.
     */
    override fun onClick(v: View) {
        // Example: for an empty value at 14:05 today, the pickers open at today and 14:05.
        val cal = value!!.calendar ?: Calendar.getInstance()

        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)

        val context = v.context
        // FULL_TIME, DATE and DATETIME all open a date picker first, and TIME opens the time
        // picker. Any other type yields null, so the click does nothing.
        val dialogToShow = when (dataType) {
            DataType.FULL_TIME, DataType.DATE -> DatePickerDialog(
                context,
                null,
                year,
                month,
                day
            )
            DataType.TIME -> TimePickerDialogNorranex(context, hour, minute, false)
            DataType.DATETIME -> DatePickerDialog(
                context,
                null,
                year,
                month,
                day
            )
            else -> null
        }
        dialogToShow?.apply {
            // The buttons are replaced before show(), so the dialog opens with Done, Cancel and
            // Clear.
            setCancelable(true)
            addButtonsToDialog(this)
            show()
        }
    }

    override fun onDestroy() {
    }

    override fun setSViewListener(listener: SViewListener) {
        sViewListener = listener
    }

    override fun setValue(sValue: SValue) {
        value = sValue as SCalendarValue
        // An empty value shows an empty summary, which lets the placeholder hint appear. Otherwise
        // the calendar is formatted with the value's own format.
        fieldWidget.summaryView.text = with(sValue) {
            if (isEmpty) {
                ""
            } else {
                DateTimeUtils.convertDateToLocalString(calendar.time, format)
            }
        }

        setEnabling(container as ViewGroup, sValue.isEnabled)

        // The required marker is shown exactly when the compound validation does not return OK.
        with(validation.validate(value) == ValidationResult.OK) {
            fieldWidget.contentView.setRequired(!this)
        }
    }

    init {
        val fieldView = SimpleFieldWidget(context).apply {
            setTheme(theme)
            iconView.setImageResource(R.drawable.ic_date_range_black_24dp)
            contentView.setOnClickListener(this@DateTimeController)
            summaryView.hint = input.placeHolder
        }
        this.fieldWidget = fieldView

        // This is a starting value only; input.format replaces it at the end of init.
        this.dataType = DataType.DATE

        validation = CompoundValidation().apply {
            if (input.isRequired) {
                add(ValidationsFactory.empty())
            }
        }

        val containerView = BaseViewContainer(fieldView.contentView)
        this.container = if (theme.isVerticalContainer()) {
            VerticalContainer(context, theme, containerView)
        } else {
            HorizontalContainer(context, theme, containerView)
        }

        // Example: an empty label with the placeholder "Pick a day" uses "Pick a day" as the
        // label; when both are empty, the label is "".
        val localLabel = when {
            label.isNotEmpty() -> label
            input.placeHolder.isNotEmpty() -> input.placeHolder
            else -> ""
        }
        container.setLabel(localLabel)

        this.controlId = input.controlId
        this.dataType = input.format
    }
}
