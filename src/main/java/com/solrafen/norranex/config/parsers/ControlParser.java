/*
 * Turns one control's JSON object from the app configuration into a Control that is placed on a
 * page. parse first fills a base NorranexButton with the attributes that all controls share:
 * frame, image or text kind, id, theme, titles, custom font, and the enable and show formulas. It
 * then picks a concrete control from "controlType". Last, it applies layout constraints, registers
 * the result in Config and sets the sharing and auto-move flags. Config is shared state written
 * throughout: controls go into its control map and dynamic-control table, and fonts, web-view use,
 * navigation buttons and default form ids are recorded on it. Failures other than
 * IllegalArgumentException are rethrown as IllegalArgumentException naming the control.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.HelpMessageMode;
import com.solrafen.norranex.config.NorranexPageExtendedParser;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.AddToCartButton;
import com.solrafen.norranex.config.controls.AddToContactsButton;
import com.solrafen.norranex.config.controls.AddToFavoritesButton;
import com.solrafen.norranex.config.controls.AddressInput;
import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.AudioPlayer;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.CalculateButton;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.CallButton;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.CountInput;
import com.solrafen.norranex.config.controls.CustomButton;
import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.controls.DrawingButton;
import com.solrafen.norranex.config.controls.DrawingInput;
import com.solrafen.norranex.config.controls.EmailButton;
import com.solrafen.norranex.config.controls.EmailPhotoButton;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.controls.ForgotPasswordButton;
import com.solrafen.norranex.config.controls.FormActionButton;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.GetDirectionsButton;
import com.solrafen.norranex.config.controls.Image;
import com.solrafen.norranex.config.controls.ImageScaleType;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.LoginButton;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.LogoutButton;
import com.solrafen.norranex.config.controls.MultiTabControl;
import com.solrafen.norranex.config.controls.MultilineEntryInput;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.controls.NavigationButton;
import com.solrafen.norranex.config.controls.NearbyButton;
import com.solrafen.norranex.config.controls.NearbyNoCategoriesButton;
import com.solrafen.norranex.config.controls.PDFButton;
import com.solrafen.norranex.config.controls.PDFViewerControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.PhotoInput;
import com.solrafen.norranex.config.controls.PostFacebookButton;
import com.solrafen.norranex.config.controls.PostTwitterButton;
import com.solrafen.norranex.config.controls.QRCodeButton;
import com.solrafen.norranex.config.controls.QRScannerButton;
import com.solrafen.norranex.config.controls.RSSReaderButton;
import com.solrafen.norranex.config.controls.RadioGroup;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.controls.RecordQuality;
import com.solrafen.norranex.config.controls.ReminderButton;
import com.solrafen.norranex.config.controls.RemoveAccountButton;
import com.solrafen.norranex.config.controls.SearchButton;
import com.solrafen.norranex.config.controls.SectionBreaker;
import com.solrafen.norranex.config.controls.SelectButton;
import com.solrafen.norranex.config.controls.SelectContactButton;
import com.solrafen.norranex.config.controls.SendSMSButton;
import com.solrafen.norranex.config.controls.ShareButton;
import com.solrafen.norranex.config.controls.SignUpControl;
import com.solrafen.norranex.config.controls.SignupButton;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.StopTrackingButton;
import com.solrafen.norranex.config.controls.SubmitButton;
import com.solrafen.norranex.config.controls.SubscriptionButton;
import com.solrafen.norranex.config.controls.TableInput;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.TrackingButton;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.controls.VideoPlayer;
import com.solrafen.norranex.config.controls.dynamic.AdvancedAddressList;
import com.solrafen.norranex.config.controls.dynamic.AdvancedAddressListWrapper;
import com.solrafen.norranex.config.controls.dynamic.AdvancedCardList;
import com.solrafen.norranex.config.controls.dynamic.AdvancedCardListWrapper;
import com.solrafen.norranex.config.controls.dynamic.RSSItemControl;
import com.solrafen.norranex.config.themes.TextLabelTheme;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Only static members are declared here, so the class keeps no state of its own. All results flow
 * through return values and through the Config object passed to parse.
 */
public abstract class ControlParser {

    /**
     * Reads a frame rectangle in which each of height, width, top and left defaults to 0 when its
     * key is absent. For example, {"top": 10, "width": 100} becomes top 10, left 0, width 100,
     * height 0. A value that is present but not numeric makes getAsDouble throw, and parse wraps
     * that error.
     */
    private static NorranexFrame getFrameFromObj(JsonObject obj) {
        double height = obj.has("height") ? obj.get("height").getAsDouble() : 0;
        double width = obj.has("width") ? obj.get("width").getAsDouble() : 0;
        double top = obj.has("top") ? obj.get("top").getAsDouble() : 0;
        double left = obj.has("left") ? obj.get("left").getAsDouble() : 0;

        // The constructor takes top, left, width, height, which is a different order from the one
        // in which the values were read above.
        return new NorranexFrame(top, left, width, height);
    }

    /**
     * Builds one control from its JSON object. A base NorranexButton first collects the attributes
     * every control shares. The "controlType" branch then either replaces it with a typed control
     * (control = button = ...) or keeps it as a launcher that opens a separate full-screen control
     * (only control changes). The method always returns button, the object placed on the page, not
     * control. An unrecognised controlType matches no branch and returns the plain base button as
     * a BUTTON_TEXT or BUTTON_IMAGE.
     */
    public static Control parse(JsonObject controlObj, Gson gson, Config config) {
        // Everything, including the typed-control constructors and the helper parsers called
        // below, runs inside this try, so the two catch blocks at the end see every failure raised
        // while building the control.
        try {
            // Stays null until a branch assigns it. For an unrecognised controlType it is never
            // set, which is harmless because only button is returned.
            NorranexButton control = null;

            // Collects the shared attributes. Typed controls below are built from it or replace
            // it, so every shared attribute has to be set on it before the controlType branch
            // runs.
            NorranexButton button = new NorranexButton();
            button.setAdSettings(AdSettings.parse(controlObj));
            // frame and pdfFrame are optional, but when present they must be JSON objects,
            // otherwise getAsJsonObject throws and the whole control fails to parse.
            JsonElement frame = controlObj.get("frame");
            if (frame != null) {
                button.setFrame(getFrameFromObj(frame.getAsJsonObject()));
            }
            JsonElement pdfFrame = controlObj.get("pdfFrame");
            if (pdfFrame != null) {
                button.setPdfFrame(getFrameFromObj(pdfFrame.getAsJsonObject()));
            }
            JsonElement imageUrlObj = controlObj.get("imageUrl");
            // Starts as an image button and falls back to text when imageUrl is missing or blank.
            // StringUtils.isBlank treats "" and "   " alike, so "   " also gives BUTTON_TEXT and
            // no image URL is stored.
            button.setControlType(ControlType.BUTTON_IMAGE);
            if (imageUrlObj == null || StringUtils.isBlank(imageUrlObj.getAsString())) {
                button.setControlType(ControlType.BUTTON_TEXT);
            } else {
                button.setImageUrl(imageUrlObj.getAsString());
            }

            // An absent or empty controlId is replaced by a generated GUID, so every control has
            // an id under which Config can register it. A whitespace-only id is kept as is,
            // because isEmpty rather than isBlank is tested here.
            JsonElement controlId = controlObj.get("controlId");
            if (controlId != null && !controlId.getAsString().isEmpty()) {
                button.setControlId(controlId.getAsString());
            } else {
                button.setControlId(ConfigUtils.guid());
            }
            JsonElement ctrlGroupId = controlObj.get("ctrlGroupId");
            if (ctrlGroupId != null && !ctrlGroupId.getAsString().isEmpty()) {
                button.setCtrlGroupId(ctrlGroupId.getAsString());
            }
            // The literal "_dontuse_" is handled like an absent key and leaves the table input id
            // unset; any other string, including "", is stored.
            JsonElement tableInputId = controlObj.get("tableInputId");
            if (tableInputId != null && !"_dontuse_".equals(tableInputId.getAsString())) {
                button.setTableInputId(tableInputId.getAsString());
            }

            // based on controlType cast button to another type
            String frameType = "";
            // controlType is required. Without it get returns null and getAsString throws, and the
            // outer catch then builds its message from title and name only. The raw type string is
            // stored on the button before any branch runs.
            String controlType = controlObj.get("controlType").getAsString();
            button.setControlTypeConfig(controlType);
            // frameType defaults to "" and is read only by the chart and reminder branches, where
            // it chooses between placing the control on the page and launching it full screen.
            if (controlObj.has("frameType")) {
                frameType = controlObj.get("frameType").getAsString();
            }

            if (controlObj.has("linkedLabelId")) {
                button.setLinkedControlId(controlObj.get("linkedLabelId").getAsString());
            }
            // The button theme is derived from the whole control object together with config.
            button.setTheme(ButtonThemeParser.parseFromJson(controlObj, config));

            // The optional keys used by several branches are fetched once here, and any of them
            // may be null. Each branch null-checks the keys it treats as optional and calls
            // getAsString directly on the ones it requires, so a required key that is absent
            // throws into the outer catch.
            JsonElement emailAddressField = controlObj.get("emailAddress");
            JsonElement emailFieldIdField = controlObj.get("emailFieldId");
            JsonElement textFieldId = controlObj.get("textFieldId");
            JsonElement textField = controlObj.get("text");
            JsonElement urlFieldIdField = controlObj.get("urlFieldId");

            JsonElement mediaFieldIdField = controlObj.get("mediaFieldId");
            JsonElement thumbnailFieldIdField = controlObj.get("thumbnailFieldId");
            JsonElement dataSourceId = controlObj.get("dataSourceId");
            JsonElement url = controlObj.get("url");
            JsonElement mediaUrl = controlObj.get("mediaUrl");
            JsonElement thumbnailUrl = controlObj.get("thumbnailUrl");
            JsonElement imageFieldId = controlObj.get("imageFieldId");
            JsonElement isSharingEnabledObj = controlObj.get("isSharingEnabled");
            JsonElement modeObj = controlObj.get("mode");
            JsonElement operationNameObj = controlObj.get("operationName");
            JsonElement consumerIdObj = controlObj.get("consumerId");
            JsonElement typeObj = controlObj.get("type");
            JsonElement initNavigationBarTitleObj = controlObj.get("initNavigationBarTitle");
            JsonElement locationFieldIdObj = controlObj.get("locationFieldId");
            JsonElement tabIdObj = controlObj.get("tabId");
            JsonElement tabTypeObj = controlObj.get("tabType");
            JsonElement scrollableObj = controlObj.get("scrollable");
            JsonElement nameObj = controlObj.get("name");
            JsonElement fieldIdObj = controlObj.get("fieldId");
            JsonElement placeHolderObj = controlObj.get("placeHolder");
            JsonElement autoMoveOtherControlToFillSpaceObj = controlObj.get("autoMoveOtherControlToFillSpace");

            // Each formula stays null unless its use flag reads as "1"; parseEnableDisableFormula
            // and parseShowHideFormula below apply the exact rules.
            Formula enablingFormulae = parseEnableDisableFormula(controlObj);
            Formula viewingFormulae = parseShowHideFormula(controlObj);

            // The formulas are set on the base button before any typed control is built from it.
            // The Gson-built branches near the end set them again, because their objects are
            // created from the JSON rather than from button.
            button.setEnablingFormula(enablingFormulae);
            button.setViewingFormula(viewingFormulae);
            if (nameObj != null) {
                button.setName(nameObj.getAsString());
            }
            JsonElement formView = controlObj.get("formView");
            JsonElement showMessagesObj = controlObj.get("showMessages");
            JsonElement subjectObj = controlObj.get("subject");

            JsonElement phoneNumber = controlObj.get("phoneNumber");
            JsonElement phoneFieldId = controlObj.get("phoneFieldId");
            JsonElement addressFieldId = controlObj.get("addressFieldId");
            JsonElement codeImageFieldId = controlObj.get("codeImageFieldId");
            JsonElement codeDataFieldId = controlObj.get("codeDataFieldId");
            JsonElement imageParameterName = controlObj.get("imageParameterName");
            JsonElement cameraObj = controlObj.get("camera");
            // title always becomes the label, while the title set next prefers
            // initNavigationBarTitle and falls back to title. For example, title "Menu" with
            // initNavigationBarTitle "Main menu" gives label "Menu" and title "Main menu".
            JsonElement titleObj = controlObj.get("title");
            if (titleObj != null) {
                button.setLabel(titleObj.getAsString());
            }
            if (initNavigationBarTitleObj != null) {
                String title = initNavigationBarTitleObj.getAsString();
                button.setTitle(title);
            } else if (titleObj != null) {
                String title = titleObj.getAsString();
                button.setTitle(title);
            }

            // A custom font is stored on the button and also registered with config, so config
            // collects every font name that appears on a control.
            JsonElement customFontName = controlObj.get("customFont");
            if (customFontName != null) {
                String fontName = customFontName.getAsString();
                button.setCustomFontName(fontName);
                config.addFont(fontName);
            }

            // Each branch below takes one of two shapes. In-page controls assign control = button
            // = new X(...), which replaces what parse returns. Launchers create a full-screen
            // control that takes the configured controlId, give button a fresh GUID, register the
            // full-screen control and link it with button.setControl. A lookup by the configured
            // id then reaches the full-screen control, while the page shows the launcher.
            if ("DataPreloadButton".equals(controlType)) {
                control = button = new DataPreloadButton(button, controlObj, config);
            } else if (controlType.equals("EmailButton") || controlType.equals("SendEmailButton")) {
                // Both "EmailButton" and "SendEmailButton" produce the same in-page email control;
                // every email setting below is optional.
                control = button = new EmailButton(button);
                EmailButton emailButton = (EmailButton) button;
                if (emailAddressField != null) {
                    emailButton.setEmailAddress(emailAddressField.getAsString());
                }
                if (emailFieldIdField != null) {
                    // Angle brackets are stripped from field references, so "<email>" is stored as
                    // "email". replace removes every "<" and ">" in the string, not only an outer
                    // pair.
                    emailButton.setEmailFieldId(emailFieldIdField.getAsString().replace("<", "").replace(">", ""));
                }
                if (textFieldId != null) {
                    emailButton.setEmailTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (textField != null) {
                    emailButton.setEmailText(textField.getAsString());
                }

            } else if (controlType.equals("VideoButton") || controlType.equals("Video")) {
                // Launcher shape for "VideoButton" and "Video": the video control takes the
                // configured id and becomes full screen, while button, which stays on the page,
                // receives a new GUID on the next lines.
                VideoButton videoButton = new VideoButton(button.getControlId());
                control = videoButton;
                button.setControlId(ConfigUtils.guid());
                videoButton.setControlType(ControlType.FULL_SCREEN);
                // The key is spelled "YouTubeUrl" with capitals. The video URL and the URL field
                // id are both optional and independent of each other.
                JsonElement youtubeUrl = controlObj.get("YouTubeUrl");
                if (youtubeUrl != null) {
                    videoButton.setVideoUrl(youtubeUrl.getAsString());
                }
                if (urlFieldIdField != null) {
                    // Here the field reference is handed to FieldId.parseFromJson as a JSON
                    // element, instead of having its brackets stripped by string replacement as in
                    // the email branch.
                    videoButton.setUrlFieldId(FieldId.parseFromJson(urlFieldIdField));
                }

                // Registers the full-screen video control under the original id; the launcher
                // itself is registered later, in the common tail of parse, under its new GUID.
                config.addControlToControlMap(control);
                button.setControl(control);

                // ---- Media controls parsing
            } else if (controlType.equals("Label")) {
                Label label = new Label(button);
                // color and fontSize are required for labels. If either key is absent, get returns
                // null and the call throws, and the outer catch reports the error.
                label.setColor(ColorParser.jsonToColor(controlObj.get("color").getAsJsonObject()));
                label.setFontSize(controlObj.get("fontSize").getAsDouble());
                if (textField != null) {
                    String textValue = textField.getAsString();
                    // Text containing a "<" and a ">" anywhere counts as a field reference in this
                    // first pass. For example, "a < b > c" passes this test even though it is not
                    // a single token.
                    if (textValue.contains("<") && textValue.contains(">")) {
                        label.setTextFieldId(FieldId.parseFromJson(textField));
                    } else {
                        label.setText(textValue);
                    }
                }

                JsonElement textAlignment = controlObj.get("textAlignment");
                // Alignment values are passed through as strings and are only set when their keys
                // exist.
                if (textAlignment != null)
                    label.setTextAlignment(textAlignment.getAsString());
                JsonElement verticalAlign = controlObj.get("verticalAlign");
                if (verticalAlign != null)
                    label.setVerticalAlign(verticalAlign.getAsString());

                // This second pass runs after the one above. When textFieldId is present, its
                // field reference and the raw text (or "" when there is no text) are both stored.
                // Otherwise a stricter test on the text decides.
                String text = textField != null ? textField.getAsString() : "";
                if (textFieldId != null) {
                    label.setTextFieldId(FieldId.parseFromJson(textFieldId));
                    label.setText(text);
                } else {
                    // matches requires the whole text to be one "<...>" token with no inner angle
                    // brackets. "<price>" matches, while "Total: <price>" and "<a<b>>" do not.
                    boolean isFid = Pattern.compile("<([^<>]*)>").matcher(text).matches();
                    if (isFid) {
                        JsonElement useDataSource = controlObj.get("useDataSource");
                        // A missing useDataSource counts as enabled. Only the string "0" (or a
                        // JSON number 0, which getAsString also renders as "0") keeps "<price>" as
                        // literal text instead of a field reference.
                        if (useDataSource != null ? !"0".equals(useDataSource.getAsString()) : true) {
                            label.setTextFieldId(FieldId.parseFromJson(textField));
                        } else {
                            label.setText(text);
                        }
                    } else {
                        label.setText(text);
                    }
                }

                // A non-numeric dataSourceId is logged and skipped instead of failing the whole
                // control, because the NumberFormatException is caught right here.
                if (dataSourceId != null) {
                    try {
                        label.setDataSourceId(dataSourceId.getAsInt());
                    } catch (NumberFormatException e){
                        Timber.e(e);
                    }
                }

                // From this point the label is also button, so the linked id set below goes onto
                // the label that is returned.
                control = button = label;

                if (controlObj.has("forButton")) {
                    // forButton means true only for the integer 1. The linked button id is read
                    // only when it is true and the key exists.
                    boolean forButton = controlObj.get("forButton").getAsInt() == 1;
                    label.setForButton(forButton);
                    if (forButton && controlObj.has("linkedButtonId")) {
                        button.setLinkedControlId(controlObj.get("linkedButtonId").getAsString());
                    }
                }
            } else if (controlType.equals("Image")) {
                Image image = new Image(button);
                if (url != null) {
                    // A url containing both angle brackets becomes a field reference through
                    // FieldId.fromString instead of a literal image URL. An explicit imageFieldId,
                    // applied next, runs afterwards and so takes precedence over either.
                    String imageUrl = url.getAsString();
                    if (imageUrl.contains("<") && imageUrl.contains(">"))
                        image.setImageFieldId(FieldId.fromString(imageUrl));
                    else
                        image.setImageUrl(imageUrl);
                }
                if (imageFieldId != null) {
                    image.setImageFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (controlObj.has("keepImageRatio")) {
                    // keepImageRatio means true only for 1; any other integer clears the flag.
                    image.setKeepOriginalRatio(controlObj.get("keepImageRatio").getAsInt() == 1);
                }
                image.setImageScaleType(ImageScaleType.parseFromJson(controlObj));
                control = button = image;
            } else if ("AudioPlayer".equals(controlType)) {
                // AudioPlayer also receives the raw JSON object. After construction, its media
                // field id (brackets stripped) and its media URL are applied only when present.
                AudioPlayer audioPlayer = new AudioPlayer(button, controlObj);
                if (mediaFieldIdField != null) {
                    audioPlayer.setMediaFieldId(mediaFieldIdField.getAsString().replace("<", "").replace(">", ""));
                }
                if (mediaUrl != null) {
                    audioPlayer.setMediaUrl(mediaUrl.getAsString());
                }
                control = button = audioPlayer;
            } else if ("VideoPlayer".equals(controlType)) {
                // The video player reads media and thumbnail sources the same way: the field ids
                // have their brackets stripped, the URLs are taken verbatim, and all four keys are
                // optional.
                VideoPlayer videoPlayer = new VideoPlayer(button);
                if (mediaFieldIdField != null) {
                    videoPlayer.setMediaFieldId(mediaFieldIdField.getAsString().replace("<", "").replace(">", ""));
                }
                if (mediaUrl != null) {
                    videoPlayer.setMediaUrl(mediaUrl.getAsString());
                }
                if (thumbnailFieldIdField != null) {
                    videoPlayer.setThumbnailFieldId(thumbnailFieldIdField.getAsString().replace("<", "").replace(">", ""));
                }
                if (thumbnailUrl != null) {
                    videoPlayer.setThumbnailUrl(thumbnailUrl.getAsString());
                }
                control = button = videoPlayer;
            } else if (controlType.equals("LoginButton")) {
                // mode, operation name and consumer id are all optional. consumerId has to be
                // numeric: a string such as "abc" makes getAsInt throw a NumberFormatException,
                // which leaves parse without the control-name message described at the catch.
                control = button = new LoginButton(button);
                LoginButton loginButton = (LoginButton) button;
                if (modeObj != null) {
                    loginButton.setMode(modeObj.getAsString());
                }
                if (operationNameObj != null) {
                    loginButton.setOperationName(operationNameObj.getAsString());
                }
                if (consumerIdObj != null) {
                    loginButton.setConsumerId(consumerIdObj.getAsInt());
                }
            } else if (controlType.equals("SignupButton")) {
                // SignupButton needs nothing beyond the shared attributes.
                control = button = new SignupButton(button);
            } else if (controlType.equals("BrowserButton")) {
                BrowserButton browserButton;
                // A type of "view" embeds the browser in the page as a FRAME. Any other type, or
                // none at all, builds a launcher that opens the browser full screen under the
                // configured id.
                if (typeObj != null && "view".equals(typeObj.getAsString())) {
                    control = button = browserButton = new BrowserButton(button);
                    browserButton.setControlType(ControlType.FRAME);
                } else {
                    browserButton = new BrowserButton(button.getControlId());
                    button.setControlId(ConfigUtils.guid());
                    browserButton.setControlType(ControlType.FULL_SCREEN);

                    config.addControlToControlMap(browserButton);
                    button.setControl(browserButton);
                }
                // From here on, the settings apply to browserButton in both cases, whether it is
                // the page element or the launched full-screen control. The two flags mean true
                // only for the integer 1.
                if (controlObj.has("enableFileDownload")) {
                    browserButton.setFileDownload(controlObj.get("enableFileDownload").getAsInt() == 1);
                }
                if (controlObj.has("hasCookieConfirmation")) {
                    browserButton.setCookieConfirmation(controlObj.get("hasCookieConfirmation").getAsInt() == 1);
                }
                if (url != null) {
                    browserButton.setUrl(url.getAsString());
                }

                // The URL, the inline HTML, the field ids and the zip source are each optional and
                // stored independently. Field ids have their brackets stripped, like email fields.
                JsonElement html = controlObj.get("html");
                if (html != null) {
                    browserButton.setHtml(html.getAsString());
                }
                if (urlFieldIdField != null) {
                    browserButton.setUrlFieldId(urlFieldIdField.getAsString().replace("<", "").replace(">", ""));
                }

                JsonElement htmlFieldId = controlObj.get("htmlFieldId");
                if (htmlFieldId != null) {
                    browserButton.setHtmlFieldId(htmlFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                JsonElement codeSource = controlObj.get("codeSource");
                if (codeSource != null) {
                    browserButton.setCodeSource(codeSource.getAsString());
                }
                JsonElement zipFileUrl = controlObj.get("zipFileUrl");
                if (zipFileUrl != null) {
                    browserButton.setZipFileUrl(zipFileUrl.getAsString());
                }
                JsonElement indexPath = controlObj.get("indexPath");
                if (indexPath != null) {
                    browserButton.setIndexPath(indexPath.getAsString());
                }

                JsonElement newWebTab = controlObj.get("newWebTab");
                if (newWebTab != null) {
                    // newWebTab is read with getAsBoolean, so it expects true or false. A string
                    // or number such as 1 is parsed as text and reads as false.
                    browserButton.setNewWebTab(newWebTab.getAsBoolean());
                }

                if (typeObj != null) {
                    // The raw type string is stored as well, including "view", after the choice of
                    // shape above has been made.
                    browserButton.setType(typeObj.getAsString());
                }
                // Every browser control, whether embedded or launched, marks config as containing
                // a web view.
                config.setWebViewExist(true);
            } else if (controlType.equals("CallButton")) {
                control = button = new CallButton(button);
                CallButton callButton = (CallButton) button;
                if (phoneNumber != null) {
                    callButton.setPhoneNumber(phoneNumber.getAsString());
                }
                if (phoneFieldId != null) {
                    // The phone field id has its brackets stripped here. A fixed phone number and
                    // a field reference can both be set.
                    callButton.setPhoneFieldId(phoneFieldId.getAsString().replace("<", "").replace(">", ""));
                }
            } else if (controlType.equals("SendTextButton")) {
                // The SMS control stores its phone number, message text and their field ids
                // exactly as written, angle brackets included.
                control = button = new SendSMSButton(button);
                SendSMSButton sendSMSButton = (SendSMSButton) button;
                if (phoneNumber != null) {
                    sendSMSButton.setPhoneNumber(phoneNumber.getAsString());
                }
                if (phoneFieldId != null) {
                    sendSMSButton.setPhoneFieldId(phoneFieldId.getAsString());
                }
                if (textField != null) {
                    sendSMSButton.setMessageText(textField.getAsString());
                }
                if (textFieldId != null) {
                    sendSMSButton.setMessageTextFieldId(textFieldId.getAsString());
                }
                // ---- Address book
            } else if (controlType.equals("AddToContactsButton")) {
                // Each contact field id is optional and has its brackets stripped before being
                // stored, so "<company>" is saved as "company".
                control = button = new AddToContactsButton(button);
                AddToContactsButton addToContactsButton = (AddToContactsButton) button;

                JsonElement nameFieldId = controlObj.get("nameFieldId");
                if (nameFieldId != null) {
                    addToContactsButton.setNameFieldId(nameFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (addressFieldId != null) {
                    addToContactsButton.setAddressFieldId(addressFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (phoneFieldId != null) {
                    addToContactsButton.setPhoneFieldId(phoneFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (emailFieldIdField != null) {
                    addToContactsButton.setEmailFieldId(emailFieldIdField.getAsString().replace("<", "").replace(">", ""));
                }
                JsonElement companyFieldId = controlObj.get("companyFieldId");
                if (companyFieldId != null) {
                    addToContactsButton.setCompanyFieldId(companyFieldId.getAsString().replace("<", "").replace(">", ""));
                }

                JsonElement homePageFieldId = controlObj.get("homePageFieldId");
                if (homePageFieldId != null) {
                    addToContactsButton.setHomePageFieldId(homePageFieldId.getAsString().replace("<", "").replace(">", ""));
                }

                // ----- Social media
            } else if (controlType.equals("PostFacebookButton")) {
                // For social posting, a fixed post text and a text field id can both be set; the
                // field id has its brackets stripped.
                control = button = new PostFacebookButton(button);
                if (textFieldId != null) {
                    ((PostFacebookButton) button).setTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (textField != null) {
                    ((PostFacebookButton) button).setPostText(textField.getAsString());
                }
            } else if (controlType.equals("PostTwitterButton")) {
                control = button = new PostTwitterButton(button);
                // This type requires imageUrl: the value is read unconditionally, and an absent
                // key throws into the outer catch even though the base step accepted a text-only
                // button.
                button.setImageUrl(imageUrlObj.getAsString());
                if (textFieldId != null) {
                    ((PostTwitterButton) button).setTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (textField != null) {
                    ((PostTwitterButton) button).setPostText(textField.getAsString());
                }
            } else if (controlType.equals("MapButton")) {
                // NearbyParser builds the map control from the configured id, the navigation bar
                // title and the location field id, passing null for either of the last two when
                // absent. In this branch button keeps its configured id rather than receiving a
                // GUID.
                control = NearbyParser.parse(controlObj, button, button.getControlId(), initNavigationBarTitleObj != null ? initNavigationBarTitleObj.getAsString() : null, locationFieldIdObj != null ? locationFieldIdObj.getAsString() : null, config);
                config.addControlToControlMap(control);
                button.setControl(control);
            } else if (controlType.equals("RSSReaderButton")) {
                // Launcher shape for an RSS reader. initNavigationBarTitle is required here
                // because it is read unconditionally for both the full-screen reader and the
                // launcher.
                RSSReaderButton rssReaderButton = new RSSReaderButton(button.getControlId());
                control = rssReaderButton;
                button.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);

                control.setTitle(initNavigationBarTitleObj.getAsString());
                button.setTitle(initNavigationBarTitleObj.getAsString());

                if (tabIdObj != null) {
                     rssReaderButton.setTabId(tabIdObj.getAsString());
                }
                if (tabTypeObj != null) {
                     rssReaderButton.setTabType(tabTypeObj.getAsString());
                }
                if (urlFieldIdField != null) {
                    rssReaderButton.setUrlFieldId(FieldId.parseFromJson(urlFieldIdField));
                }
                if (url != null) {
                    rssReaderButton.setUrl(url.getAsString());
                }
                // Each RSS reader that is parsed creates a new full-screen item control and
                // registers it under the same fixed key, "rss-item-control".
                RSSItemControl rssItemControl = new RSSItemControl("rss-item-control");
                rssItemControl.setControlType(ControlType.FULL_SCREEN);
                config.addDynamicControl("rss-item-control", rssItemControl);

                config.addControlToControlMap(control);
                button.setControl(control);
            } else if (controlType.equals("TextInput")) {
                TextInput textInput = new TextInput(button, controlObj);
                control = button = textInput;
                // scrollable is required for text inputs. Only "1", or a JSON number 1, turns
                // scrolling on, and an absent key throws.
                textInput.setScrollable("1".equals(scrollableObj.getAsString()));
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
                if (fieldIdObj != null) {
                    textInput.setFieldId(FieldId.parseFromJson(fieldIdObj));
                }
                if (placeHolderObj != null) {
                    textInput.setPlaceHolder(placeHolderObj.getAsString());
                }
            } else if (controlType.equals("CountInput")) {
                control = button = new CountInput(button, controlObj);
                // CountInput reads its own settings from the JSON in its constructor; only the
                // field id is applied here.
                CountInput countInput = (CountInput) control;
                if (fieldIdObj != null) {
                    countInput.setFieldId(FieldId.parseFromJson(fieldIdObj));
                }

            } else if (controlType.equals("AdvancedCardInput")) {
                // A card input parses its own settings, then gets a list control and a wrapper
                // around the input and that list. Both are registered as dynamic controls under
                // their own ids, and the input stores the wrapper's id as its list control id.
                control = button = new CardInput(button);
                CardInput cardInput = (CardInput) button;
                cardInput.parseFromJson(controlObj, config, gson);
                AdvancedCardList advancedCardList = new AdvancedCardList(cardInput, config);
                config.addDynamicControl(advancedCardList.getControlId(), advancedCardList);
                AdvancedCardListWrapper advancedCardListWrapper = new AdvancedCardListWrapper(cardInput, advancedCardList);
                config.addDynamicControl(advancedCardListWrapper.getControlId(), advancedCardListWrapper);
                cardInput.setListControlId(advancedCardListWrapper.getControlId());
            } else if (controlType.equals("AddressInput")) {
                control = button = new AddressInput(button);
                AddressInput addressInput = (AddressInput) button;
                addressInput.parseFromJson(controlObj, config, gson);
                // An address input gets a list that also reads the same JSON, but only the wrapper
                // around that list is registered as a dynamic control. The input keeps the
                // wrapper's id.
                AdvancedAddressList advancedAddressList = new AdvancedAddressList(addressInput);
                advancedAddressList.fromJson(controlObj, config, gson);
                AdvancedAddressListWrapper advancedAddressListWrapper = new AdvancedAddressListWrapper(advancedAddressList);
                config.addDynamicControl(advancedAddressListWrapper.getControlId(), advancedAddressListWrapper);
                addressInput.setListControlId(advancedAddressListWrapper.getControlId());
            } else if (controlType.equals("AudioInput")) {
                control = button = new AudioInput(button);
                AudioInput audioInput = (AudioInput) button;
                // maxDuration and quality are required for audio input. The quality string is
                // turned into a RecordQuality through fromString.
                audioInput.setMaxDuration(controlObj.get("maxDuration").getAsInt());
                audioInput.setRecordQuality(RecordQuality.fromString(controlObj.get("quality").getAsString()));
                if (mediaFieldIdField != null) {
                    audioInput.setFieldId(FieldId.parseFromJson(mediaFieldIdField));
                }
            } else if (controlType.equals("VideoInput")) {
                control = button = new VideoInput(button);
                VideoInput videoInput = (VideoInput) button;
                // Video input has the same two required keys as audio input, plus an optional
                // thumbnail field id whose brackets are stripped, and an image scale type.
                videoInput.setMaxDuration(controlObj.get("maxDuration").getAsInt());
                videoInput.setRecordQuality(RecordQuality.fromString(controlObj.get("quality").getAsString()));
                if (mediaFieldIdField != null) {
                    videoInput.setFieldId(FieldId.parseFromJson(mediaFieldIdField));
                }
                if (thumbnailFieldIdField != null) {
                    videoInput.setThumbnailFieldId(thumbnailFieldIdField.getAsString().replace("<", "").replace(">", ""));
                }
                videoInput.setImageScaleType(ImageScaleType.parseFromJson(controlObj));
            } else if (controlType.equals("NumberCalculatedField") || controlType.equals("DatetimeCalculatedField") || controlType.equals("TextCalculatedField")) {
                // The number, date-time and text calculated types all produce the same class,
                // which reads its settings from the JSON and config itself.
                control = button = new CalculatedField(button, controlObj, config);
            } else if (controlType.equals("DSCalculatedField")) {
                control = button = new DSCalculatedField(button, controlObj, config);
            } else if (controlType.equals("DatetimeInput")) {
                control = button = new DatetimeInput(button, controlObj);
                DatetimeInput datetimeInput = (DatetimeInput) button;
                if (nameObj != null) {
                    datetimeInput.setName(nameObj.getAsString());
                }
                if (fieldIdObj != null) {
                    datetimeInput.setFieldId(FieldId.parseFromJson(fieldIdObj));
                }
                if (placeHolderObj != null) {
                    datetimeInput.setPlaceHolder(placeHolderObj.getAsString());
                }

            } else if (controlType.equals("DocumentUploadInput")) {
                control = button = new DocumentUploadInput(button);
                DocumentUploadInput documentUploadInput = (DocumentUploadInput) button;
                if (urlFieldIdField != null) {
                    documentUploadInput.setUrlFieldId(FieldId.parseFromJson(urlFieldIdField));
                }
                if (imageFieldId != null) {
                    documentUploadInput.setImageFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (controlObj.has("cloudStorage")) {
                    documentUploadInput.setCloudStorage(controlObj.get("cloudStorage").getAsString());
                }
                if (controlObj.has("useForImport")) {
                    documentUploadInput.setUseForImport(controlObj.get("useForImport").getAsBoolean());
                }
                // documentType is case-sensitive for "PDF" and case-insensitive for "any". "pdf"
                // gives INVALID, "Any" gives ANY, and an absent key leaves "" and gives INVALID.
                String documentType = "";
                if (controlObj.get("documentType") != null) {
                    documentType = controlObj.get("documentType").getAsString();
                }
                DocumentUploadInput.DocumentType type = documentType.equals("PDF") ? DocumentUploadInput.DocumentType.PDF : documentType.equalsIgnoreCase("any") ? DocumentUploadInput.DocumentType.ANY : DocumentUploadInput.DocumentType.INVALID;
                documentUploadInput.setDocumentType(type);
                // True only when the key exists and equals 1.
                documentUploadInput.setShowActionForAddedElements(controlObj.has("showActionForAddedElements") && controlObj.get("showActionForAddedElements").getAsInt() == 1);
                if (controlObj.has("helpMode")) {
                    // When helpMode is present, helpMessageUrl must be present too, otherwise the
                    // second call throws.
                    documentUploadInput.setHelpMessageMode(HelpMessageMode.fromInt(controlObj.get("helpMode").getAsInt()));
                    documentUploadInput.setHelpMessageUrl(controlObj.get("helpMessageUrl").getAsString());
                }
                JsonElement docUrlWebParamName = controlObj.get("docUrlWebParamName");
                if (docUrlWebParamName != null) {
                    documentUploadInput.setParameterName(docUrlWebParamName.getAsString());
                }
                documentUploadInput.setImageScaleType(ImageScaleType.parseFromJson(controlObj));
            } else if (controlType.equals("EmailPhotoButton")) {
                control = button = new EmailPhotoButton(button);
                EmailPhotoButton emailPhotoButton = (EmailPhotoButton) button;
                // The email-photo button requires both emailAddress and subject, which are read
                // without presence checks.
                emailPhotoButton.setEmailAddress(emailAddressField.getAsString());
                emailPhotoButton.setSubject(subjectObj.getAsString());
            } else if (controlType.equals("PhotoInput")) {
                control = button = new PhotoInput(button);
                PhotoInput photoInput = (PhotoInput) button;
                if (imageFieldId != null) {
                    photoInput.setFieldId(FieldId.parseFromJson(imageFieldId));

                }
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
                if (controlObj.has("allowedImageSource")) {
                    // The allowed image sources are filtered through parseAllowedImageSources, so
                    // only the recognised source bits are kept.
                    photoInput.setAllowedActions(parseAllowedImageSources(controlObj));
                }
                if (controlObj.has("default")) {
                    photoInput.setDefaultValue(controlObj.get("default").getAsString());
                }
                if (controlObj.has("resolution")) {
                    photoInput.setResolution(controlObj.get("resolution").getAsInt());
                }
                // allowMemos is required for photo inputs and means true only for 1.
                photoInput.setAllowMemos(1 == controlObj.get("allowMemos").getAsInt());
                photoInput.setImageScaleType(ImageScaleType.parseFromJson(controlObj));
            } else if (controlType.equals("LocationInput")) {
                control = button = new LocationInput(button);
                LocationInput locationInput = (LocationInput) button;
                // The address, map-image flag, latitude and longitude parameter names are all
                // required. includeMapImage is compared as text, so both "1" and a JSON number 1
                // turn it on.
                locationInput.setAddressParameterName(controlObj.get("addressParameterName").getAsString());
                locationInput.setIncludeMapImage("1".equals(controlObj.get("includeMapImage").getAsString()));
                locationInput.setLatitudeParameterName(controlObj.get("latitudeParameterName").getAsString());
                locationInput.setLongitudeParameterName(controlObj.get("longitudeParameterName").getAsString());

                JsonElement mapImageParameterNameObj = controlObj.get("mapImageParameterName");

                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
                if (mapImageParameterNameObj != null) {
                    locationInput.setMapImageParameterName(mapImageParameterNameObj.getAsString());
                }
                if (locationFieldIdObj != null) {
                    locationInput.setLocationFieldId(FieldId.parseFromJson(locationFieldIdObj));
                }
                if (addressFieldId != null) {
                    locationInput.setAddressFieldId(FieldId.parseFromJson(addressFieldId));
                }
                JsonElement mapImageFieldId = controlObj.get("mapImageFieldId");
                if (mapImageFieldId != null) {
                    locationInput.setMapImageFieldId(FieldId.parseFromJson(mapImageFieldId));
                }
                if (controlObj.get("default") != null) {
                    locationInput.setDefaultValue("<user.location>".equals(controlObj.get("default").getAsString()));
                    locationInput.setDefaultValue(controlObj.get("default").getAsString());
                }
                locationInput.setImageScaleType(ImageScaleType.parseFromJson(controlObj));
            } else if (controlType.equals("BarCodeInput") || controlType.equals("QRCodeInput")) {
                // "BarCodeInput" and "QRCodeInput" share one class, and only the latter sets the
                // QR flag. imageParameterName is required for both.
                control = button = new CodeInput(button);
                CodeInput codeInput = (CodeInput) button;
                if (controlType.equals("QRCodeInput")) {
                    codeInput.setQRCode(true);
                }

                codeInput.setParameterImageName(imageParameterName.getAsString());
                if (codeDataFieldId != null) {
                    codeInput.setCodeDataFieldId(FieldId.parseFromJson(codeDataFieldId));
                }
                if (codeImageFieldId != null) {
                    codeInput.setCodeImageFieldId(FieldId.parseFromJson(codeImageFieldId));
                }
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
                if (cameraObj != null) {
                    // Only the camera value "front" selects the front camera; any other value
                    // clears the flag.
                    codeInput.setUseFrontCamera("front".equals(cameraObj.getAsString()));
                }
                codeInput.setImageScaleType(ImageScaleType.parseFromJson(controlObj));
            } else if (controlType.equals("CustomButton")) {
                control = button = new CustomButton(button);
                CustomButton customButton = (CustomButton) button;
                // CustomButton requires initNavigationBarTitle. Its pages are then parsed by
                // PagesParser into the control itself, which is also the object returned.
                control.setTitle(initNavigationBarTitleObj.getAsString());

                PagesParser.parse(control, controlObj, gson, config);

                if (controlObj.has("availableForSubscribersOnly")) {
                    // Means true only for 1.
                    customButton.setAvailableForSubscribersOnly(controlObj.get("availableForSubscribersOnly").getAsInt() == 1);
                }
            } else if (controlType.equals("MultipleChoiceList")) {
                // The choice list reads its options from the JSON and config in its constructor;
                // the name, field id and placeholder are applied afterwards when present.
                control = button = new MultipleChoiceList(button, controlObj, config);
                MultipleChoiceList multipleChoiceList = (MultipleChoiceList) button;
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
                if (fieldIdObj != null) {
                    multipleChoiceList.setFieldId(FieldId.parseFromJson(fieldIdObj));
                }
                if (placeHolderObj != null) {
                    multipleChoiceList.setPlaceHolder(placeHolderObj.getAsString());
                }
            } else if (controlType.equals("NearbyNoCategoriesButton")) {
                // Launcher shape for a nearby search without categories. dataSource and
                // initNavigationBarTitle are both required.
                NearbyNoCategoriesButton nearbyNoCategoriesButton = new NearbyNoCategoriesButton(button.getControlId());
                control = nearbyNoCategoriesButton;
                button.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);
                nearbyNoCategoriesButton.setDataSource(controlObj.get("dataSource").getAsString());
                JsonElement searchText = controlObj.get("searchText");
                if (searchText != null) {
                    nearbyNoCategoriesButton.setSearchText(searchText.getAsString());
                }
                control.setTitle(initNavigationBarTitleObj.getAsString());
                button.setTitle(initNavigationBarTitleObj.getAsString());

                // When imageUrl is absent, the full-screen control gets a fixed default image
                // address. A present but blank imageUrl is passed through unchanged here, unlike
                // in the base step.
                control.setImageUrl(imageUrlObj != null ? imageUrlObj.getAsString() : "http://storage.appvendor.example/temp/app.png");
                if (titleObj != null) {
                    control.setLabel(titleObj.getAsString());
                }
                // The lookup runs during parsing, so only a control already registered in config
                // under "nearby-item" at this moment can be linked.
                control.setControl(config.getControlById("nearby-item"));
                config.addControlToControlMap(control);
                JsonElement forceResultMatch = controlObj.get("forceResultMatch");
                if (forceResultMatch != null) {
                    // The key forceResultMatch is stored as excludeFromSearch here, whereas on
                    // SearchButton the same key sets forceResultMatch.
                    nearbyNoCategoriesButton.setExcludeFromSearch(forceResultMatch.getAsString());
                }
                button.setControl(control);
            } else if (controlType.equals("NearbyButton")) {
                NearbyButton nearbyButton = new NearbyButton(button.getControlId());
                control = nearbyButton;
                button.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);
                // NearbyButton has the same required dataSource and navigation bar title as the
                // no-categories variant, plus optional tab settings.
                nearbyButton.setDataSource(controlObj.get("dataSource").getAsString());
                control.setTitle(initNavigationBarTitleObj.getAsString());
                button.setTitle(initNavigationBarTitleObj.getAsString());
                if (tabTypeObj != null) {
                    nearbyButton.setTabType(tabTypeObj.getAsString());
                }
                if (tabIdObj != null) {
                    nearbyButton.setTabId(tabIdObj.getAsString());
                }
                control.setImageUrl(imageUrlObj != null ? imageUrlObj.getAsString() : "http://storage.appvendor.example/temp/app.png");
                if (titleObj != null) {
                    control.setLabel(titleObj.getAsString());
                }
                // Links the full-screen control to the business-list control that is already
                // registered under the id given here.
                control.setControl(config.getControlById("nearby-bisiness-list"));
                config.addControlToControlMap(control);

                button.setControl(control);
            } else if (controlType.equals("SearchButton")) {
                // Launcher shape for search. Every search setting is optional except searchType,
                // which is read unconditionally.
                SearchButton searchButton = new SearchButton(button.getControlId());
                control = searchButton;
                button.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);
                JsonElement findDestinationText = controlObj.get("findDestinationText");
                if (findDestinationText != null) {
                    searchButton.setFindDestinationText(findDestinationText.getAsString());
                }
                JsonElement forceResultMatch = controlObj.get("forceResultMatch");
                if (forceResultMatch != null) {
                    searchButton.setForceResultMatch(forceResultMatch.getAsString());
                }
                JsonElement searchRestrictionText = controlObj.get("searchRestrictionText");
                if (searchRestrictionText != null) {
                    searchButton.setSearchRestrictionText(searchRestrictionText.getAsString());
                }
                searchButton.setSearchType(controlObj.get("searchType").getAsString());
                JsonElement showOnlineSwitch = controlObj.get("showOnlineSwitch");
                if (showOnlineSwitch != null) {
                    searchButton.setShowOnlineSwitch(showOnlineSwitch.getAsString());
                }
                JsonElement showSearchBar = controlObj.get("showSearchBar");
                if (showSearchBar != null) {
                    searchButton.setShowSearchBar(showSearchBar.getAsString());
                }
                JsonElement websiteUrl = controlObj.get("websiteUrl");
                if (websiteUrl != null) {
                    searchButton.setWebsiteUrl(websiteUrl.getAsString());
                }
                Control resultControl;
                // A search type of "business" shows results through the "nearby-item" control; any
                // other type, for example "web", uses "web-item".
                if ("business".equals(searchButton.getSearchType())) {
                    resultControl = config.getControlById("nearby-item");
                } else {
                    resultControl = config.getControlById("web-item");
                }
                control.setControl(resultControl);
                config.addControlToControlMap(control);
                button.setControl(control);
            } else if (controlType.equals("AdvancedListButton") || controlType.equals("AdvancedGalleryButton") || controlType.equals("AdvancedMapButton") || controlType.equals("FormReportListButton") || controlType.equals("TableSelectionInput") || controlType.equals("ShoppingCartControl") || controlType.equals("CalendarButton")) {
                // These seven types are built entirely by AdvancedControlParser from the base
                // button, and its result is both placed on the page and returned.
                control = button = AdvancedControlParser.parse(controlType, controlObj, button, gson, config);
            } else if (controlType.equals("QRScannerButton")) {
                // Launcher shape for the QR scanner. loadQRCodeList, showScanButton and
                // notShowActions are all required, and each means true only for "1".
                QRScannerButton qrScannerButton = new QRScannerButton(button.getControlId());
                control = qrScannerButton;
                button.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);

                qrScannerButton.setLoadQRCodeList("1".equals(controlObj.get("loadQRCodeList").getAsString()));
                qrScannerButton.setShowScanButton("1".equals(controlObj.get("showScanButton").getAsString()));
                qrScannerButton.setNotShowActions("1".equals(controlObj.get("notShowActions").getAsString()));

                control.setControl(config.getControlById("scanner-detail"));
                if (cameraObj != null) {
                    qrScannerButton.setUseFrontCamera("front".equals(cameraObj.getAsString()));
                }

                config.addControlToControlMap(control);
                button.setControl(control);
            } else if (controlType.equals("QRCodeButton")) {
                control = button = new QRCodeButton(button);
                QRCodeButton qrCodeButton = (QRCodeButton) button;
                // qrCodeContent and qrCodeImageUrl are required. This in-page button links to the
                // same "scanner-detail" control as the scanner launcher.
                qrCodeButton.setQrCodeContent(controlObj.get("qrCodeContent").getAsString());
                qrCodeButton.setQrCodeImageUrl(controlObj.get("qrCodeImageUrl").getAsString());
                control.setControl(config.getControlById("scanner-detail"));
            } else if (controlType.equals("DrawingButton")) {
                // Launcher shape with no settings of its own. button keeps its base type and gets
                // a new GUID, while the drawing screen takes the configured id.
                control = new DrawingButton(button.getControlId());
                button.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);

                config.addControlToControlMap(control);
                button.setControl(control);
            } else if (controlType.equals("DrawingInput")) {
                control = button = new DrawingInput(button);
                DrawingInput drawingInput = (DrawingInput) button;
                // name is required for drawing inputs and is read without a presence check.
                control.setName(nameObj.getAsString());
                if (imageFieldId != null) {
                    drawingInput.setFieldId(FieldId.parseFromJson(imageFieldId));
                }

                if (controlObj.has("default")) {
                    drawingInput.setDefaultValue(controlObj.get("default").getAsString());
                }
                drawingInput.setImageScaleType(ImageScaleType.parseFromJson(controlObj));
            }
            // ----- Forms
            else if (controlType.equals("CalculatorButton")) {
                // The calculator is a universal form flagged as calculator. formView is required
                // and must be an object, and its initNavigationBarTitle is optional.
                control = button = new UniversalFormControl(button);
                UniversalFormControl universalFormControl = (UniversalFormControl) button;
                universalFormControl.setCalculator(true);
                JsonObject calculatorJsonObj = formView.getAsJsonObject();
                if (calculatorJsonObj.has("initNavigationBarTitle")) {
                    control.setTitle(calculatorJsonObj.get("initNavigationBarTitle").getAsString());
                }
                // All controls parsed from the form view go onto a single page, so a calculator
                // always ends up with exactly one page.
                List<Control> controls = PagesParser.parseControls(calculatorJsonObj, gson, config);
                ArrayList<NorranexPage> pages = new ArrayList<>();
                NorranexPage page = new NorranexPage();
                page.setControls(controls);
                pages.add(page);
                universalFormControl.setPages(pages);
            } else if (controlType.equals("TableInput")) {
                control = button = new TableInput(button);
                TableInput tableInput = (TableInput) button;
                tableInput.parseFromJson(controlObj, config, gson);
                // The frame type is set after parseFromJson, so it overrides any control type the
                // table's own parsing may have set. name is required.
                control.setControlType(ControlType.FRAME);
                control.setName(nameObj.getAsString());
            } else if (controlType.equals("ClearButton")) {
                // Two type names map to two different actions: "ClearButton" gives RESET, while
                // "Clear" gives CLEAR.
                control = button = new FormActionButton(button, FormActionButton.ActionType.RESET);
            } else if (controlType.equals("Clear")) {
                control = button = new FormActionButton(button, FormActionButton.ActionType.CLEAR);
            } else if (controlType.equals("TrackingButton")) {
                // Tracking and stop-tracking read their settings through fromJson with config. A
                // dataSourceId must be numeric when present.
                control = button = new TrackingButton(button);
                TrackingButton trackingButton = (TrackingButton) button;
                trackingButton.fromJson(controlObj, config);
                if (dataSourceId != null) {
                    trackingButton.setDatasourceId(dataSourceId.getAsInt());
                }
            } else if (controlType.equals("StopTrackingButton")) {
                control = button = new StopTrackingButton(button);
                StopTrackingButton trackingButton = (StopTrackingButton) button;
                trackingButton.fromJson(controlObj, config);
                if (dataSourceId != null) {
                    trackingButton.setDatasourceId(dataSourceId.getAsInt());
                }
            } else if (controlType.equals("ForgotPasswordButton")) {
                control = button = new ForgotPasswordButton(button);
            } else if (controlType.equals("BooleanInput")) {
                control = button = new BooleanInput(button, controlObj);
                BooleanInput booleanInput = (BooleanInput) button;
                if (fieldIdObj != null) {
                    booleanInput.setFieldId(FieldId.parseFromJson(fieldIdObj));
                }
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
            } else if (controlType.equals("LogoutButton")) {
                control = button = new LogoutButton(button);
                LogoutButton logoutButton = (LogoutButton) button;
                if (modeObj != null) {
                    logoutButton.setMode(modeObj.getAsString());
                }
                if (controlObj.has("needConfirmation")) {
                    logoutButton.setNeedConfirmation(controlObj.get("needConfirmation").getAsInt() == 1);
                }
                if (operationNameObj != null) {
                    logoutButton.setOperationName(operationNameObj.getAsString());
                }
                if (consumerIdObj != null) {
                    logoutButton.setConsumerId(consumerIdObj.getAsInt());
                }
            } else if (controlType.equals("RemoveAccountButton")) {
                control = button = new RemoveAccountButton(button);
            } else if (controlType.equals("SubmitButton")) {
                control = button = new SubmitButton(button);
                SubmitButton submitButton = (SubmitButton) button;
                // The submit mode defaults to "General" when mode is absent. ignoreValidation and
                // showMessages each mean true only for 1.
                submitButton.setSubmitMode(modeObj != null ? modeObj.getAsString() : "General");

                JsonElement ignoreValidation = controlObj.get("ignoreValidation");
                if (ignoreValidation != null) {
                    submitButton.setIgnoreValidation(ignoreValidation.getAsInt() == 1);
                }

                if (showMessagesObj != null) {
                    submitButton.setShowMessages(showMessagesObj.getAsInt() == 1);
                }

                JsonElement command = controlObj.get("command");
                if (command != null) {
                    submitButton.setCustomCommand(command.getAsString());
                }

            } else if (controlType.equals("PDFViewer")) {
                // With type "view", the PDF viewer itself is placed on the page as a FULL_SCREEN
                // control. Otherwise a PDFButton is placed, and icon2 becomes its second image
                // URL.
                if (typeObj != null && "view".equals(typeObj.getAsString())) {
                    PDFViewerControl pdfViewerControl = new PDFViewerControl(button);
                    control = button = pdfViewerControl;
                    control.setControlType(ControlType.FULL_SCREEN);
                    if (url != null) {
                        pdfViewerControl.setUrl(url.getAsString());
                    }
                    if (fieldIdObj != null) {
                        pdfViewerControl.setFieldId(FieldId.parseFromJson(fieldIdObj));
                    }
                    JsonElement icon2 = controlObj.get("icon2");
                    if (icon2 != null) {
                        pdfViewerControl.setIcon2(icon2.getAsString());
                    }
                } else {
                    PDFButton pdfBtn = new PDFButton(button);
                    control = button = pdfBtn;
                    JsonElement icon2 = controlObj.get("icon2");
                    if (icon2 != null) {
                        pdfBtn.setImageUrl2(icon2.getAsString());
                    }
                    if (url != null) {
                        pdfBtn.setUrl(url.getAsString());
                    }
                    if (fieldIdObj != null) {
                        pdfBtn.setFieldId(FieldId.parseFromJson(fieldIdObj));
                    }
                }
            } else if (controlType.equals("UniversalFormButton") || controlType.equals("FormButton") || "SignupFormButton".equals(controlType) || "LoginFormButton".equals(controlType) || "PDFormButton".equals(controlType) || "PaymentFormButton".equals(controlType)) {

                // All six form type names are built by FormParser from the base button. control
                // holds the form until the frame-type handling below decides what goes on the
                // page.
                UniversalFormControl formControl = FormParser.parse(controlType, controlObj, button, gson, config);

                control = formControl;
                // A sign-up or login form flagged as the default records its id on config. The
                // setter is called for each such form that is parsed.
                if ((formControl instanceof SignUpControl) && ((SignUpControl) formControl).isDefaultForm()) {
                    config.setDefaultSignUpFormId(formControl.getControlId());
                } else if ((formControl instanceof LoginControl) && ((LoginControl) formControl).isDefaultForm()) {
                    config.setDefaultLoginFormId(formControl.getControlId());
                }

                // Auto-update needs all four conditions: type "UniversalFormButton", invisible
                // form mode, and useAutoSubmission present and equal to 1. Only the first
                // qualifying form is recorded, because the id is set only while config has none;
                // with forms A then B both qualifying, A is kept.
                boolean useAutoUpdate = "UniversalFormButton".equals(controlType) && formControl.isUseInvisibleFormMode() && controlObj.has("useAutoSubmission") && (controlObj.get("useAutoSubmission").getAsInt() == 1);
                if (useAutoUpdate && config.getAutoUpdateFormId() == null) {
                    config.setAutoUpdateFormId(formControl.getControlId());
                }
                // PDF forms always end up full screen. With BUTTON_VIEW the launcher shape is
                // used, and the formulas on the launched form are cleared so that only the
                // launcher on the page is governed by them. Any other frame type puts the form on
                // the page directly.
                if (control instanceof PdfFormControl) {
                    switch (formControl.getFrameType()) {
                        case BUTTON_VIEW: {
                            // the original button stays and opens the form full screen
                            button.setControl(control);
                            button.setControlId(ConfigUtils.guid());
                            config.addControlToControlMap(control);
                            formControl.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            control.setControlType(ControlType.FULL_SCREEN);
                            control.setEnablingFormula(null);
                            control.setViewingFormula(null);
                            break;
                        }
                        default: {
                            formControl.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            control.setControlType(ControlType.FULL_SCREEN);
                            button = formControl;
                        }
                    }
                } else {
                    // Forms that are not PDF forms are placed directly, whatever frame type
                    // FormParser gave them.
                    button = formControl;
                }
            } else if (controlType.equals("ShareButton")) {
                control = button = new ShareButton(button);
                ShareButton shareButton = (ShareButton) button;
                // A share button requires emailAddress, subject, message and shareOptions. A
                // non-array shareOptions is ignored, and empty entries are skipped, so ["email",
                // "", "sms"] adds email and sms.
                shareButton.setEmailAddress(emailAddressField.getAsString());
                shareButton.setSubject(subjectObj.getAsString());
                shareButton.setMessage(controlObj.get("message").getAsString());
                JsonElement shareOptions = controlObj.get("shareOptions");
                if (shareOptions.isJsonArray()) {
                    JsonArray shareOptionsArray = shareOptions.getAsJsonArray();
                    for (int i = 0; i < shareOptionsArray.size(); i++) {
                        String shareType = shareOptionsArray.get(i).getAsString();
                        if (shareType.length() > 0) {
                            shareButton.getShareOptions().add(shareType);
                        }
                    }
                }
                JsonElement isAttachScreenshot = controlObj.get("isAttachScreenshot");
                // Both flags mean true only when present and equal to 1.
                shareButton.setAttachScreenshot(isAttachScreenshot != null && isAttachScreenshot.getAsInt() == 1);
                JsonElement sharePredefinedOnly = controlObj.get("sharePredefinedOnly");
                shareButton.setSharePredefinedOnly(sharePredefinedOnly != null && sharePredefinedOnly.getAsInt() == 1);
            } else if (controlType.equals("SelectContactButton")) {
                control = button = new SelectContactButton(button);
                SelectContactButton selectContacButton = (SelectContactButton) button;
                // Contact fields are given as the raw formulaFields array, which must be a JSON
                // array when present.
                if (controlObj.get("formulaFields") != null) {
                    selectContacButton.setFieldsFromJsonArray(controlObj.get("formulaFields").getAsJsonArray());
                }
            } else if (controlType.equals("SubscriptionButton")) {
                control = button = new SubscriptionButton(button);
                SubscriptionButton subscriptionButton = (SubscriptionButton) button;
                // The subscription product id is read from the googlePlayProductId key when
                // present.
                JsonElement productId = controlObj.get("googlePlayProductId");
                if (productId != null) {
                    subscriptionButton.setProductId(productId.getAsString());
                }
            } else if (controlType.equals("CalculateButton")) {
                control = button = new CalculateButton(button);
                CalculateButton calculateButton = (CalculateButton) button;
                if (controlObj.has("calculateFields")) {
                    // The ids are appended in array order, and duplicates are kept, so ["a", "a"]
                    // adds "a" twice.
                    JsonArray calculateFieldsArray = controlObj.get("calculateFields").getAsJsonArray();
                    for (int i = 0; i < calculateFieldsArray.size(); i++) {
                        String calculatedFieldId = calculateFieldsArray.get(i).getAsString();
                        calculateButton.getCalculatedFieldsId().add(calculatedFieldId);
                    }
                }

            } else if (controlType.equals("GetDirectionsButton")) {
                control = button = new GetDirectionsButton(button);
                GetDirectionsButton getDirectionsButton = (GetDirectionsButton) button;
                if (locationFieldIdObj != null) {
                    getDirectionsButton.setLocationFieldId(FieldId.parseFromJson(locationFieldIdObj));
                }
            } else if (controlType.equals("NavigationButton")) {
                control = button = new NavigationButton(button);
                NavigationButton navigationButton = (NavigationButton) button;
                // Gson's getAsJsonObject returns null for an absent key, so navigationPath is
                // optional. When it is present, it must contain controlId. Every navigation button
                // is appended to config's navigation button list.
                JsonObject navigationPath = controlObj.getAsJsonObject("navigationPath");
                if (navigationPath != null) {
                    navigationButton.setReferControlId(navigationPath.get("controlId").getAsString());
                }
                config.getNavigationButtons().add(navigationButton);
            } else if (controlType.equals("AddToFavoritesButton")) {
                control = button = new AddToFavoritesButton(button, controlObj, config);

            } else if (controlType.equals("SelectButton")) {
                control = button = new SelectButton(button, controlObj);
            } else if (controlType.equals("DataUploadButton")) {
                control = button = new FileUploadInput(button, controlObj, config);
            } else if ("ChartButton".equals(controlType)) {
                // For charts, frameType "fullScreenView" places the chart on the page as full
                // screen. "framedView" places it as a FRAME with an optional image field id. Any
                // other value, including the default "", uses the launcher shape with the chart's
                // formulas cleared.
                ChartControl chartControl = new ChartControl(button, controlObj, config);
                control = chartControl;
                if ("fullScreenView".equals(frameType)) {
                    control.setControlType(ControlType.FULL_SCREEN);
                    button = chartControl;
                } else if ("framedView".equals(frameType)) {
                    control.setControlType(ControlType.FRAME);
                    if (imageFieldId != null) {
                        chartControl.setFieldId(FieldId.parseFromJson(imageFieldId));
                    }
                    button = chartControl;
                } else {
                    control.setControlType(ControlType.FULL_SCREEN);
                    control.setEnablingFormula(null);
                    control.setViewingFormula(null);
                    config.addControlToControlMap(control);
                    button.setControlId(ConfigUtils.guid());
                    button.setControl(control);
                }
            } else if ("ReminderButton".equals(controlType)) {
                // The reminder is always full screen. Only frameType "fullScreenView" places it on
                // the page directly; every other value uses the launcher shape with the formulas
                // cleared on the reminder.
                control = new ReminderButton(button);
                control.setControlType(ControlType.FULL_SCREEN);
                if (!"fullScreenView".equals(frameType)) {
                    control.setEnablingFormula(null);
                    control.setViewingFormula(null);
                    config.addControlToControlMap(control);
                    button.setControlId(ConfigUtils.guid());
                    button.setControl(control);
                } else {
                    button = control;
                }
            } else if ("RadioInput".equals(controlType)) {
                // Radio inputs and groups read their options in their constructors; the name and
                // field id are applied afterwards when present.
                control = button = new RadioInput(button, controlObj, config);
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
            } else if ("RadioGroup".equals(controlType)) {
                control = button = new RadioGroup(button, controlObj, config);
                RadioGroup radioGroup = (RadioGroup) button;
                if (fieldIdObj != null) {
                    radioGroup.setFieldId(FieldId.parseFromJson(fieldIdObj));
                }
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
            } else if ("SectionBreak".equals(controlType)) {
                control = button = new SectionBreaker(button);
                SectionBreaker sectionBreaker = (SectionBreaker) button;
                // The section breaker reads all of its settings from the JSON itself.
                sectionBreaker.parseFromJson(controlObj);
            } else if ("MultilineEntry".equals(controlType)) {
                MultilineEntryInput multilineEntryInput = new MultilineEntryInput(button);
                control = button = multilineEntryInput;
                multilineEntryInput.parseFromJson(controlObj, config, gson);
                // The frame type is forced after the multiline entry's own parsing, so it
                // overrides anything that parsing set.
                control.setControlType(ControlType.FRAME);
                if (nameObj != null) {
                    control.setName(nameObj.getAsString());
                }
            } else if ("AddToCartButton".equals(controlType)) {
                control = button = new AddToCartButton(button, controlObj);
            } else if ("AdvancedLabel".equals(controlType)) {
                // AdvancedLabel is deserialised by Gson straight from the JSON, so only what Gson
                // maps reaches it. The theme's font is registered when a theme exists, and the
                // formulas parsed earlier are set again.
                control = button = gson.fromJson(controlObj, AdvancedLabel.class);
                AdvancedLabel advancedLabel = (AdvancedLabel) button;
                TextLabelTheme textLabelTheme = advancedLabel.getTextLabelTheme();
                if (textLabelTheme != null) {
                    config.addFont(textLabelTheme.getFontName());
                }
                button.setEnablingFormula(enablingFormulae);
                button.setViewingFormula(viewingFormulae);
            } else if ("MultiTab".equals(controlType)) {
                // MultiTab is also built by Gson and forced to FRAME. Its pages come from the
                // extended page parser, and the tab font is registered with config.
                control = button = gson.fromJson(controlObj, MultiTabControl.class);
                button.setControlType(ControlType.FRAME);
                MultiTabControl multiTabControl = (MultiTabControl) button;
                List<NorranexPage> pages = PagesParser.parseNorranexPage(new NorranexPageExtendedParser(), controlObj, gson, config);
                button.setPages(pages);
                button.setEnablingFormula(enablingFormulae);
                button.setViewingFormula(viewingFormulae);
                config.addFont(multiTabControl.getTabFontName());
            } else if ("MultiplePhotoInput".equals(controlType)) {
                // MultiplePhotoInput is built by Gson as well, so the formulas and the field id
                // are applied explicitly afterwards.
                control = button = gson.fromJson(controlObj, MultiplePhotoInput.class);
                button.setEnablingFormula(enablingFormulae);
                button.setViewingFormula(viewingFormulae);
                MultiplePhotoInput multiplePhotoInput = (MultiplePhotoInput) button;
                if (fieldIdObj != null) {
                    multiplePhotoInput.setFieldId(FieldId.parseFromJson(fieldIdObj));
                }
            }

            // Each element of constraints is deserialised by Gson in array order. The list goes
            // onto button, the placed object, which for launchers is not the full-screen control.
            // A non-array value makes getAsJsonArray throw into the outer catch.
            if (controlObj.has("constraints")) {
                JsonArray jsonConstraints = controlObj.getAsJsonArray("constraints");
                List<Constraint> constraints = new ArrayList<>();
                for (JsonElement element : jsonConstraints) {
                    Constraint constraint = gson.fromJson(element, Constraint.class);
                    constraints.add(constraint);
                }
                button.setConstraints(constraints);
            }
            // The returned object is always registered here. For launchers that received a GUID,
            // this is a second registration besides the full-screen control under the original id.
            config.addControlToControlMap(button);
            // FormInput settings are read only after registration, and only for results that
            // implement FormInput.
            if (button instanceof FormInput) {
                FormInput.parseFromJson(controlObj, (FormInput) button);
            }

            // Sharing and auto-move both mean true only when present and equal to 1; a non-numeric
            // value throws.
            button.setSharingEnabled(isSharingEnabledObj != null && isSharingEnabledObj.getAsInt() == 1);
            button.setAutoMoveIfHidden(autoMoveOtherControlToFillSpaceObj != null ? autoMoveOtherControlToFillSpaceObj.getAsInt() == 1 : false);
            return button;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            String controlNameForMsg = "";
            if (controlObj != null && controlObj.has("controlType")) {
                controlNameForMsg += controlObj.get("controlType").getAsString();
            }
            if (controlObj != null && controlObj.has("title")) {
                controlNameForMsg += "  " + controlObj.get("title").getAsString();
            }
            if (controlObj != null && controlObj.has("name")) {
                controlNameForMsg += "  " + controlObj.get("name").getAsString();
            }
            String errorStr = StringUtils.isNotEmpty(controlNameForMsg) ?
                    "Invalid config. Cannot parse controls. Error at " + controlNameForMsg
                    : "Invalid config. Cannot parse controls. ";
            // The full JSON of the failing control is logged before the wrapped exception is
            // thrown.
            Timber.e(controlObj.toString());
            throw new IllegalArgumentException(errorStr, e);
        }
    }

    /**
     * Keeps only the bits of allowedImageSource that match the two PhotoInput source constants and
     * drops all others, so 0 gives 0. OR-ing the two masked values is the same as masking once
     * with both constants.
     */
    private static int parseAllowedImageSources(JsonObject controlObj) {
        int allowedSource = 0;
        int imageSource = controlObj.get("allowedImageSource").getAsInt();
        allowedSource = allowedSource | (imageSource & PhotoInput.TAKE_PHOTO);
        allowedSource = allowedSource | (imageSource & PhotoInput.CHOOSE_FROM_LIBRARY);
        return allowedSource;
    }

    /**
     * Returns null unless useFormulaForEnable reads as "1". Through getAsString, a JSON 1 and "1"
     * both qualify, while true or 1.0 read as "true" and "1.0" and do not. The formula is inverted
     * when formulaEnableType is present and not exactly "enable", so "disable" inverts and an
     * absent key does not. The formula text stays unset if enableFormula is absent.
     */
    public static Formula parseEnableDisableFormula(JsonObject controlObj) {
        JsonElement useFormulaForEnableObj = controlObj.get("useFormulaForEnable");
        Formula enablingFormula = null;
        if (useFormulaForEnableObj != null && "1".equals(useFormulaForEnableObj.getAsString())) {
            enablingFormula = new Formula();
            JsonElement formulaEnableTypeObj = controlObj.get("formulaEnableType");
            enablingFormula.setInverted(formulaEnableTypeObj != null ? !"enable".equals(formulaEnableTypeObj.getAsString()) : false);
            JsonElement enableFormulaObj = controlObj.get("enableFormula");
            if (enableFormulaObj != null) {
                enablingFormula.setFormula(enableFormulaObj.getAsString());
            }
        }
        return enablingFormula;
    }

    /**
     * Follows the same rules as the enable formula, using the show/hide keys.
     * useFormulaForViewingNew must read as "1", the formula is inverted for any present
     * formulaTypeNew other than exactly "show", and the text comes from viewingFormulaNew when
     * present.
     */
    public static Formula parseShowHideFormula(JsonObject controlObj) {
        JsonElement useFormulaForViewingNewObj = controlObj.get("useFormulaForViewingNew");
        Formula viewingFormula = null;
        if (useFormulaForViewingNewObj != null && "1".equals(useFormulaForViewingNewObj.getAsString())) {
            viewingFormula = new Formula();
            JsonElement formulaTypeNewObj = controlObj.get("formulaTypeNew");
            viewingFormula.setInverted(formulaTypeNewObj != null ? !"show".equals(formulaTypeNewObj.getAsString()) : false);
            JsonElement formulaNewObj = controlObj.get("viewingFormulaNew");
            if (formulaNewObj != null) {
                viewingFormula.setFormula(formulaNewObj.getAsString());
            }
        }
        return viewingFormula;
    }

}
