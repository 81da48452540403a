/*
 * Builds the runtime value object (an SValue subtype) for each form control. The value is either
 * filled from a stored data-source record or built in its default state from the control's
 * settings. createControlValue picks a branch by the control's class and reads the record through
 * DsValueMapper or builds the value locally. Whenever that yields null, valueResolver falls back
 * to createNewSValue, which builds the default from the control and then applies its enabling and
 * viewing formulas. Table inputs call createControlValue again for every child row and column
 * control, and data-source choice lists can run a second select to attach matching records.
 * Failures in those selects are logged with Timber and not rethrown.
 */
package com.solrafen.norranex.config.values;

import android.location.Address;
import android.location.Location;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AbstractTableInput;
import com.solrafen.norranex.config.controls.AddressInput;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.AudioPlayer;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.ChoiceFromDBOptions;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.CountInput;
import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.controls.DrawingInput;
import com.solrafen.norranex.config.controls.ExpandedNorranexPage;
import com.solrafen.norranex.config.controls.FavoritesControl;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.Image;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.MapButton;
import com.solrafen.norranex.config.controls.MultiTabControl;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.controls.NearbyBusinessListControl;
import com.solrafen.norranex.config.controls.NearbyButton;
import com.solrafen.norranex.config.controls.NearbyItemControl;
import com.solrafen.norranex.config.controls.NearbyNoCategoriesButton;
import com.solrafen.norranex.config.controls.PDFButton;
import com.solrafen.norranex.config.controls.PDFViewerControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.PhotoInput;
import com.solrafen.norranex.config.controls.RSSReaderButton;
import com.solrafen.norranex.config.controls.RadioGroup;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.controls.ScannerDetailControl;
import com.solrafen.norranex.config.controls.SearchButton;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.SubscriptionButton;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.controls.VideoPlayer;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.config.values.mapper.NumericValueMapper;
import com.solrafen.norranex.interfaces.HasDefaultValue;
import com.solrafen.norranex.ui.view.DSFieldHelper;
import com.solrafen.norranex.utils.LocationUtils;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.view.TableUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds no state of its own; each method works only from its arguments, the data-source layer and
 * the GlobalApplication singleton.
 */
public class SValueFactory {

    /**
     * Reads a control's value from a record with autoFill false, so a FormInput is filled from the
     * record only when the control itself enables auto fill.
     */
    public static SValue createControlValue(Control control, DatasourceItem item) {
        return createControlValue(control, item, false);
    }

    /**
     * The branches are tried in order. A null record or one with no values gives the default
     * value. A MultiplePhotoInput is always read from the record. Any other control that is not a
     * FormInput goes through the type dispatch, and so does a FormInput when autoFill is true or
     * the control enables auto fill. A FormInput with both off gets the default. Example: a
     * TextInput with auto fill disabled, called with autoFill false, ignores the record and
     * returns the empty text or number value from createNewSValue.
     */
    public static SValue createControlValue(Control control, DatasourceItem item, boolean autoFill) {
        if (item == null || item.getValues().isEmpty()) {
            return createNewSValue(control);
        } else if (control instanceof MultiplePhotoInput) {
            // The field id is looked up against this record's data source id, so one control can
            // read different fields when its records come from different sources.
            String fieldIId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
            SValue tmp = DsValueMapper.getMultiplePhotoInputValue(control.getControlId(), fieldIId, item.getValues());
            // A null mapping becomes the control's default photo set, which includes any default
            // photos configured on the control.
            return valueResolver(tmp, control);
        } else if ((!(control instanceof FormInput) || autoFill || ((FormInput) control).isEnableAutoFill())) {
            // Stays null when no branch below matches or when a mapper finds nothing. The
            // valueResolver call at the end then substitutes the value from createNewSValue.
            SValue value = null;
            if (control instanceof TextInput ||
                    control instanceof BooleanInput ||
                    control instanceof DatetimeInput ||
                    control instanceof PhotoInput ||
                    control instanceof DrawingInput ||
                    control instanceof AudioInput ||
                    control instanceof RadioGroup) {
                // These simple inputs share one mapper, which reads the single field bound to the
                // control and is given the control itself rather than only its id.
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                value = DsValueMapper.getSimpleSValues(control, fieldId, item.getValues());
            } else if (control instanceof AddressInput) {
                // Address parts are read from raw values under fixed keys. An absent key leaves that
                // part null.
                value = new SAddressInputValue(control.getControlId());
                SAddressInputValue addressValue = (SAddressInputValue) value;
                SAddressInputValue.Address address = new SAddressInputValue.Address()
                        .setline1(item.getRawValues().get("AddressLine1"))
                        .setline2(item.getRawValues().get("AddressLine2"))
                        .setCity(item.getRawValues().get("AddressCity"))
                        .setState(item.getRawValues().get("AddressState"))
                        .setCountry(item.getRawValues().get("AddressCountry"))
                        .setZip(item.getRawValues().get("AddressZip"));
                addressValue.setAddress(address);
            } else if (control instanceof Image) {
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                value = DsValueMapper.getImageValue(control.getControlId(), fieldId, item.getValues());
            } else if (control instanceof CodeInput) {
                CodeInput codeControl = (CodeInput) control;
                // Code inputs pass the whole record, not just its values, along with separate
                // field ids for the code image and the code data.
                value = DsValueMapper.getCodeValue(control.getControlId(), codeControl.getCodeImageFieldId(), codeControl.getCodeDataFieldId(), item);
            } else if (control instanceof DocumentUploadInput) {
                DocumentUploadInput documentInput = (DocumentUploadInput) control;
                // Document uploads also take the whole record and read a URL field and an image
                // field named by the control.
                value = DsValueMapper.getDocumentUploadInputValue(control.getControlId(), documentInput.getUrlFieldId(), documentInput.getImageFieldId(), item);
            } else if (control instanceof AudioPlayer) {
                value = DsValueMapper.getAudioValue(control.getControlId(), ((AudioPlayer) control).getMediaFieldId(), item.getValues());
            } else if (control instanceof VideoPlayer) {
                VideoPlayer c = (VideoPlayer) control;
                value = DsValueMapper.getVideoValue(control.getControlId(), c.getMediaFieldId(), c.getThumbnailFieldId(), item.getValues());
            } else if (control instanceof VideoInput) {
                VideoInput c = (VideoInput) control;
                // VideoPlayer names its media field directly, while VideoInput resolves its field
                // id against the record's data source; both take the thumbnail field from the
                // control.
                value = DsValueMapper.getVideoValue(control.getControlId(), c.getFieldId().getId(item.getDataSourceId()), c.getThumbnailFieldId(), item.getValues());
            } else if (control instanceof ChartControl) {
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                value = DsValueMapper.getChartValue(control.getControlId(), fieldId, item.getValues());
            } else if (control instanceof LocationInput) {
                LocationInput locationInput = (LocationInput) control;
                // Location inputs read up to three fields from the record: coordinates, a map
                // image and an address, each named by the control.
                value = DsValueMapper.getLocationValue(control.getControlId(), locationInput.getFieldId(), locationInput.getMapImageFieldId(), locationInput.getAddressFieldId(), item);
            } else if (control instanceof AbstractTableInput) {
                try {
                    AbstractTableInput tableInput = (AbstractTableInput) control;
                    List<Control> tableControls = tableInput.getControls();
                    // Child rows are selected by a query built from the parent record and the
                    // table's own data source id. The select runs inline before this method
                    // returns.
                    SelectDataQuery query = DataSourceUtils.composeChildDataSourceSelectQuery(item, tableInput.getDataSourceId());
                    DataSourceSelectResult selectResult = DataSourceManager.getInstance().selectSync(query);
                    STableInputValue tableValue = new STableInputValue(tableInput.getControlId());
                    // rows collected before a failure are still returned
                    value = tableValue;
                    // One SFormValue is built per child row, in the order the select returns them.
                    for (DatasourceItem tableRow : selectResult.getItems()) {
                        // Rows flagged as deleted are skipped and never become table rows.
                        if (tableRow.isNorranexIsDeleted()) continue;
                        SFormValue tableItem = new SFormValue(tableInput.getControlId());
                        for (Control tableControl : tableControls) {
                            // Each cell goes back through createControlValue with the same
                            // autoFill flag, so nested tables recurse and cells with no mapped
                            // data still get defaults through valueResolver. A cell is dropped
                            // only when even the default is null.
                            SValue cellValue = createControlValue(tableControl, tableRow, autoFill);
                            if (cellValue != null) {
                                // The cell's control id is then set to the column control's id,
                                // whatever id the returned value carried.
                                cellValue.setControlId(tableControl.getControlId());
                                tableItem.addControlValue(cellValue);
                            }
                        }
                        // The row keeps its source record attached, alongside the cell values
                        // built from it.
                        tableItem.setDatasourceItem(tableRow);
                        tableValue.add(tableItem);
                    }
                    // Recalculation runs once, after every row has been added. It is skipped if
                    // the select or any row throws first.
                    TableUtils.fullRecalculateTableRows(tableValue, tableInput);
                } catch (Exception exception) {
                    Timber.e(exception);
                }
            } else if (control instanceof MultipleChoiceList) {
                MultipleChoiceList c = (MultipleChoiceList) control;
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                // A mapped result that is not an SListValue is passed on unchanged, without the
                // record lookup below.
                SValue tmp = DsValueMapper.getMultipleChoiceValue(c, fieldId, item.getValues());
                if (tmp instanceof SListValue) {
                    SListValue sListValue = (SListValue) tmp;
                    // The stored selections from getData double as lookup keys. With auto fill on,
                    // a DATA_SOURCE choice list and non-null DB options, the records whose field
                    // equals one of the selections are attached to the list value.
                    if ((c.isEnableAutoFill() || autoFill) && c.getChoiceListSource() == MultipleChoiceList.ChoiceListSource.DATA_SOURCE && c.getDbOptions() != null) {
                        loadChoiceDataFromDB(c.getDbOptions(), sListValue.getData(), sListValue);
                    }
                }
                value = tmp;
            } else if (control instanceof Label
                    || control instanceof AdvancedLabel) {
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                // Labels and advanced labels bound to a field show that field's text from the
                // record in place of their configured text.
                value = DsValueMapper.getTextValue(control.getControlId(), fieldId, item.getValues());
            } else if (control instanceof VideoButton) {
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                value = DsValueMapper.getTextValue(control.getControlId(), fieldId, item.getValues());
                if (value != null) {
                    // The stored field text is replaced by the id that VideoButton extracts from
                    // it. The value then holds an id, like the default built from the control's
                    // configured id.
                    STextValue tv = (STextValue) value;
                    String videoId = VideoButton.getVideoIdFromUrl(tv.getTextValue());
                    tv.setTextValue(videoId);
                }
            } else if (control instanceof PDFViewerControl) {
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                // PDF viewers reuse the web-view mapper with no HTML field, then flag the result
                // as a PDF viewer.
                value = DsValueMapper.getWebViewValue(control.getControlId(), fieldId, null, item.getValues());
                if (value != null) {
                    ((SWebViewValue) value).setPDFViewer(true);
                }
            } else if (control instanceof BrowserButton) {
                BrowserButton c = (BrowserButton) control;
                // The URL and HTML come from the record. The zip file, code source, index path and
                // new-tab flag are always copied from the control.
                value = DsValueMapper.getWebViewValue(control.getControlId(), c.getUrlFieldId(), c.getHtmlFieldId(), item.getValues());
                if (value != null) {
                    ((SWebViewValue) value).setZipFileUrl(c.getZipFileUrl());
                    ((SWebViewValue) value).setCodeSource(c.getCodeSource());
                    ((SWebViewValue) value).setIndexPath(c.getIndexPath());
                    ((SWebViewValue) value).setNewWebTab(c.isNewWebTab());
                }
            } else if (control instanceof MapButton) {
                MapButton c = (MapButton) control;
                // Map buttons read a list of locations from the record, using the control's
                // location field and pin field.
                value = DsValueMapper.getLocationListValue(control.getControlId(), c.getLocationFieldId(), c.getPinFieldId(), item.getValues());
            } else if (control instanceof PdfFormControl) {
                PdfFormControl c = (PdfFormControl) control;
                // The PDF form value keeps a reference to the whole source record, not only the
                // URL field.
                SPdfFormValue v = DsValueMapper.getPdfFormValue(control.getControlId(), c.getPdfUrlFieldId(), item.getValues());
                if (v != null) {
                    v.setDataSourceItem(item);
                }
                value = v;
            } else if (control instanceof UniversalForm) {
                UniversalForm form = (UniversalForm) control;
                SFormValue fv;
                // Only framed-view forms get a nested form value here. Any other UniversalForm
                // goes straight to createNewSValue.
                if (form.getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
                    fv = new SFormValue(control.getControlId());
                    // The framed form starts on a new empty record whose parent item is the
                    // current record.
                    fv.setDatasourceItem(DatasourceItem.createEmpty());
                    fv.getDatasourceItem().setParentItem(item);
                    FormAction a = form.getDataSourceAction();
                    if (a != null) {
                        // ADD maps to add mode and UPDATE to edit mode. Any other submission type,
                        // or no action at all, leaves the mode SFormValue was constructed with.
                        switch (a.getSubmissionType()) {
                            case ADD:
                                fv.setMode(SFormValue.MODE_ADD);
                                break;
                            case UPDATE:
                                fv.setMode(SFormValue.MODE_EDIT);
                                break;
                            default:
                                break;
                        }
                    }
                    value = fv;
                } else {
                    value = valueResolver(null, control);
                }
            } else if (control instanceof PDFButton) {
                PDFButton c = (PDFButton) control;
                String fieldId = DataSourceUtils.getDatasourceFieldIdForControl(control, item.getDataSourceId());
                SPdfButtonValue v = DsValueMapper.getPdfButtonValue(control.getControlId(), fieldId, item.getValues());
                // When the record has no PDF for this button, a value is built from the control's
                // own URL. In either case the title and both image URLs are then taken from the
                // control.
                if (v == null) {
                    v = new SPdfButtonValue(control.getControlId());
                    v.setPdfUrl(c.getUrl());
                }
                v.setPath(c.getImageUrl());
                v.setTextValue(c.getTitle());
                v.setNotLoadedImageUrl(c.getImageUrl());
                v.setLoadedImageUrl(c.getImageUrl2());
                value = v;
            } else if (control instanceof ScannerDetailControl) {
                // Scanner detail values come entirely from the control: QR content and camera
                // choice. The record is not read, and the actions are always shown.
                SScannerDetailValue sv = new SScannerDetailValue();
                sv.setControlId(control.getControlId());
                ScannerDetailControl sdc = (ScannerDetailControl) control;
                sv.setContent(sdc.getQrCodeContent());
                sv.setUseFrontCamera(sdc.isUseFrontCamera());
                sv.setNotShowActions(false);
                value = sv;
            } else if (control instanceof MultiTabControl && ControlType.FRAME.equals(control.getControlType())) {
                SContainerValue result = new SContainerValue(control.getControlId());
                List<NorranexPage> pages = control.getPages();
                if (pages != null) {
                    for (NorranexPage p : pages) {
                        if (p instanceof ExpandedNorranexPage) {
                            ExpandedNorranexPage ep = (ExpandedNorranexPage) p;
                            String pageId = ep.getPageId();
                            result.addPage(new SContainerValue.Page(pageId));
                        }
                    }
                }
                // The container's empty record gets the current record as its parent, which the
                // default container from createNewSValue does not.
                result.setDatasourceItem(DatasourceItem.createEmpty());
                result.getDatasourceItem().setParentItem(item);
                value = result;
            }
            return valueResolver(value, control);
        } else {
            return createNewSValue(control);
        }
    }

    /**
     * NUMBER gives an empty numeric value. Every other data type, null included, gives an empty
     * text value.
     */
    private static SValue createEmpty(DataType type) {
        if (type == DataType.NUMBER) {
            return SNumericValue.createEmpty();
        } else {
            return STextValue.createEmpty();
        }
    }

    /**
     * Builds a control's default value from its configuration alone. The first matching branch
     * wins, so a control that passes several instanceof tests takes the earliest. Returns null
     * when no branch matches; the formula and subscription steps at the end are then skipped as
     * well.
     */
    public static SValue createNewSValue(Control control) {
        SValue value = null;
        if (control instanceof TableSelectionControl) {
            TableSelectionControl tsc = (TableSelectionControl) control;
            STableSelectionValue tmp = new STableSelectionValue(tsc.getControlId());
            tmp.setFields(tsc.getFields());
            // The selection value is marked as having a condition exactly when the control's type
            // is INVISIBLE.
            tmp.setHasCondition(ControlType.INVISIBLE.equals(tsc.getControlType()));
            value = tmp;
        } else if (control instanceof CountInput) {
            CountInput c = (CountInput) control;
            SCountValue tmp = new SCountValue(control.getControlId());
            // Counters start at the configured minimum, converted to a decimal by
            // NumericValueMapper.
            tmp.setDecimalValue(NumericValueMapper.toValue(c.getMinValue()));
            value = tmp;
        } else if (control instanceof AddressInput) {
            value = new SAddressInputValue(control.getControlId());
        } else if (control instanceof CardInput) {
            value = new SCardInputValue(control.getControlId());
        } else if (control instanceof AbstractTableInput) {
            value = new STableInputValue(control.getControlId());
        } else if (control instanceof Image) {
            // An image's default path is the control's configured image URL.
            value = new SImageValue(control.getControlId());
            ((SImageValue) value).setPath(control.getImageUrl());
        } else if (control instanceof Label) {
            Label label = (Label) control;
            String text = label.getText();
            // Tags are replaced in a fixed order, each step working on the previous step's output:
            // purchase info, then user tags from the current user info, then device tags, then
            // subscription tags.
            text = PurchaseHelper.replacePurchasesInfo(text);
            text = UserLoginInfoUtils.replaceUserTags(text, GlobalApplication.getInstance().getUserInfo());
            text = Utils.replaceDeviceTags(text);
            text = Utils.replaceSubscriptionTags(text);
            STextValue tv = new STextValue(control.getControlId());
            tv.setTextValue(text);
            value = tv;
        } else if (control instanceof AdvancedLabel) {
            AdvancedLabel label = (AdvancedLabel) control;
            // Unlike Label, AdvancedLabel text is stored exactly as configured, with no tag
            // replacement.
            String text = label.getText();
            STextValue tv = new STextValue(label.getControlId());
            tv.setTextValue(text);
            value = tv;
        } else if (control instanceof TextInput) {
            // The kind of empty value follows the input's data type. createEmpty takes no control
            // id, so the id is set afterwards.
            value = createEmpty(((TextInput) control).getDataType());
            value.setControlId(control.getControlId());
        } else if (control instanceof BooleanInput) {
            BooleanInput c = (BooleanInput) control;
            SBooleanValue v = new SBooleanValue(c.getControlId());
            v.setYesValue(c.getYesValue());
            v.setNoValue(c.getNoValue());
            // Check boxes start unchecked and carry the control's configured yes and no values.
            v.setChecked(false);
            value = v;
        } else if (control instanceof DatetimeInput) {
            value = getSCalendarValue(control);
        } else if (control instanceof MultipleChoiceList) {
            MultipleChoiceList list = (MultipleChoiceList) control;
            value = getSListValue(list);
        } else if (control instanceof NearbyButton) {
            // Nearby buttons with categories get a categories value, while the list-style controls
            // below share getSBusinessListValue.
            value = getSListCategoriesValue(control);
        } else if (control instanceof NearbyBusinessListControl
                || control instanceof NearbyNoCategoriesButton
                || control instanceof SearchButton
                || control instanceof FavoritesControl
                ) {
            value = getSBusinessListValue(control);
        } else if (control instanceof NearbyItemControl) {
            value = getSBusinessValue(control);
        } else if (control instanceof CodeInput) {
            value = getSCodeValue(control);
        } else if (control instanceof VideoInput) {
            // Video and audio inputs start flagged empty. The players further down instead start
            // with the media URL set on the control.
            SVideoValue v = new SVideoValue(control.getControlId());
            v.setEmpty(true);
            value = v;
        } else if (control instanceof AudioInput) {
            SAudioValue v = new SAudioValue(control.getControlId());
            v.setEmpty(true);
            value = v;
        } else if (control instanceof VideoPlayer) {
            VideoPlayer player = (VideoPlayer) control;
            SVideoValue v = new SVideoValue(player.getControlId());
            v.setPath(player.getMediaUrl());
            v.setThumbnail(player.getThumbnailUrl());
            value = v;
        } else if (control instanceof AudioPlayer) {
            AudioPlayer player = (AudioPlayer) control;
            SAudioValue v = new SAudioValue(player.getControlId());
            String path = player.getMediaUrl();
            v.setPath(path);
            value = v;
        } else if (control instanceof ChartControl) {
            SChartValue v = new SChartValue(control.getControlId());
            value = v;
        } else if (control instanceof RadioInput) {
            RadioInput radio = (RadioInput) control;
            SRadioInputValue v = new SRadioInputValue();
            v.setControlId(radio.getControlId());
            // A radio option keeps its configured checked state, its option value as text, and its
            // group id.
            v.setChecked(radio.isChecked());
            v.setTextValue(radio.getValue());
            v.setGroupId(radio.getGroupId());
            value = v;
        } else if (control instanceof RadioGroup) {
            STextValue v = new STextValue(control.getControlId());
            value = v;
        } else if (control instanceof BrowserButton || control instanceof PDFViewerControl) {
            value = getSWebViewValue(control);
        } else if (control instanceof RSSReaderButton) {
            STextValue v = new STextValue(control.getControlId());
            value = v;
            // The RSS feed URL from the control is stored as the text value.
            String url = ((RSSReaderButton) control).getUrl();
            v.setTextValue(url);
        } else if (control instanceof MapButton) {
            MapButton mb = (MapButton) control;
            // A map button's default is a one-entry list: the control's configured coordinates,
            // with its address as the description.
            SLocationListValue.LocationListData data = new SLocationListValue.LocationListData();
            MapButton.Location location = mb.getLocation();
            data.latLng = new LatLng(location.latitude, location.longitude);
            data.description = location.address;
            SLocationListValue v = new SLocationListValue(control.getControlId());
            List<SLocationListValue.LocationListData> fullList = new ArrayList<>();
            fullList.add(data);
            v.setData(fullList);
            value = v;
        } else if (control instanceof PdfFormControl) {
            PdfFormControl c = (PdfFormControl) control;
            SPdfFormValue v = new SPdfFormValue(control.getControlId());
            // A PDF form starts from the control's template path.
            String path = c.getPdfFormTemplate();
            v.setPath(path);
            value = v;
        } else if (control instanceof PhotoInput || control instanceof DrawingInput) {
            // Photo and drawing inputs are read through HasDefaultValue, and its default value
            // becomes the initial image path.
            HasDefaultValue hasDefaultValue = (HasDefaultValue) control;
            String defaultValue = hasDefaultValue.getDefaultValue();
            SImageValue imageValue = new SImageValue(control.getControlId());
            imageValue.setPath(defaultValue);
            value = imageValue;
        } else if (control instanceof LocationInput) {
            LocationInput c = (LocationInput) control;
            SLocationValue v = SLocationValue.createEmpty();
            value = v;
            value.setControlId(control.getControlId());
            // Coordinates are filled only when the control asks for a default value and the app
            // holds a non-empty location. The description is added only when the app also has an
            // address. Otherwise the value keeps its empty state from createEmpty.
            if (c.isDefaultValue()) {
                Location location = GlobalApplication.getInstance().getLocation();
                if (!Utils.isLocationEmpty(location)) {
                    v.setLatitude(location.getLatitude());
                    v.setLongitude(location.getLongitude());
                    Address address = GlobalApplication.getInstance().getAddress();
                    if (address != null) {
                        String desc = LocationUtils.addressToString(address);
                        v.setDescription(desc);
                    }
                    String mapUrl = LocationUtils.getMapImageUrl(v.getLatitude(), v.getLongitude());
                    v.setPath(mapUrl);
                    value.setEmpty(false);
                    mapUrl = LocationUtils.getMapImageUrlDefaultSize(v.getLatitude(), v.getLongitude());
                    v.setPath(mapUrl);
                }
            }
        } else if (control instanceof VideoButton) {
            VideoButton c = (VideoButton) control;
            // The value starts from createEmpty and takes the control's configured video id as its
            // text.
            STextValue v = STextValue.createEmpty();
            value = v;
            value.setControlId(control.getControlId());
            String id = c.getYoutubeId();
            v.setTextValue(id);
        } else if (control instanceof DSCalculatedField) {
            DSCalculatedField dsCalculatedField = (DSCalculatedField) control;
            // DSCalculatedField is tested before CalculatedField, so a control matching both takes
            // its data type from DSFieldHelper rather than from getFieldType.
            DataType dataType = DSFieldHelper.getFieldType(dsCalculatedField);
            value = new SCalculatedValue(control.getControlId(), dataType);
        } else if (control instanceof CalculatedField) {
            CalculatedField c = (CalculatedField) control;
            DataType dataType = c.getFieldType();
            value = new SCalculatedValue(control.getControlId(), dataType);
        } else if (control instanceof DocumentUploadInput) {
            value = new SPdfDocumentValue(control.getControlId());
        } else if (control instanceof UniversalForm
                && ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            UniversalForm form = (UniversalForm) control;
            SFormValue fv = new SFormValue(control.getControlId());
            value = fv;
            FormAction a = form.getDataSourceAction();
            if (a != null) {
                switch (a.getSubmissionType()) {
                    case ADD:
                        fv.setMode(SFormValue.MODE_ADD);
                        break;
                    case UPDATE:
                        fv.setMode(SFormValue.MODE_EDIT);
                        break;
                    default:
                        break;
                }
            }
        } else if (control instanceof PDFButton) {
            // the value for PDF buttons takes its label and image from the control
            SPdfButtonValue v = new SPdfButtonValue(control.getControlId());
            value = v;
            v.setControlId(control.getControlId());
            v.setTextValue(control.getLabel());
            v.setPath(control.getImageUrl());
            // The value counts as empty only when both the image path and the label are null or
            // empty. For example, a label "Open" with no image gives a non-empty value.
            v.setEmpty((v.getPath() == null || v.getPath().isEmpty())
                    && (v.getTextValue() == null || v.getTextValue().isEmpty()));
        } else if (control instanceof FileUploadInput) {
            FileUploadInput c = (FileUploadInput) control;
            SDataUploadValue v = new SDataUploadValue(c.getControlId());
            value = v;
            value.setControlId(c.getControlId());
            v.setTextValue(c.getLabel());
            v.setPath(c.getImageUrl());
            v.setDocumentType(c.getDocumentType());
            v.setAddType(c.getAddType());
            // Same emptiness rule as PDF buttons: image path and label must both be missing. The
            // document type and add type are copied from the control.
            value.setEmpty(
                    (v.getPath() == null || v.getPath().isEmpty())
                            && (v.getTextValue() == null || v.getTextValue().isEmpty()));
        } else if (control instanceof DataPreloadButton && ((DataPreloadButton) control).hasOfflineMode()) {
            SOfflineDataPreloadValue v = new SOfflineDataPreloadValue();
            v.setControlId(control.getControlId());
            value = v;
            v.setEmpty(false);
        } else if (ControlType.BUTTON_IMAGE.equals(control.getControlType())
                || ControlType.BUTTON_TEXT.equals(control.getControlType())) {
            SFileTextValue v;
            if (control.getWrappedControl() != null && control.getWrappedControl() instanceof TableSelectionControl) {
                v = new STableSelectionButtonValue(new STableSelectionValue(control.getWrappedControl().getControlId()));
            } else {
                v = new SFileTextValue();
            }
            value = v;
            String label = control.getLabel();
            // Only subscription buttons get purchase info substituted into their label. All other
            // button labels are used as configured.
            if (control instanceof SubscriptionButton) {
                label = PurchaseHelper.replacePurchasesInfo(label);
            }
            value.setControlId(control.getControlId());
            v.setTextValue(label);
            v.setPath(control.getImageUrl());
            value.setEmpty(
                    (v.getPath() == null || v.getPath().isEmpty())
                            && (v.getTextValue() == null || v.getTextValue().isEmpty()));
        } else if (control instanceof AdvancedControl) {
            SSearchableValue sv = new SSearchableValue(control.getControlId());
            value = sv;
        } else if (control instanceof MultiTabControl && ControlType.FRAME.equals(control.getControlType())) {
            // Same page rule as in createControlValue: one page per ExpandedNorranexPage. The
            // empty record here has no parent item.
            SContainerValue result = new SContainerValue(control.getControlId());
            List<NorranexPage> pages = control.getPages();
            if (pages != null) {
                for (NorranexPage p : pages) {
                    if (p instanceof ExpandedNorranexPage) {
                        ExpandedNorranexPage ep = (ExpandedNorranexPage) p;
                        String pageId = ep.getPageId();
                        result.addPage(new SContainerValue.Page(pageId));
                    }
                }
            }
            result.setDatasourceItem(DatasourceItem.createEmpty());
            value = result;
        } else if (control instanceof MultiplePhotoInput) {
            MultiplePhotoInput input = (MultiplePhotoInput) control;
            SPhotoSetValue v = new SPhotoSetValue(input.getControlId());
            value = v;
            List<MultiplePhotoInput.DefaultPhotoValue> defaultValues = input.getDefaultValues();
            // The value is flagged empty when there are no default photos. Otherwise each default
            // adds one photo item with its URL and thumbnail.
            boolean empty = defaultValues == null || defaultValues.isEmpty();
            value.setEmpty(empty);
            if (!empty) {
                for (MultiplePhotoInput.DefaultPhotoValue defaultValue : defaultValues) {
                    v.addDataItem(new SPhotoSetValue.PhotoItem(defaultValue.getUrl(), defaultValue.getThumbnail()));
                }
            }
        }
        // These adjustments apply to every non-null result, whichever branch built it.
        if (value != null) {
            Formula enabledFormula = control.getEnablingFormula();
            if (enabledFormula != null) {
                // The value stays enabled when there is no enabling formula, when the formula text
                // is empty, or when the formula is inverted. A non-empty formula that is not
                // inverted starts the value disabled.
                value.setEnabled(StringUtils.isEmpty(enabledFormula.getFormula()) || enabledFormula.isInverted());
            }
            Formula visibleFormula = control.getViewingFormula();
            if (visibleFormula != null) {
                // Visibility follows the same rule but uses isBlank where enabling uses isEmpty.
                // So a formula of " " that is not inverted leaves the value visible but disabled.
                value.setVisible(StringUtils.isBlank(visibleFormula.getFormula()) || visibleFormula.isInverted());
            }
            if (control instanceof CalculatedField) {
                // The calculated field's own visible flag can only turn enabled and visible off,
                // never on.
                value.setEnabled(value.isEnabled() && ((CalculatedField) control).isVisible());
                value.setVisible(value.isVisible() && ((CalculatedField) control).isVisible());
            }
            if (control instanceof SubscriptionButton) {
                SubscriptionButton b = (SubscriptionButton) control;
                boolean enabled = isEnabledSubscriptionButton(b);
                value.setEnabled(value.isEnabled() && enabled);
            }
        }
        return value;
    }

    private static SBusinessListValue getSBusinessListValue(Control control) {
        // Nearby list, no-categories, search and favorites controls share this value type. Only
        // the no-categories button sets a query, taken from its search text.
        SBusinessListValue v = new SBusinessListValue();
        v.setControlId(control.getControlId());
        if (control instanceof NearbyNoCategoriesButton) {
            v.setQuery(((NearbyNoCategoriesButton) control).getSearchText());
        }
        return v;
    }

    private static SBusinessValue getSBusinessValue(Control control) {
        SBusinessValue v = new SBusinessValue();
        v.setControlId(control.getControlId());
        return v;
    }

    private static SCalendarValue getSCalendarValue(Control control) {
        DatetimeInput c = (DatetimeInput) control;
        SCalendarValue v = new SCalendarValue(c.getControlId());
        // The date format is copied from the control onto the new calendar value.
        v.setFormat(c.getFormat());
        return v;
    }

    private static SCodeValue getSCodeValue(Control control) {
        // The empty code value has no control id, so the id is set afterwards.
        SCodeValue v = SCodeValue.createEmpty();
        v.setControlId(control.getControlId());
        return v;
    }

    private static SListCategoriesValue getSListCategoriesValue(Control control) {
        SListCategoriesValue v = new SListCategoriesValue();
        v.setControlId(control.getControlId());
        return v;
    }

    /**
     * The public overload always passes false, so only a DATA_SOURCE choice list gets a record
     * set.
     */
    public static SListValue getSListValue(MultipleChoiceList list) {
        return getSListValue(list, false);
    }

    private static SListValue getSListValue(MultipleChoiceList list, boolean forceLoadDataSourceItems) {
        SListValue v = new SListValue(list.getControlId());
        if (MultipleChoiceList.ChoiceListSource.DATA_SOURCE.equals(list.getChoiceListSource()) || forceLoadDataSourceItems) {
            // A LinkedHashSet keeps the attached records in insertion order and drops duplicates
            // by equals. createControlValue later fills it through loadChoiceDataFromDB.
            v.setDataSourceItems(new LinkedHashSet<DatasourceItem>());
        }
        return v;
    }

    private static SWebViewValue getSWebViewValue(Control control) {
        // Browser buttons copy their URL, HTML and packaging settings. PDF viewers are flagged and
        // get their URL only. Any other control gets a bare value carrying only the id.
        SWebViewValue v = new SWebViewValue(control.getControlId());
        if (control instanceof BrowserButton) {
            BrowserButton c = (BrowserButton) control;
            v.setUrl(c.getUrl());
            v.setHtml(c.getHtml());
            v.setZipFileUrl(c.getZipFileUrl());
            v.setCodeSource(c.getCodeSource());
            v.setIndexPath(c.getIndexPath());
            v.setNewWebTab(c.isNewWebTab());
        } else if (control instanceof PDFViewerControl) {
            PDFViewerControl c = (PDFViewerControl) control;
            v.setPDFViewer(true);
            v.setUrl(c.getUrl());
        }
        return v;
    }

    private static boolean isEnabledSubscriptionButton(SubscriptionButton b) {
        boolean enabled = false;
        GlobalApplication apl = GlobalApplication.getInstance();
        Config config = apl.getAppConfig();
        if (config != null && config.getPurchaseConfig() != null) {
            apl.getPurchasesInfo();
        }
        return enabled;
    }

    /**
     * Attaches to value each record of the options' data source whose chosen field equals one of
     * the selected strings. Any exception is logged and not rethrown, so the list value is
     * returned with whatever was added before the failure.
     */
    private static void loadChoiceDataFromDB(ChoiceFromDBOptions options, Set<String> data, SListValue value) {
        try {
            String fieldId = options.getFieldId();
            List<WhereItem> whereItems = new ArrayList<>();
            DataField codeDataField = GlobalApplication.getInstance().getAppConfig()
                    .getDataSourceById(options.getDataSourceId()).getFieldById(fieldId);
            // The conditions form one bracketed OR group. For data {"A","B"} the list is
            // LEFT_BRACKET, field EQUALS "A" OR, field EQUALS "B" OR, RIGHT_BRACKET.
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            for (String s : data) {
                whereItems.add(new WhereItem(codeDataField, AdvancedSearchCondition.EQUALS, s.trim(), "OR"));
            }
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
            SelectDataQuery query = new SelectDataQuery();
            query.setWhereItems(whereItems);
            query.setDataSourceId(options.getDataSourceId());
            // The page size is set to Integer.MAX_VALUE so the matches are not limited to a single
            // page.
            query.setPageSize(Integer.MAX_VALUE);
            DataSourceSelectResult selectResult = DataSourceManager.getInstance().selectSync(query);
            // An unsuccessful select adds nothing. Among the results, a record is kept only when
            // it is not deleted, its raw field value is non-null and that value is exactly one of
            // the selected strings.
            if (selectResult.isSuccess()) {
                for (DatasourceItem item : selectResult.getItems()) {
                    if (item.isNorranexIsDeleted()) continue;
                    String v = item.getRawValues().get(fieldId);
                    if (v != null) {
                        if (data.contains(v)) {
                            value.getDataSourceItems().add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Treats null as "nothing found" and substitutes the control's default value. As a result,
     * createControlValue returns null only when createNewSValue does too.
     */
    private static SValue valueResolver(SValue value, Control control) {
        if (value == null) {
            return createNewSValue(control);
        }
        return value;
    }

}
