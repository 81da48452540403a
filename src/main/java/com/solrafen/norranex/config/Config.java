/*
 * Collects the settings of one app configuration: scalar values set through setters, plus
 * registries of controls, tabs, navigation buttons, data sources and fonts that a loader fills one
 * item at a time. Controls are found by id through getControlById, which checks the static control
 * map before the dynamic controls and asks a dynamic control to produce its Control from this
 * config. The two registries treat duplicate ids differently: a repeated static id replaces the
 * earlier control, a repeated dynamic id is dropped, and both cases are logged. Collection getters
 * hand out the live collections, so changes callers make are seen by every later lookup.
 */
package com.solrafen.norranex.config;

import android.util.SparseArray;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NavigationButton;
import com.solrafen.norranex.config.controls.dynamic.DynamicControl;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.iap.InterstitialAdSettings;
import com.solrafen.norranex.config.iap.PurchaseConfig;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

@SuppressWarnings("unused")
public class Config {
    /**
     * Shared, mutable table from integer keys to control file names; it is a raw SparseArray, so
     * get returns Object and callers must cast the result to String.
     */
    public final static SparseArray configFiles = new SparseArray();

    static {
        configFiles.put(3, "control-smartphone.bin");
        configFiles.put(4, "control-tablet.bin");
        configFiles.put(0, "control.bin");
    }

    /**
     * String settings start as empty strings, not null, so readers such as getAppId or getAppName
     * get a value before any setter runs; fields without initializers start as null, false or 0.
     */
    private String appId = "";
    private int appDbId;
    private String userId;
    private String appName = "";
    private String appVersion = "";
    private String memberType;
    private String language = "en";
    private String requestProcessorUrl = "";
    private String appState = "";
    private boolean forceUpdate = false;
    private boolean showSettingsButtonOnFirstTab = true;
    private boolean showLoginButtonOnFirstTab = true;
    private String autoUpdateFormId;
    private String defaultSignUpFormId;
    private String defaultLoginFormId;
    private boolean useCookie;
    private String[] registrationTypes;
    private boolean hasFavoritesTab;
    private String backButtonFunction;
    private AmazonConfiguration amazonConfiguration;
    /**
     * Created here and never replaced, as no setter exists, so getPopupMessageSettings never
     * returns null and callers edit its public fields in place.
     */
    private PopupMessageSettings popupMessageSettings = new PopupMessageSettings();
    private HashMap controlsForDocImport;
    private boolean webViewExist = false;
    private InterstitialAdSettings interstitialAdSettings;


    /**
     * The registries start empty so the add methods can be called at once; dataSources stays null
     * until setDataSources runs, which getDataSourceById allows for.
     */
    private List<NavigationButton> navigationButtons = new ArrayList<>();
    private Map<String, Control> controlMap = new HashMap<>();
    private Map<String, DynamicControl> dynamicControls = new HashMap<>();
    private List<Control> tabs = new ArrayList<>();
    private Map<Integer, DataSource> dataSources;
    private NavigationSettings navigationSettings;
    private AppTheme appTheme;
    /**
     * A set, so adding the same font name twice keeps one entry.
     */
    private Set<String> fonts = new HashSet<>();
    private String fontsUrl;
    private PurchaseConfig purchaseConfig;
    private CanvasSettings canvasSettings;

    /**
     * Seeds two default font names; addFont adds more and the set ignores names already present.
     */
    public Config() {
        // Fonts available by default.
        fonts.add("Verdana");
        fonts.add("Tahoma");
    }

    /**
     * Last write wins: a control whose id is already registered replaces the earlier one, after
     * the clash is logged with details of both. The log call runs before put, so the previous
     * control is still in the map when it is read.
     */
    public void addControlToControlMap(Control control) {
        if (controlMap.containsKey(control.getControlId())) logControlIdCopy(control, controlMap.get(control.getControlId()));
        controlMap.put(control.getControlId(), control);
    }

    /**
     * First write wins, the opposite of addControlToControlMap: a repeated id leaves the existing
     * dynamic control in place and only the rejected one is logged.
     */
    public void addDynamicControl(String id, DynamicControl control) {
        if (!dynamicControls.containsKey(id)) dynamicControls.put(id, control);
        else Timber.e("Dynamic control ID copy " + control);
    }

    public void addFont(String font) {
        fonts.add(font);
    }

    /**
     * Tabs keep insertion order, and the same control can be added more than once.
     */
    public void addTab(Control control) {
        tabs.add(control);
    }

    public AmazonConfiguration getAmazonConfiguration() {
        return amazonConfiguration;
    }

    public void setAmazonConfiguration(AmazonConfiguration amazonConfiguration) {
        this.amazonConfiguration = amazonConfiguration;
    }

    public int getAppDbId() {
        return appDbId;
    }

    public void setAppDbId(int appDbId) {
        this.appDbId = appDbId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppState() {
        return appState;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAutoUpdateFormId() {
        return autoUpdateFormId;
    }

    public void setAutoUpdateFormId(String autoUpdateFormId) {
        this.autoUpdateFormId = autoUpdateFormId;
    }

    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }

    public void setCanvasSettings(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    /**
     * Static controls take priority, so an id present in both registries resolves to the static
     * control. For a dynamic id the result comes from the dynamic control's getControl with this
     * config passed in; an id in neither registry gives null.
     */
    public Control getControlById(String controlId) {
        Control control = controlMap.get(controlId);
        if (control != null) {
            return control;
        }
        DynamicControl dynamicControl = dynamicControls.get(controlId);
        if (dynamicControl != null)return dynamicControl.getControl(this);
        return null;
    }

    public Map<String, Control> getControlMap() {
        return controlMap;
    }

    /**
     * Two null cases: if no data source map has been set, null comes back silently; if the map
     * exists but lacks the id, the miss is logged and null is returned.
     */
    public DataSource getDataSourceById(int id) {
        if (this.dataSources != null) {
            DataSource dataSource = this.dataSources.get(id);
            if (dataSource == null) {
                Timber.e("Can't find DataSource with id = " + id);
            }
            return dataSource;
        }
        return null;
    }

    public Map<Integer, DataSource> getDataSources() {
        return dataSources;
    }
    public void setDataSources(Map<Integer, DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public String getDefaultLoginFormId() {
        return defaultLoginFormId;
    }

    public void setDefaultLoginFormId(String defaultLoginFormId) {
        this.defaultLoginFormId = defaultLoginFormId;
    }

    public String getDefaultSignUpFormId() {
        return defaultSignUpFormId;
    }

    public void setDefaultSignUpFormId(String defaultSignUpFormId) {
        this.defaultSignUpFormId = defaultSignUpFormId;
    }

    /**
     * Returns the live set, including the two default fonts.
     */
    public Set<String> getFonts() {
        return fonts;
    }

    public String getFontsUrl() {
        return fontsUrl;
    }

    public void setFontsUrl(String url) {
        this.fontsUrl = url;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public float getInitTextSize() {
        return 13;
    }

    public InterstitialAdSettings getInterstitialAdSettings() {
        return interstitialAdSettings;
    }

    public void setInterstitialAdSettings(InterstitialAdSettings interstitialAdSettings) {
        this.interstitialAdSettings = interstitialAdSettings;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    /**
     * Returns the live list the loader fills; adding to it changes this config.
     */
    public List<NavigationButton> getNavigationButtons() {
        return navigationButtons;
    }

    public PaymentSettings getPaymentSettings() {
        return null;
    }

    public void setPaymentSettings(PaymentSettings paymentSettings) {
    }

    public PopupMessageSettings getPopupMessageSettings() {
        return popupMessageSettings;
    }

    public PurchaseConfig getPurchaseConfig() {
        return purchaseConfig;
    }

    public void setPurchaseConfig(PurchaseConfig purchaseConfig) {
        this.purchaseConfig = purchaseConfig;
    }

    public String[] getRegistrationTypes() {
        return registrationTypes;
    }

    public void setRegistrationTypes(String[] registrationTypes) {
        this.registrationTypes = registrationTypes;
    }

    /**
     * Returns the live tab list in the order addTab received the controls.
     */
    public List<Control> getTabs() {
        return tabs;
    }

    public boolean isHasFavoritesTab() {
        return hasFavoritesTab;
    }

    public boolean isUseCookie() {
        return useCookie;
    }

    public void setUseCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

    public boolean isWebViewExist() {
        return webViewExist;
    }

    public void setWebViewExist(boolean webViewExist) {
        this.webViewExist = webViewExist;
    }

    public void setBackButtonFunction(String backButtonFunction) {
        this.backButtonFunction = backButtonFunction;
    }

    public void setControlsForDocImport(HashMap controlsForDocImport) {
        this.controlsForDocImport = controlsForDocImport;
    }

    public void setHasFavoritesTab(boolean hasFavoritesTab) {
        this.hasFavoritesTab = hasFavoritesTab;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNavigationSettings(NavigationSettings navigationSettings) {
        this.navigationSettings = navigationSettings;
    }

    public void setOwnerInfo(OwnerInfo ownerInfo) {
    }

    public void setRequestProcessorUrl(String requestProcessorUrl) {
        this.requestProcessorUrl = requestProcessorUrl;
    }

    public void setShowLoginButtonOnFirstTab(boolean showButton) {
        this.showLoginButtonOnFirstTab = showButton;
    }

    public void setShowSettingsButtonOnFirstTab(boolean showButton) {
        this.showSettingsButtonOnFirstTab = showButton;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Building the log text is wrapped so any exception it throws is logged instead of
     * propagating, which lets addControlToControlMap go on to store the new control.
     */
    private void logControlIdCopy(Control newControl, Control prevControl) {
        try {
            Timber.e("Control ID copy. New control: " + LogUtils.makeLogInfoForControl(newControl) + "\tPrev control: " + LogUtils.makeLogInfoForControl(prevControl));
        } catch (Exception e) {
            Timber.e(e, "Control ID copy. Error: " + e.getMessage());
        }
    }

    /**
     * Plain holder with public fields; defaults are 0, false and an empty URL until the loader
     * writes them.
     */
    public static class PopupMessageSettings {
        public int rateshowCondition = 0;
        public boolean useCustomStoreUrl = false;
        public String customStoreUrl = "";
        public int signupShowCondition = 0;
    }

    public static abstract class OwnerInfo {
    }
}
