/*
 * Turns a JSON configuration text into a filled Config. parse reads the root object once and
 * builds one Gson with ConfigAdapterFactory, which it passes to NavigationSettings, AppTheme and
 * TabParser. It copies top-level fields and hands subsections to the private helpers and other
 * parsers. The order of work matters: the AppTheme is attached to the config, then the built-in
 * controls are registered, then the tabs are parsed. While the tab loop runs it records which tab
 * wraps each community control. Navigation-button references are rewritten only at the end, once
 * that record is complete.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.AmazonConfiguration;
import com.solrafen.norranex.config.CanvasSettings;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.NavigationSettings;
import com.solrafen.norranex.config.PaymentSettings;
import com.solrafen.norranex.config.controls.AudioPlayer;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.CommunityControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.MapNearbyControl;
import com.solrafen.norranex.config.controls.MoreTabControl;
import com.solrafen.norranex.config.controls.NavigationButton;
import com.solrafen.norranex.config.controls.NavigationDivider;
import com.solrafen.norranex.config.controls.NearbyBusinessListControl;
import com.solrafen.norranex.config.controls.NearbyItemControl;
import com.solrafen.norranex.config.controls.ReviewListControl;
import com.solrafen.norranex.config.controls.ScannerDetailControl;
import com.solrafen.norranex.config.controls.SignUpControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.iap.InterstitialAdSettings;
import com.solrafen.norranex.config.iap.PurchaseConfig;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.json.factories.ConfigAdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class ConfigParser {

    /**
     * Builds the built-in controls that the JSON never declares. parse registers them in the
     * control map before any tab. Each NorranexButton wrapper holds the full-screen control it
     * opens.
     */
    private static List getAdditionalControl() {
        List result = new ArrayList();

        NearbyBusinessListControl nearbyList = new NearbyBusinessListControl("nearby-bisiness-list");
        nearbyList.setControlType(ControlType.FULL_SCREEN);
        result.add(nearbyList);

        NearbyItemControl nearbyItem = new NearbyItemControl("nearby-item");
        nearbyItem.setControlType(ControlType.FULL_SCREEN);
        result.add(nearbyItem);
        // The list control holds the item control as its child, and the item is also added on its
        // own so it is registered under its own id.
        nearbyList.setControl(nearbyItem);
        NorranexButton nearbyItemWrapper = new NorranexButton();
        nearbyItemWrapper.setControlId("nearby-item-wrapper");
        nearbyItemWrapper.setControl(nearbyItem);
        result.add(nearbyItemWrapper);

        MapNearbyControl mapNearby = new MapNearbyControl("nearby-map-view");
        mapNearby.setControlType(ControlType.FULL_SCREEN);
        result.add(mapNearby);
        // The variable is reassigned below for the more-tab wrapper, but each NorranexButton is a
        // new object, so both wrappers end up in the list.
        NorranexButton moreTabButton = new NorranexButton();
        moreTabButton.setControlId("nearby-map-view-wrapper");
        moreTabButton.setControl(mapNearby);
        result.add(moreTabButton);

        MoreTabControl moreRabCotnrol = new MoreTabControl("more-tab-control");
        moreRabCotnrol.setControlType(ControlType.FULL_SCREEN);
        result.add(moreRabCotnrol);
        moreTabButton = new NorranexButton();
        moreTabButton.setControlId("more-tab-button");
        moreTabButton.setControl(moreRabCotnrol);
        result.add(moreTabButton);

        ScannerDetailControl scannerDetailControl = new ScannerDetailControl("scanner-detail");
        scannerDetailControl.setControlType(ControlType.FULL_SCREEN);
        result.add(scannerDetailControl);

        BrowserButton browserButton = new BrowserButton("web-item");
        browserButton.setControlType(ControlType.FULL_SCREEN);
        result.add(browserButton);
        NorranexButton htmlButton = new NorranexButton();
        htmlButton.setControlId("html-button");
        htmlButton.setControl(browserButton);
        result.add(htmlButton);

        // ReviewListControl is a NorranexButton subtype, yet it is still wrapped like the other
        // full-screen controls.
        NorranexButton reviewListControl = new ReviewListControl();
        reviewListControl.setControlId("review-list");
        reviewListControl.setControlType(ControlType.FULL_SCREEN);
        result.add(reviewListControl);
        NorranexButton reviewListControlWrapper = new NorranexButton();
        reviewListControlWrapper.setControl(reviewListControl);
        reviewListControlWrapper.setControlId("review-list-wrapper");
        result.add(reviewListControlWrapper);

        // Unlike the other built-ins, the audio player gets no FULL_SCREEN type and no wrapper.
        AudioPlayer audioPlayerControl = new AudioPlayer();
        audioPlayerControl.setControlId("audio-player");
        audioPlayerControl.setShowSeekBar(true);
        result.add(audioPlayerControl);

        return result;
    }

    /**
     * Missing required keys (appDbId, appId, appVersion, language, requestProcessorUrl, appName,
     * tabs) make get return null, and the chained getAs call then throws a NullPointerException.
     * Malformed text throws from JsonParser, and a root that is not an object throws from
     * getAsJsonObject.
     */
    public static Config parse(String text) {
        Config config = new Config();
        JsonParser jsonParser = new JsonParser();
        final JsonObject rootJsonElement = jsonParser.parse(text).getAsJsonObject();
        System.gc();
        // serializeNulls only affects writing JSON; for parsing, what counts is the registered
        // adapter factory that the delegated parsers share.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ConfigAdapterFactory())
                .serializeNulls().create();

        // When canvasSettings is absent, getAsJsonObject returns null and Gson's fromJson returns
        // null for a null element, so the canvas settings are set to null.
        config.setCanvasSettings(gson.fromJson(rootJsonElement.getAsJsonObject("canvasSettings"), CanvasSettings.class));
        config.setNavigationSettings(NavigationSettings.fromJson(rootJsonElement, gson));

        JsonObject interstitialAds = rootJsonElement.getAsJsonObject("interstitialAds");
        if (interstitialAds != null) {
            config.setInterstitialAdSettings(gson.fromJson(interstitialAds, InterstitialAdSettings.class));
        }

        // Once the object is present, all four keys are required. The fields are written straight
        // onto the object from getPopupMessageSettings, so Config must already hold one. For
        // useCustomStoreUrl, only the integer 1 means true.
        JsonObject popupMessagesSettings = rootJsonElement.getAsJsonObject("popupMessagesSettings");
        if (popupMessagesSettings != null) {
            config.getPopupMessageSettings().rateshowCondition = popupMessagesSettings.get("rateShowCondition").getAsInt();
            config.getPopupMessageSettings().useCustomStoreUrl = popupMessagesSettings.get("useCustomStoreUrl").getAsInt() == 1;
            config.getPopupMessageSettings().customStoreUrl = popupMessagesSettings.get("customStoreUrl").getAsString();
            config.getPopupMessageSettings().signupShowCondition = popupMessagesSettings.get("signupShowCondition").getAsInt();
        }

        // The section is turned back into a string and parsed by the same Gson, so the adapter
        // factory still applies.
        if(rootJsonElement.has("paymentSettings")){
            config.setPaymentSettings(gson.fromJson(rootJsonElement.getAsJsonObject("paymentSettings").toString(),
                    PaymentSettings.class));
        }

        if(rootJsonElement.has("ownerInfo")){
            config.setOwnerInfo(gson.fromJson(rootJsonElement.getAsJsonObject("ownerInfo"),
                    Config.OwnerInfo.class));
        }

        if(rootJsonElement.has("useCookie")){
            config.setUseCookie(rootJsonElement.get("useCookie").getAsInt() == 1);
        }
        parseInAppPurchaseConfig(config, rootJsonElement);
        parseDocumentImport(config, rootJsonElement);

        JsonElement fontsUrlJson = rootJsonElement.get("fontsUrl");
        if (fontsUrlJson != null) {
            config.setFontsUrl(fontsUrlJson.getAsString());
        }
        config.setAppDbId(rootJsonElement.get("appDbId").getAsInt());
        config.setAppId(rootJsonElement.get("appId").getAsString());
        config.setAppVersion(rootJsonElement.get("appVersion").getAsString());
        config.setLanguage(rootJsonElement.get("language").getAsString());
        config.setRequestProcessorUrl(rootJsonElement.get("requestProcessorUrl").getAsString());
        config.setAppName(rootJsonElement.get("appName").getAsString());
        final JsonElement backButton = rootJsonElement.get("backButtonFunction");
        // When backButtonFunction is absent, the text "Close the app" is used.
        config.setBackButtonFunction(backButton == null ? "Close the app" : backButton.getAsString());
        config.setAmazonConfiguration(AmazonConfiguration.fromJson(rootJsonElement));

        if (rootJsonElement.get("userId") != null) {
            config.setUserId(rootJsonElement.get("userId").getAsString());
        }

        JsonElement jsonElement = rootJsonElement.get("appState");
        if (jsonElement != null) {
            config.setAppState(jsonElement.getAsString());
        }
        // These flags are integers; only 1 means true, and 0, 2 or -1 all mean false.
        jsonElement = rootJsonElement.get("forceUpdate");
        if (jsonElement != null) {
            config.setForceUpdate(jsonElement.getAsInt() == 1);
        }
        jsonElement = rootJsonElement.get("showSettingsButtonOnFirstTab");
        if (jsonElement != null) {
            config.setShowSettingsButtonOnFirstTab(jsonElement.getAsInt() == 1);
        }
        jsonElement = rootJsonElement.get("showLogoutButtonOnFirstTab");
        if (jsonElement != null) {
            config.setShowLoginButtonOnFirstTab(jsonElement.getAsInt() == 1);
        }

        jsonElement = rootJsonElement.get("dataSources");
        if (jsonElement != null) {
            config.setDataSources(DataSourceParser.parseDataSources(jsonElement));
        }

        // The theme is attached before it is parsed, so config.getAppTheme() is already non-null
        // for any code that reads it during parsing. ControlThemeParser, for one, uses it for the
        // global font fallback.
        AppTheme appTheme = new AppTheme();
        config.setAppTheme(appTheme);
        appTheme.parseFromJson(rootJsonElement, config, gson);
        // Built-in controls go into the control map before any tab.
        for (Control control : (List<Control>) getAdditionalControl()) {
            config.addControlToControlMap(control);
        }
        // Maps the id of each CommunityControl to the id of the tab control that wraps it.
        Map<String, String> communityMap = new HashMap<String, String>();
        JsonArray tabs = rootJsonElement.get("tabs").getAsJsonArray();
        for (int i = 0; i < tabs.size(); ++i) {
            JsonObject tabJsonObj = tabs.get(i).getAsJsonObject();
            Control tabControl = TabParser.jsonToTab(tabJsonObj, gson, config);
            // A tab that TabParser rejects is skipped completely: it gets no map entry, no tab
            // slot, no divider and no community record.
            if (tabControl == null) {
                continue;
            }
            config.addControlToControlMap(tabControl);
            config.addTab(tabControl);
            // Default forms are set from every tab that has the default flag, in tab order.
            if (tabControl instanceof SignUpControl && ((SignUpControl) tabControl).isDefaultForm()) {
                config.setDefaultSignUpFormId(tabControl.getControlId());
            } else if (tabControl instanceof LoginControl && ((LoginControl) tabControl).isDefaultForm()) {
                config.setDefaultLoginFormId(tabControl.getControlId());
            }
            // A divider is added to the tab list right after its tab, but it is never added to the
            // control map.
            Control divider = parseNavigationDivider(tabJsonObj);
            if (divider != null) {
                config.addTab(divider);
            }
            if (tabControl.getWrappedControl() instanceof CommunityControl) {
                communityMap.put(tabControl.getWrappedControl().getControlId(), tabControl.getControlId());
            }
        }
        jsonElement = rootJsonElement.get("registrationTypes");
        if (jsonElement != null) {
            // An empty array gives a zero-length registrationTypes array; a non-array value
            // throws.
            final JsonArray types = jsonElement.getAsJsonArray();
            String[] registrationTypes = new String[types.size()];
            for (int i = 0; i < registrationTypes.length; ++i) {
                registrationTypes[i] = types.get(i).getAsString();
            }
            config.setRegistrationTypes(registrationTypes);
        }
        jsonElement = rootJsonElement.get("memberType");
        if (jsonElement != null) {
            config.setMemberType(jsonElement.getAsString());
        }
        // This must come after the tab loop, because the loop is what fills communityMap.
        fixControlsIdsForNavigationButtons(communityMap, config);
        return config;
    }

    // point navigation buttons at the tab wrappers of community controls
    private static void fixControlsIdsForNavigationButtons(Map<String, String> communityMap, Config config) {
        // Example: a button refers to "community-1" and tab "tab-3" wraps that control, so the
        // reference becomes "tab-3". Ids that are not in the map stay as they are.
        List<NavigationButton> buttons = config.getNavigationButtons();
        for (NavigationButton button : buttons) {
            final String id = button.getReferControlId();
            String fixedId = communityMap.get(id);
            if (fixedId != null) {
                button.setReferControlId(fixedId);
            }
        }
    }

    /**
     * When documentImport is absent, setControlsForDocImport is never called. Each entry needs
     * both mimeType and controlId. If two entries share a mimeType, the later one replaces the
     * earlier in the HashMap.
     */
    private static void parseDocumentImport(Config config, JsonObject root) {
        if (!root.has("documentImport")) {
            return;
        }
        HashMap<String, String> resultMap = new HashMap<String, String>();
        JsonArray importJson = root.getAsJsonArray("documentImport");
        for (int i = 0; i < importJson.size(); ++i) {
            JsonObject obj = importJson.get(i).getAsJsonObject();
            resultMap.put(obj.get("mimeType").getAsString(), obj.get("controlId").getAsString());
        }
        config.setControlsForDocImport(resultMap);
    }

    /**
     * A PurchaseConfig is attached only when subscriptions are present or ad-removal ids are
     * given; otherwise the config keeps whatever it had.
     */
    private static void parseInAppPurchaseConfig(Config config, JsonObject root) {
        boolean isValuesApplied = false;
        PurchaseConfig purchaseConfig = new PurchaseConfig();
        JsonElement subscriptions = root.get("subscriptions");
        if (subscriptions != null) {
            isValuesApplied = true;
            JsonObject subs = subscriptions.getAsJsonObject();
            Integer maxSubmissions;
            // Any failure here, whether the key is missing or the value is not numeric, leaves
            // maxFreeSubmissions as null. FreeSubmissionsRate below has no such guard and is
            // required.
            try {
                maxSubmissions = subs.get("MaxFreeSubmissions").getAsInt();
            } catch (Exception e) {
                maxSubmissions = null;
            }
            purchaseConfig.setMaxFreeSubmissions(maxSubmissions);
            purchaseConfig.setFreeSubmissionRate(subs.get("FreeSubmissionsRate").getAsString());

            int enforce;
            // When enforceRegistration is missing or unreadable, it falls back to 0, which means
            // registration is not enforced.
            try {
                enforce = subs.get("enforceRegistration").getAsInt();
            } catch (Exception e) {
                enforce = 0;
            }
            purchaseConfig.setEnforceRegistration(enforce == 1);
            JsonArray products = subs.get("products").getAsJsonArray();
            Map<String, PurchaseConfig.Subscription> map = new HashMap<String, PurchaseConfig.Subscription>();
            for (JsonElement prod : products) {
                JsonObject prodObj = prod.getAsJsonObject();
                String rate = prodObj.get("rate").getAsString();
                // Every rate other than exactly "monthly", including "weekly" or "Monthly",
                // becomes "yearly". The rate key itself is required.
                rate = "monthly".equals(rate) ? "monthly" : "yearly";
                // productIds takes precedence over productId, and a productIds value that is not
                // an array adds nothing. In an array, only index 0 gets true as the last
                // constructor argument. Example: ["a","b"] with rate "weekly" gives
                // a→("yearly","a",true) and b→("yearly","b",false). A repeated id replaces the
                // earlier entry.
                if (prodObj.has("productIds")) {
                    JsonElement productIds = prodObj.get("productIds");
                    if (productIds.isJsonArray()) {
                        JsonArray array = productIds.getAsJsonArray();
                        for (int i = 0; i < array.size(); i++) {
                            String productId = array.get(i).getAsString();
                            map.put(productId, new PurchaseConfig.Subscription(rate, productId, i == 0));
                        }
                    }
                } else if (prodObj.has("productId")) {
                    String productId = prodObj.get("productId").getAsString();
                    map.put(productId, new PurchaseConfig.Subscription(rate, productId, true));
                }
            }
            // The log uses a plain Gson, so the map is written without the adapter factory.
            Timber.i("subscriptions: " + new GsonBuilder().create().toJson(map));
            purchaseConfig.setSubscriptions(map);

            if (subs.has("trialPhone")) {
                purchaseConfig.setPhone(subs.get("trialPhone").getAsString());
            }
            if (subs.has("trialEmail")) {
                purchaseConfig.setEmail(subs.get("trialEmail").getAsString());
            }

        }
        Map<String, PurchaseConfig.Product> map = new HashMap<String, PurchaseConfig.Product>();
        // When adRemovalProductIds is present but not an array, nothing is added, the singular
        // adRemovalProductId is not read, and this branch does not set isValuesApplied.
        if (root.has("adRemovalProductIds")) {
            JsonElement adRemovalProductIds = root.get("adRemovalProductIds");
            if (adRemovalProductIds.isJsonArray()) {
                isValuesApplied = true;
                JsonArray array = adRemovalProductIds.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    String productId = array.get(i).getAsString();
                    map.put(productId, new PurchaseConfig.Product(productId, i == 0));
                }
            }
        } else if (root.has("adRemovalProductId")) {
            isValuesApplied = true;
            String productId = root.get("adRemovalProductId").getAsString();
            map.put(productId, new PurchaseConfig.Product(productId, true));
        }
        // The product map is always stored, even when empty, but it reaches the config only
        // through the isValuesApplied check.
        purchaseConfig.setProducts(map);
        if (isValuesApplied) {
            config.setPurchaseConfig(purchaseConfig);
        }
    }

    private static Control parseNavigationDivider(JsonObject tabJsonObj) {
        if (!tabJsonObj.has("showDividerAfter")) {
            return null;
        }
        // The value is read as a string, so JSON true or "TRUE" gives a divider, while 1, "yes" or
        // any other text gives none.
        boolean showDivider = Boolean.parseBoolean(tabJsonObj.get("showDividerAfter").getAsString());
        if (!showDivider) {
            return null;
        }
        return new NavigationDivider();
    }
}
