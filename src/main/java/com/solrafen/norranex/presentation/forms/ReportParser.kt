/*
 * Turns a JSON array of saved field entries into a map from control id to SValue, using the form
 * Config to find the Control behind each entry. parseResponse parses the raw string and hands the
 * array to parse. parse looks up each entry's control and passes it to getSValues, which picks one
 * builder method by the control's runtime type. Table inputs call parse again for each row, so
 * rows become nested SFormValue objects. Nothing is kept between calls: each method works only on
 * its arguments and the Config it is given.
 */
package com.solrafen.norranex.presentation.forms

import com.google.common.base.Splitter
import com.google.common.collect.Sets
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrafen.norranex.config.Config
import com.solrafen.norranex.config.controls.AbstractTableInput
import com.solrafen.norranex.config.controls.AudioInput
import com.solrafen.norranex.config.controls.BooleanInput
import com.solrafen.norranex.config.controls.CalculatedField
import com.solrafen.norranex.config.controls.CodeInput
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.DataType
import com.solrafen.norranex.config.controls.DatetimeInput
import com.solrafen.norranex.config.controls.DocumentUploadInput
import com.solrafen.norranex.config.controls.DrawingInput
import com.solrafen.norranex.config.controls.Image
import com.solrafen.norranex.config.controls.LocationInput
import com.solrafen.norranex.config.controls.MultipleChoiceList
import com.solrafen.norranex.config.controls.MultiplePhotoInput
import com.solrafen.norranex.config.controls.PhotoInput
import com.solrafen.norranex.config.controls.RadioGroup
import com.solrafen.norranex.config.controls.RadioInput
import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.config.controls.VideoInput
import com.solrafen.norranex.config.values.SAudioValue
import com.solrafen.norranex.config.values.SBooleanValue
import com.solrafen.norranex.config.values.SCalendarValue
import com.solrafen.norranex.config.values.SCodeValue
import com.solrafen.norranex.config.values.SDataSetValue
import com.solrafen.norranex.config.values.SDocumentValue
import com.solrafen.norranex.config.values.SFormValue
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
import com.solrafen.norranex.config.values.SValueFactory
import com.solrafen.norranex.config.values.SVideoValue
import com.solrafen.norranex.config.values.mapper.BooleanValueMapper
import com.solrafen.norranex.config.values.mapper.NumericValueMapper
import com.solrafen.norranex.config.values.mapper.SValueAdapter
import com.solrafen.norranex.utils.DateTimeUtils

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

/**
 * Has no fields, so one instance can be reused for any number of reports and configs.
 */
public class ReportParser {

    /**
     * Returns an SCalendarValue whose format is set from the control's DataType and which starts
     * marked empty. The pattern used for parsing comes from
     * DateTimeUtils.convertDateTypeToDataFieldType. Only a non-null, non-empty string is parsed,
     * and a ParseException is logged rather than thrown, so a bad date yields an empty value
     * instead of failing the whole report.
     */
    private fun createSValueForAllDateTimeField(fieldJson: JsonObject, type: DataType): SValue {
        var valueStr: String? = null
        // JsonElement.getAsString throws on JsonNull, so a JSON null is checked first and leaves
        // valueStr null.
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }

        val dateTimeFormat: String? = DateTimeUtils
                .convertDateTypeToDataFieldType(type)
        val dateTimeSVal = SCalendarValue()
        dateTimeSVal.setFormat(type)
        dateTimeSVal.setEmpty(true)
        if (valueStr != null && valueStr.length > 0) {
            try {
                val date = DateTimeUtils
                        .convertStringToDate(valueStr, dateTimeFormat)
                val calendar = Calendar.getInstance()
                calendar.setTime(date)
                dateTimeSVal.setCalendar(calendar)
                // The value is marked non-empty only after the calendar is set, so a failed parse
                // leaves the value empty.
                dateTimeSVal.setEmpty(false)
            } catch (e: ParseException) {
                Timber.e(e)
            }
        }
        return dateTimeSVal
    }

    /**
     * Stores the path as given, which may be null; no empty flag is set here.
     */
    private fun createSValueForAudioField(fieldJson: JsonObject): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val audioSVal = SAudioValue()
        audioSVal.setPath(valueStr)
        return audioSVal
    }

    /**
     * BooleanValueMapper first fills the value from the raw string. The yes and no labels are then
     * copied from the control, and the checked state is worked out again from the raw string.
     */
    private fun createSValueForBooleanField(fieldJson: JsonObject, field: BooleanInput): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val booleanSVal = SBooleanValue()
        BooleanValueMapper.fromString(booleanSVal, valueStr)
        booleanSVal.setNoValue(field.getNoValue())
        booleanSVal.setYesValue(field.getYesValue())
        // Replaces whatever checked state the mapper set. The comparison is exact and
        // case-sensitive: with a yes value of "Y", a stored "Y" is checked but a stored "y" is
        // not.
        booleanSVal.setChecked(field.getYesValue() == valueStr)
        return booleanSVal
    }

    /**
     * A NUMBER field type gives a numeric value and every other type gives text. Both start from
     * createEmpty and are filled only when a string is present, so a JSON null keeps the empty
     * value.
     */
    private fun createSValueForCalculatedField(fieldJson: JsonObject, field: CalculatedField): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val calculatedFieldSVal: SValue
        if (field.getFieldType() === DataType.NUMBER) {
            val numericSVal = SNumericValue.createEmpty()
            calculatedFieldSVal = numericSVal
            if (null != valueStr) {
                NumericValueMapper.fromString(numericSVal, valueStr)
            }
        } else {
            val textSVal = STextValue.createEmpty()
            calculatedFieldSVal = textSVal
            if (null != valueStr) {
                textSVal.setTextValue(valueStr)
            }
        }
        return calculatedFieldSVal
    }

    /**
     * "value" is read as a JSON object, and codeData alone decides whether the value is empty. The
     * image path is stored only alongside data, so a codeImage without codeData is dropped.
     */
    private fun createSValueForCodeField(fieldJson: JsonObject): SValue {
        val valueObj: JsonObject = fieldJson.get("value").getAsJsonObject()
        var imagePath: String? = null
        var data: String? = null
        if (valueObj.has("codeImage") && !valueObj.get("codeImage").isJsonNull()) {
            imagePath = valueObj.get("codeImage").getAsString()
        }
        if (valueObj.has("codeData") && !valueObj.get("codeData").isJsonNull()) {
            data = valueObj.get("codeData").getAsString()
        }
        val codeSVal = SCodeValue()
        val empty = data == null || data.length == 0
        codeSVal.setEmpty(empty)
        if (!empty) {
            // Here empty is false, which means data is non-null, but the compiler cannot see this
            // through the boolean, hence the !!.
            codeSVal.setTextValue(data!!)
            codeSVal.setPath(imagePath)
        }
        return codeSVal
    }

    /**
     * Used for any control type that getSValues does not match. A JSON null gives an STextValue
     * with no text set.
     */
    private fun createSValueForDefault(fieldJson: JsonObject): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val textSVal = STextValue()
        if (valueStr != null) {
            textSVal.setTextValue(valueStr)
        }
        return textSVal
    }

    /**
     * StringUtils.isNotBlank treats null, "" and whitespace-only text as blank. A stored "   "
     * therefore gives an empty document value with no preview path.
     */
    private fun createSValueForDocumentInput(fieldJson: JsonObject): SValue {
        var path: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            path = fieldJson.get("value").getAsString()
        }
        val documentSValue = SDocumentValue()
        val notBlank: Boolean = StringUtils.isNotBlank(path)
        documentSValue.setEmpty(!notBlank)
        if (notBlank) {
            documentSValue.setPreviewPath(path)
        }
        return documentSValue
    }

    /**
     * Shared by photo, drawing and image controls. The path is stored as given, possibly null.
     */
    private fun createSValueForImageField(fieldJson: JsonObject): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val imageSVal = SImageValue()
        imageSVal.setPath(valueStr)
        return imageSVal
    }

    /**
     * Each of the four members is optional. A parse error in either coordinate is caught and
     * logged, and the partly filled value is still returned. For example, a bad longitude leaves
     * the latitude, description and path unset.
     */
    private fun createSValueForLocationField(fieldJson: JsonObject): SValue? {
        val locationJson: JsonObject = fieldJson.get("value").getAsJsonObject()
        var address: String? = null
        var longitude: String? = null
        var latitude: String? = null
        var path: String? = null
        if (locationJson.has("address") && !locationJson.get("address").isJsonNull()) {
            address = locationJson.get("address").getAsString()
        }
        if (locationJson.has("longitude") && !locationJson.get("longitude").isJsonNull()) {
            longitude = locationJson.get("longitude").getAsString()
        }
        if (locationJson.has("latitude") && !locationJson.get("latitude").isJsonNull()) {
            latitude = locationJson.get("latitude").getAsString()
        }
        if (locationJson.has("mapImage") && !locationJson.get("mapImage").isJsonNull()) {
            path = locationJson.get("mapImage").getAsString()
        }
        var locationValue: SLocationValue? = null
        try {
            locationValue = SLocationValue()
            // The format uses US separators whatever the device locale, so "." is the decimal
            // separator. Parsing reads a leading number and ignores any trailing text; "-73.98"
            // gives -73.98.
            val numberFormat: NumberFormat = NumberFormat.getInstance(Locale.US)
            // parse throws ParseException when the text has no leading number, such as "abc", and
            // this is caught below.
            if (longitude != null) {
                locationValue.setLongitude(numberFormat.parse(longitude).toDouble())
            }
            if (latitude != null) {
                locationValue.setLatitude(numberFormat.parse(latitude).toDouble())
            }
            locationValue.setDescription(address)
            locationValue.setPath(path)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        return locationValue
    }

    /**
     * For MULTIPLE selection, the stored string is split on commas, trimmed, and empty pieces are
     * dropped: "a, b,,a" becomes {"a", "b"}, keeping first-seen order and dropping the repeat. Any
     * other selection type keeps the whole string as one item, commas included.
     */
    private fun createSValueForMultipleChoiceField(fieldJson: JsonObject, input: MultipleChoiceList): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val selectedValues: MutableSet<String?>
        if (valueStr != null) {
            if (MultipleChoiceList.SelectionType.MULTIPLE === input.getSelectionType()) {
                selectedValues = Sets.newLinkedHashSet(Splitter.on(',')
                        .trimResults()
                        .omitEmptyStrings()
                        .split(valueStr))
            } else {
                selectedValues = Sets.newLinkedHashSet()
                selectedValues.add(valueStr)
            }
        } else {
            selectedValues = Sets.newLinkedHashSet()
        }
        val multipleChoiceSVal = SListValue()
        multipleChoiceSVal.setData(selectedValues)
        // The data source items start as an empty set. Only the selected values are restored from
        // the report.
        multipleChoiceSVal.setDataSourceItems(LinkedHashSet())
        // The empty flag follows the parsed selection, so a string made only of commas or spaces
        // under MULTIPLE counts as empty.
        multipleChoiceSVal.setEmpty(selectedValues.isEmpty())
        return multipleChoiceSVal
    }

    /**
     * A missing or JSON null "value" gives an empty photo set. Otherwise, each array element must
     * be an object.
     */
    private fun createSValueForMultiplePhotoField(fieldJson: JsonObject): SValue {
        val photoItemSVal: SDataSetValue<SPhotoSetValue.PhotoItem> = SPhotoSetValue()
        val valueElement: JsonElement? = fieldJson.get("value")
        val jsonArray: JsonArray? = (if (valueElement != null && !valueElement.isJsonNull()) valueElement else null)?.getAsJsonArray()
        if (jsonArray != null) {
            for (element in jsonArray) {
                val photoItemObj: JsonObject = element.getAsJsonObject()
                val urlElement: JsonElement? = photoItemObj.get("url")
                var url: String? = null
                if (urlElement != null) {
                    val u: JsonElement? = if (!urlElement.isJsonNull()) urlElement else null
                    if (u != null) {
                        url = u.getAsString()
                    }
                }
                val thumbnailElement: JsonElement? = photoItemObj.get("thumbnail")
                var thumbnail: String? = null
                if (thumbnailElement != null) {
                    val thumb: JsonElement? = if (!thumbnailElement.isJsonNull()) thumbnailElement else null
                    if (thumb != null) {
                        thumbnail = thumb.getAsString()
                    }
                }
                // url and thumbnail each become null when they are absent or JSON null. The item
                // is still added even when both are null.
                photoItemSVal.addDataItem(SPhotoSetValue.PhotoItem(url, thumbnail))
            }
        }
        return photoItemSVal
    }

    /**
     * Rebuilds the whole group rather than storing a single choice. Every RadioInput in the config
     * whose group id equals this group's control id becomes one SRadioInputValue, in the control
     * map's iteration order. An entry is checked when its value equals the stored string, so a
     * null or unmatched string leaves the radios unchecked, and radios sharing one value are all
     * checked.
     */
    private fun createSValueForRadioGroupField(fieldJson: JsonObject, config: Config, input: RadioGroup): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val radioGroupSValue = SRadioGroupValue()
        val controlMap: MutableMap<String?, Control?> = config.getControlMap()
        for ((_, control) in controlMap) {
            if (control is RadioInput) {
                val radioInput = control as RadioInput
                if (radioInput.getGroupId() == input.getControlId()) {
                    val radioInputValue = SRadioInputValue()
                    radioInputValue.setControlId(radioInput.getControlId())
                    radioInputValue.setTextValue(radioInput.getValue())
                    if (valueStr == radioInput.getValue()) {
                        radioInputValue.setChecked(true)
                    }
                    radioGroupSValue.values.add(radioInputValue)
                }
            }
        }
        return radioGroupSValue
    }

    /**
     * Returns null when the entry has no "values" member, and parse then drops it. Each array
     * element is an object whose "row" holds field entries in the same shape as the top level.
     * These are parsed with the same config, and each row becomes one SFormValue.
     */
    private fun createSValueForTableField(fieldJson: JsonObject, config: Config, input: AbstractTableInput): SValue? {
        if (!fieldJson.has("values")) {
            return null
        }
        val jsonArray: JsonArray = fieldJson.get("values").getAsJsonArray()
        val tableInputSVal = STableInputValue(input.getControlId())
        // Only the first page's controls are used as the table's columns for filling gaps. With no
        // pages, rows keep just the values found in the JSON.
        val controls: List<Control>? = if (input.getPages() != null && input.getPages().get(0) != null) input.getPages().get(0).getControls() else null
        for (i in 0 until jsonArray.size()) {
            val row: JsonArray = jsonArray[i].getAsJsonObject().get("row").getAsJsonArray()
            val reportValues: HashMap<String, SValue> = parse(config, row)
            val form = SFormValue(input.getControlId())
            // The control ids were stamped on these values by parse, so adding them without their
            // keys still lets the form match them to columns.
            form.addControlValues(reportValues.values)
            if (controls != null) {
                // columns missing from the row get empty values
                for (control in controls) {
                    if (reportValues.containsKey(control.getControlId())) {
                        continue
                    }
                    // Adds a fresh value from SValueFactory, keyed by the column control.
                    form.addControlValue(SValueFactory.createNewSValue(control))
                }
            }
            tableInputSVal.add(form)
        }
        return tableInputSVal
    }

    /**
     * A NUMBER data type gives an SNumericValue and any other type gives an STextValue.
     * SValueAdapter then fills it from the string, which may be null.
     */
    private fun createSValueForTextField(fieldJson: JsonObject, input: TextInput): SValue {
        var valueStr: String? = null
        if (!fieldJson.get("value").isJsonNull()) {
            valueStr = fieldJson.get("value").getAsString()
        }
        val textSValue: SValue
        if (input.getDataType() === DataType.NUMBER) {
            textSValue = SNumericValue()
        } else {
            textSValue = STextValue()
        }
        SValueAdapter.fromString(textSValue, valueStr)
        return textSValue
    }

    private fun createSValueForVideoField(fieldJson: JsonObject): SValue {
        // "value" must be a JSON object here, and mediaUrl decides emptiness, as codeData does for
        // codes.
        val videoObj: JsonObject = fieldJson.get("value").getAsJsonObject()
        var mediaUrl: String? = null
        var thumbnailUrl: String? = null
        if (videoObj.has("mediaUrl") && !videoObj.get("mediaUrl").isJsonNull()) {
            mediaUrl = videoObj.get("mediaUrl").getAsString()
        }
        if (videoObj.has("thumbnailUrl") && !videoObj.get("thumbnailUrl").isJsonNull()) {
            thumbnailUrl = videoObj.get("thumbnailUrl").getAsString()
        }
        val videoSVal = SVideoValue()
        val empty = mediaUrl == null || mediaUrl.length == 0
        videoSVal.setEmpty(empty)
        if (!empty) {
            // The thumbnail is kept only with a media URL. A thumbnail alone is dropped.
            videoSVal.setPath(mediaUrl)
            videoSVal.setThumbnail(thumbnailUrl)
        }
        return videoSVal
    }

    /**
     * The branches are tested from top to bottom, so the first matching type wins and each smart
     * cast passes the control to its builder already typed. Anything unmatched is read as plain
     * text. Only the location and table builders can return null.
     */
    private fun getSValues(config: Config, control: Control, fieldJson: JsonObject): SValue? {
        var sValue: SValue? = null
        if (control is TextInput) {
            sValue = createSValueForTextField(fieldJson, control)
        } else if (control is BooleanInput) {
            sValue = createSValueForBooleanField(fieldJson, control)
        } else if (control is RadioGroup) {
            sValue = createSValueForRadioGroupField(fieldJson, config, control)
        } else if (control is PhotoInput || control is DrawingInput || control is Image) {
            sValue = createSValueForImageField(fieldJson)
        } else if (control is DatetimeInput) {
            // The control's format sets both the pattern used for parsing and the format stored on
            // the value.
            val type: DataType = control.getFormat()
            sValue = createSValueForAllDateTimeField(fieldJson, type)
        } else if (control is VideoInput) {
            sValue = createSValueForVideoField(fieldJson)
        } else if (control is AudioInput) {
            sValue = createSValueForAudioField(fieldJson)
        } else if (control is LocationInput) {
            sValue = createSValueForLocationField(fieldJson)
        } else if (control is CodeInput) {
            sValue = createSValueForCodeField(fieldJson)
        } else if (control is DocumentUploadInput) {
            sValue = createSValueForDocumentInput(fieldJson)
        } else if (control is MultipleChoiceList) {
            sValue = createSValueForMultipleChoiceField(fieldJson, control)
        } else if (control is MultiplePhotoInput) {
            sValue = createSValueForMultiplePhotoField(fieldJson)
        } else if (control is AbstractTableInput) {
            sValue = createSValueForTableField(fieldJson, config, control)
        } else if (control is CalculatedField) {
            sValue = createSValueForCalculatedField(fieldJson, control)
        } else {
            sValue = createSValueForDefault(fieldJson)
        }
        return sValue
    }

    /**
     * Each element must be a JSON object with a string "controlId". Entries with neither "value"
     * nor "values" are skipped, and so are entries whose id is unknown to the config or whose
     * builder returns null. If an id appears twice, the later entry replaces the earlier one. The
     * HashMap keeps no input order.
     */
    fun parse(config: Config, data: JsonArray): HashMap<String, SValue> {
        val result = HashMap<String, SValue>()
        for (i in 0 until data.size()) {
            val fieldJson: JsonObject = data[i].getAsJsonObject()
            if (!fieldJson.has("value") && !fieldJson.has("values")) {
                continue
            }
            val controlId: String = fieldJson.get("controlId").getAsString()
            val control: Control? = config.getControlById(controlId)
            if (control != null) {
                val sValue = getSValues(config, control, fieldJson)
                if (sValue != null) {
                    // Stamping the id makes each value carry its own key. This is what
                    // createSValueForTableField needs when it adds only the map's values to a row
                    // form.
                    sValue.setControlId(controlId)
                    result.put(controlId, sValue)
                }
            }
        }
        return result
    }

    fun parseResponse(config: Config, dataStr: String): HashMap<String, SValue> {
        // Malformed text makes Gson throw a JsonSyntaxException, and a top level that is not an
        // array makes getAsJsonArray throw IllegalStateException. Neither is caught here.
        val data: JsonArray = JsonParser().parse(dataStr).getAsJsonArray()
        return parse(config, data)
    }
}
