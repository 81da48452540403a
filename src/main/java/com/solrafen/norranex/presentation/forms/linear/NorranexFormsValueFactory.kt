/*
 * Builds the empty value object that holds a control's answer, picking the value class from the
 * controller's runtime type. Some branches seed the value from the control's definition: boolean
 * yes/no labels, the radio entries of a group, a date format, or QR mode. Every value that is
 * built is stamped with the controller's control id. Controllers that match no branch get null.
 */
package com.solrafen.norranex.presentation.forms.linear

import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.DataType
import com.solrafen.norranex.config.controls.DatetimeInput
import com.solrafen.norranex.config.controls.MultipleChoiceList
import com.solrafen.norranex.config.controls.RadioInput
import com.solrafen.norranex.config.values.SAudioValue
import com.solrafen.norranex.config.values.SBooleanValue
import com.solrafen.norranex.config.values.SCalendarValue
import com.solrafen.norranex.config.values.SCodeValue
import com.solrafen.norranex.config.values.SDocumentValue
import com.solrafen.norranex.config.values.SImageValue
import com.solrafen.norranex.config.values.SListValue
import com.solrafen.norranex.config.values.SLocationValue
import com.solrafen.norranex.config.values.SNumericValue
import com.solrafen.norranex.config.values.SPhotoSetValue
import com.solrafen.norranex.config.values.SRadioGroupValue
import com.solrafen.norranex.config.values.SRadioInputValue
import com.solrafen.norranex.config.values.STableInputValue
import com.solrafen.norranex.config.values.STextValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.config.values.SVideoValue
import com.solrafen.norranex.groupcontrol.controllers.CodeInputController
import com.solrafen.norranex.groupcontrol.controllers.CurrencyInputController
import com.solrafen.norranex.groupcontrol.controllers.DateTimeController
import com.solrafen.norranex.groupcontrol.controllers.DocumentInputController
import com.solrafen.norranex.groupcontrol.controllers.DrawController
import com.solrafen.norranex.groupcontrol.controllers.MapController
import com.solrafen.norranex.groupcontrol.controllers.MultiChoiceController
import com.solrafen.norranex.groupcontrol.controllers.MultiplePhotoController
import com.solrafen.norranex.groupcontrol.controllers.NumberInputController
import com.solrafen.norranex.groupcontrol.controllers.ParagraphController
import com.solrafen.norranex.groupcontrol.controllers.RadioGroupController
import com.solrafen.norranex.groupcontrol.controllers.TableController
import com.solrafen.norranex.groupcontrol.controllers.TextInputController
import com.solrafen.norranex.groupcontrol.controllers.VideoInputController
import com.solrafen.norranex.groupcontrol.controllers.audio.AudioInputController
import com.solrafen.norranex.groupcontrol.controllers.booleanInput.BooleanInputController
import com.solrafen.norranex.groupcontrol.controllers.calculated.CalculatedFieldController
import com.solrafen.norranex.groupcontrol.controllers.photo.PhotoController
import com.solrafen.norranex.groupcontrol.ui.ViewController

class NorranexFormsValueFactory {
    companion object {
        /**
         * Only calculated fields that are not date or time use this. NUMBER gives an empty numeric
         * value, and every other data type falls back to an empty text value.
         */
        private fun createEmpty(type: DataType): SValue {
            return when (type) {
                DataType.NUMBER -> SNumericValue.createEmpty()
                else -> STextValue.createEmpty()
            }
        }

        /**
         * A `when` with `is` branches takes the first match, so if one controller class extends
         * another, the earlier branch decides the value type. Number and currency controllers both
         * give SNumericValue, and draw and photo controllers both give SImageValue.
         */
        fun create(viewController: ViewController): SValue? {
            var result: SValue? = null
            when (viewController) {
                is BooleanInputController -> {
                    result = SBooleanValue()
                    // The field's yes and no values are copied onto the boolean value, so it
                    // carries the same labels as its control.
                    result.yesValue = viewController.field.yesValue
                    result.noValue = viewController.field.noValue
                }
                is TextInputController -> result = STextValue()
                is MultiChoiceController -> {
                    result = SListValue()
                    // Only lists fed by a data source get a LinkedHashSet, which keeps items in
                    // insertion order and drops duplicates. Other lists leave dataSourceItems as
                    // SListValue's default.
                    if (MultipleChoiceList.ChoiceListSource.DATA_SOURCE == viewController.input.choiceListSource) {
                        result.dataSourceItems = LinkedHashSet()
                    }
                }
                is ParagraphController -> result = STextValue()
                is RadioGroupController -> {
                    val radioGroupValue = SRadioGroupValue()
                    result = radioGroupValue
                    // Fields that are not RadioInput are skipped. For example, a group with three
                    // RadioInputs and one other field gives three SRadioInputValue entries, each
                    // with its control id, text and group id.
                    viewController.fields
                            .filter { it is RadioInput }
                            .map { it as RadioInput }
                            .forEach {
                                val radioValue = SRadioInputValue(it.controlId)
                                radioValue.textValue = it.value
                                radioValue.groupId = it.groupId
                                radioGroupValue.values.add(radioValue)
                            }
                }
                is TableController -> result = STableInputValue()
                is DateTimeController -> {
                    // The control is looked up by id in the global config. The cast accepts null,
                    // so a missing config or control leaves the format at its default. A control
                    // of another type makes the cast throw.
                    val datetimeInput: DatetimeInput? =
                            GlobalApplication.getInstance().appConfig
                                    ?.getControlById(viewController.getControlId()) as DatetimeInput?
                    val calendarInput = SCalendarValue()
                    result = calendarInput
                    if (datetimeInput != null) {
                        calendarInput.format = datetimeInput.format
                    }
                }
                is DrawController -> result = SImageValue()
                is MapController -> result = SLocationValue()
                is PhotoController -> result = SImageValue()
                is MultiplePhotoController -> result = SPhotoSetValue()
                is CodeInputController -> {
                    // Both branches create SCodeValue. Only the QR-code case sets isQrCode.
                    if (viewController.isQRCode) {
                        result = SCodeValue()
                        result.isQrCode = true
                    } else {
                        result = SCodeValue()
                    }
                }
                is AudioInputController -> result = SAudioValue()
                is VideoInputController -> result = SVideoValue()
                is DocumentInputController -> result = SDocumentValue()
                is CalculatedFieldController -> {
                    val type = viewController.control.fieldType
                    // TIME, DATE, DATETIME and FULL_TIME calculated fields get a calendar value
                    // whose format is the DataType itself. Any other type goes through
                    // createEmpty.
                    if (
                            DataType.TIME == type ||
                            DataType.DATE == type ||
                            DataType.DATETIME == type ||
                            DataType.FULL_TIME == type) {
                        result = SCalendarValue.createEmpty()
                        result.format = viewController.control.fieldType
                    } else {
                        result = createEmpty(type)
                    }
                }
                is NumberInputController -> result = SNumericValue()
                is CurrencyInputController -> result = SNumericValue()
                else -> {
                }
            }
            // This runs after the when, so every non-null value is tied to its control. For an
            // unmatched controller the safe call skips it and null is returned.
            result?.controlId = viewController.controlId
            return result
        }
    }
}
