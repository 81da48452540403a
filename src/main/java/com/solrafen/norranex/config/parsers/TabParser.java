/*
 * Turns one tab entry of the JSON app configuration into the control that represents it as a tab.
 * jsonToTab first fills a generic image button with the settings all tabs share: title, font, id,
 * icon, name, allowed user types and viewing formula. It then branches on tabType. Most branches
 * wrap a new full-screen control in that button, give that control the configured id, give the
 * button an id from ConfigUtils.guid() and register the inner control with Config. Other branches
 * let a parser or a newly built object replace the button outright. Config is shared state
 * throughout: fonts, controls, dynamic controls and flags are written to it, and getControlById
 * lookups read controls already registered there.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.CommunityControl;
import com.solrafen.norranex.config.controls.CommunityQuestionControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.CustomButton;
import com.solrafen.norranex.config.controls.DrawingButton;
import com.solrafen.norranex.config.controls.FavoritesControl;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.LogoutButton;
import com.solrafen.norranex.config.controls.NearbyButton;
import com.solrafen.norranex.config.controls.NearbyNoCategoriesButton;
import com.solrafen.norranex.config.controls.NotificationItemControl;
import com.solrafen.norranex.config.controls.NotificationsControl;
import com.solrafen.norranex.config.controls.PDFViewerControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.QRScannerButton;
import com.solrafen.norranex.config.controls.RSSReaderButton;
import com.solrafen.norranex.config.controls.ScannerDetailControl;
import com.solrafen.norranex.config.controls.SearchButton;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.config.controls.dynamic.RSSItemControl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only the static jsonToTab entry point; being abstract, it cannot be instantiated directly.
 */
public abstract class TabParser {

    /**
     * Returns null when tabType is absent; otherwise the returned control has view TAB and view
     * type 0. Keys read with get(...).getAsString() and no null check are required: title (when
     * initNavigationBarTitle is missing), tabId, tabName and several case-specific keys. If one is
     * missing, get returns null and the call throws NullPointerException.
     */
    public static Control jsonToTab(JsonObject tabObject, Gson gson, Config config) {
        if (!tabObject.has("tabType")) {
            return null;
        }
        String tabType = tabObject.get("tabType").getAsString();
        NorranexButton tab = new NorranexButton();
        tab.setAdSettings(AdSettings.parse(tabObject));
        // Starts as an image button; branches that replace tab return a differently configured
        // object instead.
        tab.setControlType(ControlType.BUTTON_IMAGE);
        String title;
        JsonElement initNavigationBarTitle = tabObject.get("initNavigationBarTitle");
        // initNavigationBarTitle wins over title; for example, {title: A, initNavigationBarTitle:
        // B} gives B, and title is then not read at all.
        if (initNavigationBarTitle == null) {
            title = tabObject.get("title").getAsString();
        } else {
            title = initNavigationBarTitle.getAsString();
        }
        tab.setTitle(title);
        JsonElement customFont = tabObject.get("customFont");
        if (customFont != null) {
            String fontFileName = customFont.getAsString();
            tab.setCustomFontName(fontFileName);
            // The font file name is recorded in Config as well as on this tab.
            config.addFont(fontFileName);
        }
        // Tab Id
        String tabId = tabObject.get("tabId").getAsString();
        tab.setControlId(tabId);
        // tabId is still read, and required, even when controlId is present; controlId then
        // overrides it, so the inner controls created below take controlId.
        if (tabObject.get("controlId") != null) {
            tab.setControlId(tabObject.get("controlId").getAsString());
        }
        JsonElement tabImageUrl = tabObject.get("tabImageUrl");
        if (tabImageUrl != null) {
            tab.setImageUrl(tabImageUrl.getAsString());
        } else {
            // Tabs without tabImageUrl get a fixed fallback image URL.
            tab.setImageUrl("http://storage.example/temp/app.png");
        }
        tab.setName(tabObject.get("tabName").getAsString());
        // The raw tabType string is kept on the button, separately from the choice made by the
        // switch below.
        tab.setControlTypeConfig(tabType);


        // url is optional for PDFViewerTab and Browser, but RssReader reads it with no null check.
        JsonElement urlObject = tabObject.get("url");

        // Allowed User Types
        JsonElement allowedUserTypes = tabObject.get("allowedUserTypes");
        if (allowedUserTypes != null) {
            tab.setAllowedUserTypes(UserTypeSettings.GetSettingsFromJson(allowedUserTypes.getAsJsonArray()));
        }

        // Viewing Formula
        JsonElement permissionOption = tabObject.get("permissionOption");
        // A formula is attached only when permissionOption is exactly formula; formulaType and
        // viewingFormula must then both be present.
        if (permissionOption != null && "formula".equals(permissionOption.getAsString())) {
            Formula viewingFormula = new Formula();
            // Only formulaType show gives a non-inverted formula; any other value, for example
            // hide, inverts it.
            if ("show".equals(tabObject.get("formulaType").getAsString())) {
                viewingFormula.setInverted(false);
            } else {
                viewingFormula.setInverted(true);
            }
            viewingFormula.setFormula(tabObject.get("viewingFormula").getAsString());
            tab.setViewingFormula(viewingFormula);
        }
        // dataSource is required by Nearby and NearbyNoCategories, which call getAsString on it
        // unchecked; camera is read only by QRScanner.
        JsonElement dataSourceElement = tabObject.get("dataSource");
        JsonElement cameraObject = tabObject.get("camera");
        NorranexButton control;
        // Common pattern: the inner control is built with the tab's current id, then the tab takes
        // an id from ConfigUtils.guid(). The configured id thus identifies the full-screen
        // content, and the outer button gets a separate id.
        switch (tabType) {
            case "Nearby":
                NearbyButton nearbyButton = new NearbyButton(tab.getControlId());
                control = nearbyButton;
                // Must come after the NearbyButton is constructed, because the constructor reads
                // the id that this line replaces.
                tab.setControlId(ConfigUtils.guid());
                String dataSource = dataSourceElement.getAsString();
                nearbyButton.setDataSource(dataSource);
                control.setControlType(ControlType.FULL_SCREEN);
                // The list detail is looked up by a fixed id in Config, so the result depends on
                // what was registered there before this call.
                Control item = config.getControlById("nearby-bisiness-list");
                control.setControl(item);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "Calculator":
                // Built from tab and, unlike most cases, keeps the tab's id rather than taking one
                // from ConfigUtils.guid().
                UniversalFormControl universalFormControl = new UniversalFormControl(tab);
                control = universalFormControl;
                control.setTitle(tab.getTitle());
                universalFormControl.setCalculator(true);
                // The controls array is required here; ControlParser parses each element in order,
                // and all the results go onto one page.
                JsonArray elements = tabObject.get(ControlProperty.CONTROLS).getAsJsonArray();
                List<Control> calculatorControls = new ArrayList<>();
                for (int i = 0; i < elements.size(); i++) {
                    calculatorControls.add(ControlParser.parse(elements.get(i).getAsJsonObject(), gson, config));
                }
                ArrayList<NorranexPage> pages = new ArrayList<>();
                NorranexPage page = new NorranexPage();
                page.setControls(calculatorControls);
                pages.add(page);
                universalFormControl.setPages(pages);
                // The calculator form itself becomes the tab
                tab = control;
                break;
            case "FormReportListTab":
            case "AdvancedListTab":
            case "AdvancedGalleryTab":
            case "AdvancedMapTab":
            case "CalendarTab":
                // The advanced parser's return value replaces the button, so whatever it returns
                // gets the TAB view settings at the end.
                tab = AdvancedControlParser.parse(tabType, tabObject, tab, gson, config);
                break;
            case "PDFViewerTab":
                PDFViewerControl pdfViewerControl = new PDFViewerControl(tab.getControlId());
                control = pdfViewerControl;
                tab.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);
                // Without url the viewer is still created and registered, just with no URL set.
                if (urlObject != null) {
                    pdfViewerControl.setUrl(urlObject.getAsString());
                }
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "Form":
            case "UniversalFormTab":
            case "PaymentFormTab":
            case "SignupFormTab":
            case "LoginFormTab":
            case "PDFormTab":
                NorranexButton formControl = FormParser.parse(tabType, tabObject, tab, gson, config);
                // Branches on the runtime type that FormParser returns, not on tabType, so any
                // form tab type takes this path whenever the result is a PdfFormControl.
                if (formControl instanceof PdfFormControl) {
                    // PDF forms open full screen from the original tab
                    tab.setControlId(ConfigUtils.guid());
                    tab.setControl(formControl);
                    config.addControlToControlMap(formControl);
                    formControl.setControlType(ControlType.FULL_SCREEN);
                } else {
                    // Every other form result replaces the button outright.
                    tab = formControl;
                }
                break;
            case "Map":
                // No id is taken from ConfigUtils.guid() here; the tab keeps its id, which
                // NearbyParser receives along with the title and a null argument.
                control = NearbyParser.parse(tabObject, tab, tab.getControlId(), tab.getTitle(), null, config);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "Logout":
                LogoutButton logoutButton = new LogoutButton(tab.getControlId());
                control = logoutButton;
                tab.setControlId(ConfigUtils.guid());
                control.setTitle(tab.getTitle());
                if (tabObject.get("mode") != null) {
                    logoutButton.setMode(tabObject.get("mode").getAsString());
                }
                if (tabObject.has("needConfirmation")) {
                    // Only the integer 1 turns confirmation on; 0 or 2 gives false, and a
                    // non-numeric value makes getAsInt throw.
                    logoutButton.setNeedConfirmation(tabObject.get("needConfirmation").getAsInt() == 1);
                }
                JsonElement operationName = tabObject.get("operationName");
                if (operationName != null) {
                    logoutButton.setOperationName(operationName.getAsString());
                }
                JsonElement consumerIdConfig = tabObject.get("consumerId");
                // A blank consumerId, such as an empty or whitespace-only string, is skipped; any
                // other value must parse as an integer.
                if (consumerIdConfig != null && StringUtils.isNotBlank(consumerIdConfig.getAsString())) {
                    logoutButton.setConsumerId(consumerIdConfig.getAsInt());
                }
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "QRScanner":
                QRScannerButton qrScannerButton = new QRScannerButton(tab.getControlId());
                control = qrScannerButton;
                tab.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);
                // These three keys are required; only the string 1 gives true, so 0, true or yes
                // all give false.
                boolean loadQrcodeList = "1".equals(tabObject.get("loadQRCodeList").getAsString());
                qrScannerButton.setLoadQRCodeList(loadQrcodeList);
                qrScannerButton.setShowScanButton("1".equals(tabObject.get("showScanButton").getAsString()));
                qrScannerButton.setNotShowActions("1".equals(tabObject.get("notShowActions").getAsString()));

                config.addControlToControlMap(control);

                // The scanner-detail control is looked up in Config, so it must have been
                // registered before this tab is parsed for the lookup to find it.
                control.setControl(config.getControlById("scanner-detail"));
                if (cameraObject != null) {
                    // Only camera front selects the front camera; any other value, such as back,
                    // passes false.
                    qrScannerButton.setUseFrontCamera("front".equals(cameraObject.getAsString()));
                }
                tab.setControl(control);
                break;
            case "Search":
                SearchButton searchButton = new SearchButton(tab.getControlId());
                control = searchButton;
                tab.setControlId(ConfigUtils.guid());
                JsonElement findDestinationText = tabObject.get("findDestinationText");
                if (findDestinationText != null) {
                    searchButton.setFindDestinationText(findDestinationText.getAsString());
                }
                JsonElement forceResultMatch = tabObject.get("forceResultMatch");
                if (forceResultMatch != null) {
                    searchButton.setForceResultMatch(forceResultMatch.getAsString());
                }
                JsonElement searchRestrictionText = tabObject.get("searchRestrictionText");
                if (searchRestrictionText != null) {
                    searchButton.setSearchRestrictionText(searchRestrictionText.getAsString());
                }
                // searchType is required; it also picks the detail control below.
                searchButton.setSearchType(tabObject.get("searchType").getAsString());
                JsonElement showOnlineSwitch = tabObject.get("showOnlineSwitch");
                if (showOnlineSwitch != null) {
                    searchButton.setShowOnlineSwitch(showOnlineSwitch.getAsString());
                }
                JsonElement showSearchBar = tabObject.get("showSearchBar");
                if (showSearchBar != null) {
                    searchButton.setShowSearchBar(showSearchBar.getAsString());
                }
                JsonElement websiteUrl = tabObject.get("websiteUrl");
                if (websiteUrl != null) {
                    searchButton.setWebsiteUrl(websiteUrl.getAsString());
                }
                control.setControlType(ControlType.FULL_SCREEN);
                Control searchDetailControl;
                // business maps to the nearby-item detail; every other search type, for example
                // web, maps to web-item.
                if ("business".equals(searchButton.getSearchType())) {
                    searchDetailControl = config.getControlById("nearby-item");
                } else {
                    searchDetailControl = config.getControlById("web-item");
                }
                control.setControl(searchDetailControl);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "QRCode":
                // Built from tab. The new button, not tab, is returned and takes an id from
                // ConfigUtils.guid(), while the scanner detail takes the configured id.
                control = new NorranexButton(tab);
                ScannerDetailControl scannerDetailControl = new ScannerDetailControl(tab.getControlId());
                scannerDetailControl.setControlType(ControlType.FULL_SCREEN);
                control.setControlId(ConfigUtils.guid());
                control.setControl(scannerDetailControl);
                // qrCodeContent and qrCodeImageUrl are both required.
                String qrCodeContent = tabObject.get("qrCodeContent").getAsString();
                scannerDetailControl.setQrCodeContent(qrCodeContent);
                String qrCodeImageUrl = tabObject.get("qrCodeImageUrl").getAsString();
                scannerDetailControl.setQrCodeImageUrl(qrCodeImageUrl);
                // Presence alone decides: useFrontCamera set to 0 or false still yields true.
                boolean useFrontCamera = tabObject.get("useFrontCamera") != null;
                scannerDetailControl.setUseFrontCamera(useFrontCamera);
                // Only the scanner detail is registered in Config; the returned button is not.
                config.addControlToControlMap(scannerDetailControl);
                // The copy of the tab is returned instead of the original
                tab = control;
                break;
            case "Drawing":
                control = new DrawingButton(tab.getControlId());
                tab.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "Deals":
                control = new NotificationsControl(tab.getControlId());
                tab.setControlId(ConfigUtils.guid());
                // The list and its subcontrol share the full-screen type.
                final ControlType controlType = ControlType.FULL_SCREEN;
                control.setControlType(controlType);
                NorranexButton subControl;
                // Each Deals tab constructs and registers its own subcontrol with the fixed string
                // notification-item.
                subControl = new NotificationItemControl("notification-item");
                subControl.setControlType(controlType);
                config.addControlToControlMap(subControl);
                control.setControl(subControl);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "RssReader":
                // url is required here: urlObject is read without a null check, unlike in Browser
                // and PDFViewerTab.
                control = new RSSReaderButton(tab.getControlId());
                control.setTitle(tab.getTitle());
                tab.setControlId(ConfigUtils.guid());
                control.setControlType(ControlType.FULL_SCREEN);
                ((RSSReaderButton) control).setUrl(urlObject.getAsString());
                RSSItemControl rssItemControl = new RSSItemControl("rss-item-control");
                rssItemControl.setControlType(ControlType.FULL_SCREEN);
                // The item control goes into Config as a dynamic control keyed by
                // rss-item-control, separately from the control map.
                config.addDynamicControl("rss-item-control", rssItemControl);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            // Each optional key below is applied only when present; hasCookieConfirmation is true
            // only for the integer 1.
            case "Browser":
                control = new BrowserButton(tab.getControlId());
                control.setTitle(tab.getTitle());
                control.setControlType(ControlType.FULL_SCREEN);
                if (urlObject != null) {
                    ((BrowserButton) control).setUrl(urlObject.getAsString());
                }
                if (tabObject.has("hasCookieConfirmation")) {
                    ((BrowserButton) control).setCookieConfirmation(tabObject.get("hasCookieConfirmation").getAsInt() == 1);
                }
                JsonElement htmlObject = tabObject.get("html");
                if (htmlObject != null) {
                    ((BrowserButton) control).setHtml(htmlObject.getAsString());
                }

                JsonElement codeSourceObject = tabObject.get("codeSource");
                if (codeSourceObject != null) {
                    ((BrowserButton) control).setCodeSource(codeSourceObject.getAsString());
                }
                JsonElement zipFileUrlObject = tabObject.get("zipFileUrl");
                if (zipFileUrlObject != null) {
                    ((BrowserButton) control).setZipFileUrl(zipFileUrlObject.getAsString());
                }
                JsonElement indexPathObject = tabObject.get("indexPath");
                if (indexPathObject != null) {
                    ((BrowserButton) control).setIndexPath(indexPathObject.getAsString());
                }
                config.addControlToControlMap(control);
                // The tab's id changes only after the BrowserButton has taken the configured id
                // and been registered.
                tab.setControlId(ConfigUtils.guid());
                tab.setControl(control);
                // Marks in Config that at least one web view tab exists.
                config.setWebViewExist(true);
                break;
            case "Community":
                // explainCommunityMessage and explainCommunityTitle are required;
                // disableAddDiscussions is optional and disables adding only when it equals 1.
                control = new CommunityControl(tab.getControlId());
                tab.setControlId(ConfigUtils.guid());
                ((CommunityControl) control).setExplainCommunityMessage(tabObject.get("explainCommunityMessage").getAsString());
                ((CommunityControl) control).setExplainCommunityTitle(tabObject.get("explainCommunityTitle").getAsString());
                JsonElement disableAddDiscussions = tabObject.get("disableAddDiscussions");
                boolean isDisabled = disableAddDiscussions != null && disableAddDiscussions.getAsInt() == 1;
                ((CommunityControl) control).setDisableAddDiscussions(isDisabled);
                control.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(control);
                // Reuses the subControl variable declared in the Deals case, since all cases of a
                // switch share one scope.
                subControl = new CommunityQuestionControl("question-item");
                subControl.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(subControl);
                control.setControl(subControl);
                tab.setControl(control);
                break;
            case "Custom":
                control = new CustomButton(tab);
                // PagesParser receives the button, tabObject, gson and config; the check below
                // reads the controls it leaves on the button.
                PagesParser.parse(control, tabObject, gson, config);

                List<Control> controls = control.getControls();
                // Unwraps a lone video. If the button has exactly one child, and that child has
                // exactly one child that is a VideoButton, the inner list becomes the button's
                // controls. For example, [page[video]] becomes [video], while [page[video, text]]
                // stays as it is.
                if (controls != null && controls.size() == 1 && controls.get(0).getControls() != null && controls.get(0).getControls().size() == 1) {
                    if (controls.get(0).getControls().get(0) instanceof VideoButton) {
                        control.setControls(controls.get(0).getControls());
                    }
                }
                // availableForSubscribersOnly is true only for the integer 1.
                if (tabObject.has("availableForSubscribersOnly")) {
                    ((CustomButton) control).setAvailableForSubscribersOnly(tabObject.get("availableForSubscribersOnly").getAsInt() == 1);
                }
                control.setTitle(tab.getTitle());
                // The custom button replaces tab and keeps the configured id.
                tab = control;
                break;
            case "Favorites":
                control = new FavoritesControl(tab.getControlId());
                tab.setControlId(ConfigUtils.guid());
                // Records in Config that a favorites tab exists.
                config.setHasFavoritesTab(true);
                control.setControlType(ControlType.FULL_SCREEN);
                Control favoritesDetailControl = config.getControlById("nearby-item");
                control.setControl(favoritesDetailControl);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            case "NearbyNoCategories":
                NearbyNoCategoriesButton nearbyNoCategoriesButton = new NearbyNoCategoriesButton(tab.getControlId());
                control = nearbyNoCategoriesButton;
                tab.setControlId(ConfigUtils.guid());
                nearbyNoCategoriesButton.setDataSource(dataSourceElement.getAsString());
                JsonElement searchText = tabObject.get("searchText");
                if (searchText != null) {
                    nearbyNoCategoriesButton.setSearchText(searchText.getAsString());
                }
                // The exclusion text is read from forceResultMatch, the same key the Search case
                // passes to setForceResultMatch.
                JsonElement excludeResultText = tabObject.get("forceResultMatch");
                if (excludeResultText != null) {
                    nearbyNoCategoriesButton.setExcludeFromSearch(excludeResultText.getAsString());
                }
                control.setControlType(ControlType.FULL_SCREEN);
                Control searchNearbyDetailControl = config.getControlById("nearby-item");
                control.setControl(searchNearbyDetailControl);
                config.addControlToControlMap(control);
                tab.setControl(control);
                break;
            // Unknown tab types fall through and return the plain image button with only the
            // common settings.
            default:
                break;
        }
        // Applies to whichever object tab now refers to, including replacements from Calculator,
        // forms, advanced tabs, QRCode and Custom.
        tab.setControlView(Control.ControlView.TAB);
        tab.setControlViewType(0);
        return tab;
    }
}
