/*
 * Static helpers shared across the app for device and screen facts, connectivity, localized
 * strings, locale-aware currency text, tag substitution in action strings, subscription gating of
 * controls and launching other apps. Most helpers reach app-wide state through GlobalApplication's
 * singleton, so they work without a passed Context. Localization and stored-submission lookups
 * fall back to defaults when the app module is absent. The currency helpers all share the pattern
 * built by getCurrencyFormat, so text produced by one can be parsed back by another.
 */
package com.solrafen.norranex.utils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solrafen.norranex.application.LocalizationProvider;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.AvailableForSubscribers;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.ui.view.DataPreloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import timber.log.Timber;

public abstract class Utils {
    /**
     * Case-insensitive regular expressions for the device tags; they are the same patterns
     * replaceDeviceTags passes to replaceAll.
     */
    public static final String[] DEVICE_VALUES = {"(?i)<device.language>",
            "(?i)<device.model>",
            "(?i)<device.version>",
            "(?i)<device.platform>",
            "(?i)<device.id>"};

    /**
     * Simple counter: next returns the current value and then increments it, so new Sequence(5)
     * yields 5, 6, 7 on successive calls.
     */
    public static class Sequence {

        private int cur;

        public Sequence(int start) {
            cur = start;
        }

        public int next() {
            return cur++;
        }
    }

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    /**
     * A null view makes this a no-op; otherwise the keyboard tied to the view's window token is
     * hidden and the view loses focus so it does not reopen the keyboard.
     */
    public static void hideKeyboard(Context ctx, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public static String getDeviceId() {
        return DeviceInfo.getInstance(GlobalApplication.getInstance().getAppContext()).getDeviceId();
    }

    /**
     * Estimates the physical diagonal from pixel size and per-axis dpi; e.g. 1080x1920 at 420 dpi
     * gives about 2.57 by 4.57 inches, a diagonal near 5.25, so 3 is returned.
     */
    public static int getDeviceType() {
        Resources resources = GlobalApplication.getInstance().getAppContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float widthDpi = dm.xdpi;
        float heightDpi = dm.ydpi;
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        // Screens with a diagonal of at least 6.5" are treated as tablets
        if (diagonalInches >= 6.5) {
            // Device is a tablet
            return 4;
        } else {
            // Device is a phone
            return 3;
        }
    }

    /**
     * Compares against the value 4 that getDeviceType returns for large screens.
     */
    public static boolean isTablet() {
        return getDeviceType() == 4;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) GlobalApplication.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service counts as no network rather than an error.
        if (cm == null) {
            return false;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // The active network must exist and report both connected and available; any null or false
        // yields false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * The preload manager's offline state takes precedence, so the app reports disconnected even
     * when a network is present.
     */
    public static boolean isConnected() {
        if (DataPreloadManager.getInstance().isOffline()) {
            return false;
        }
        return isNetworkConnected();
    }

    /**
     * Any failure looking up the package is logged and turned into the fallback version "1"
     * instead of propagating.
     */
    public static String getBuildVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception ex) {
            Timber.e(ex, "On get build version");
            return "1";
        }
    }

    public static String getLocalString(Context ctx, String id, int resourceId) {
        final String defaultValue = ctx.getResources().getString(resourceId);
        return getLocalString(id, defaultValue);
    }

    /**
     * Uses the object's own default text as the fallback for its localization id.
     */
    public static String getLocalString(LocalizedString localizedString) {
        final String defaultValue = localizedString.getDefaultString();
        return getLocalString(localizedString.getLocalizationId(), defaultValue);
    }

    public static String getLocalString(String id) {
        // Callers passing only an id see "--" whenever no translation is available.
        final String defaultValue = "--";
        return getLocalString(id, defaultValue);
    }

    /**
     * All getLocalString overloads end here: the provider is consulted only when the app module
     * exists and a provider is set, otherwise the given default is returned unchanged.
     */
    public static String getLocalString(String id, String defaultValue) {
        if (GlobalApplication.getInstance().isAppModuleExists()) {
            LocalizationProvider localizationProvider = GlobalApplication.getInstance().getLocalizationProvider();
            if (localizationProvider != null) {
                defaultValue = localizationProvider.get(id, defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Returns 0 when the app module is absent; the setter below is a no-op in the same case.
     */
    private static int getUnfinishedSubmissions() {
        int unfinishedSubmissions = 0;
        if (GlobalApplication.getInstance().isAppModuleExists()) {
            unfinishedSubmissions = GlobalApplication.getInstance().getAppPrefsProvider().getAppPrefs().getUnfinishedSubmissions();
        }
        return unfinishedSubmissions;
    }

    public static void setUnfinishedSubmissions(int unfinishedSubmissions) {
        if (GlobalApplication.getInstance().isAppModuleExists()) {
            GlobalApplication.getInstance().getAppPrefsProvider().getAppPrefs().setUnfinishedSubmissions(unfinishedSubmissions);
        }
    }

    /**
     * Null, or either coordinate exactly 0.0, counts as empty; Double.compare treats -0.0 as
     * different from 0.0, so -0.0 does not trigger it.
     */
    public static boolean isLocationEmpty(Location location) {
        return location == null || (Double.compare(location.getLongitude(), 0.0) == 0) || (Double.compare(location.getLatitude(), 0.0) == 0);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 16 dp at density 2.625 gives 42.0
     * + 0.5, which truncates to 42.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Cancelable dialog whose single button, labeled by the "okButton" localization (falling back
     * to "--"), just cancels the dialog.
     */
    public static void showAlertMessage(String messageText, Context ctx) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        dialogBuilder.setMessage(messageText)
                .setCancelable(true)
                .setPositiveButton(getLocalString("okButton"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Builds an object literal by hand from the current user, or from a fresh UserLoginInfo when
     * none is logged in, so the call never stops on a missing user.
     */
    public static String getUserInfoInJSON() {
        UserLoginInfo usrInfo = GlobalApplication.getInstance().getUserInfo();
        if (usrInfo == null) {
            usrInfo = new UserLoginInfo();
        }

        // Commas in the coordinates become dots so that a locale-formatted "52,1" reads as 52.1,
        // keeping the single comma as the latitude/longitude separator, e.g. "52.1,13.4".
        String location = String.format("%s,%s", usrInfo.getLatitude().replace(",", "."), usrInfo.getLongitude().replace(",", "."));
        // user id, userName, emailAddress, location, userType, memberId
        String data = "{" +
                String.format("userId:\"%s\",", usrInfo.getId()) +
                String.format("userName:\"%s\",", escapeJsonValue(usrInfo.getName())) +
                String.format("emailAddress:\"%s\",", escapeJsonValue(usrInfo.getEmail())) +
                String.format("location:\"%s\",", location) +
                String.format("userType:\"%s\",", usrInfo.getUserType()) +
                String.format("memberId:\"%s\"", usrInfo.getMemberId()) +
                "}";

        return data;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for each quote is
     * not itself doubled; a"b becomes a\"b, and a null value becomes the text null.
     */
    private static String escapeJsonValue(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Only null is replaced by "N/A"; an empty string is returned as is.
     */
    public static String checkStringForNull(String s) {
        return org.apache.commons.lang3.StringUtils.defaultString(s, "N/A");
    }

    /**
     * The stream is closed in finally even if compress or flush fails, and any IOException goes to
     * the caller.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Converts a BigDecimal i.e. 333.33 to 333.33 currency format
     *
     * @param bigDecimal A BigDecimal
     * @return A String
     */
    public static String getCurrencyFromBigDecimal(BigDecimal bigDecimal) {
        DecimalFormat df = getCurrencyFormat();
        return df.format(bigDecimal);
    }

    /**
     * Converts a Java locale currency String i.e. "333.33" to a BigDecimal 333.33 decimal in scientific notation
     * (i.e. 3.3333E+2).
     *
     * @param stringCurrency An String containing a currency value
     * @return A BigDecimal
     */
    public static BigDecimal convertCurrencyToBigDecimal(String stringCurrency, DecimalFormat df) {
        // Precondition: df must have BigDecimal parsing enabled, as getCurrencyFormat sets, or the
        // cast fails. A ParseException, raised only when the start of the text cannot be parsed,
        // is logged and yields null.
        BigDecimal returnBigDecimal;

        try {
            returnBigDecimal = (BigDecimal) df.parse(stringCurrency);
        } catch (ParseException e) {
            Timber.e(e.getMessage());
            returnBigDecimal = null;
        }

        return returnBigDecimal;
    }

    public static String convertBigDecimalToCurrency(String value) {
        BigDecimal bigDecimal;
        try {
            // Rounds to two decimals half-up, so "1234.567" becomes 1234.57 before formatting;
            // null or non-numeric input falls into the catch and yields an empty string.
            bigDecimal = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
            Timber.e(e.getMessage());
            bigDecimal = null;
        }

        return (bigDecimal == null) ? "" : getCurrencyFromBigDecimal(bigDecimal);
    }

    public static String getBigDecimalFromCurrency(String value) {
        BigDecimal bigDecimal;
        // Parses with the same symbol-less currency format that getCurrencyFromBigDecimal
        // produces, e.g. "1,234.50" in a comma-grouping locale gives "1234.50"; unparseable text
        // gives "".
        DecimalFormat df = getCurrencyFormat();

        bigDecimal = convertCurrencyToBigDecimal(value, df);

        return (bigDecimal == null) ? "" : bigDecimal.toString();
    }

    public static DecimalFormat getCurrencyFormat() {
        // Starts from the default locale's currency format, then blanks the currency symbol and
        // strips the currency sign and non-breaking spaces from the pattern, so a pattern like
        // ¤#,##0.00 becomes #,##0.00.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        decimalFormat.setDecimalFormatSymbols(symbols);
        String format = decimalFormat.toPattern();
        //remove non-breaking spaces and currency tags from original pattern and trim to remove redundant spaces
        format = format.replace("\u00A0", "").replace("\u00A4", "").trim();
        decimalFormat.applyPattern(format);
        // Makes parse return BigDecimal, which convertCurrencyToBigDecimal casts to.
        decimalFormat.setParseBigDecimal(true);
        return decimalFormat;
    }

    public static String replaceDeviceTags(String action) {
        return replaceDeviceTags(action, false);
    }

    /**
     * Every uppercase TIMESTAMP is first replaced with the current date and time in the default
     * locale's date-time format. Text without any "<device" fragment is returned before DeviceInfo
     * is fetched; otherwise each device tag is replaced case-insensitively, quoted when
     * isValueTextType is true.
     */
    public static String replaceDeviceTags(String action, boolean isValueTextType) {
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(action, "TIMESTAMP")) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            Date date = new Date();
            action = action.replace("TIMESTAMP", dateFormat.format(date));
        }

        if (!org.apache.commons.lang3.StringUtils.containsIgnoreCase(action, "<device")) {
            return action;
        }

        DeviceInfo devInfo = DeviceInfo.getInstance(GlobalApplication.getInstance().getAppContext());

        action = replaceAll(action, "(?i)<device.version>", devInfo.getDeviceAndroidVersion(), isValueTextType);
        action = replaceAll(action, "(?i)<device.model>", devInfo.getDeviceModel(), isValueTextType);
        action = replaceAll(action, "(?i)<device.language>", devInfo.getDeviceLanguage(), isValueTextType);
        action = replaceAll(action, "(?i)<device.id>", devInfo.getDeviceId(), isValueTextType);
        action = replaceAll(action, "(?i)<device.platform>", "android", isValueTextType);

        return action;
    }

    /**
     * With isValueTextType the value is wrapped in double quotes, so a model Pixel is inserted as
     * "Pixel"; the tag is treated as a regular expression and every match is replaced.
     */
    private static String replaceAll(String text, String regexpTag, String value, boolean isValueTextType) {
        if (isValueTextType) {
            value = "\"" + value + "\"";
        }
        return text.replaceAll(regexpTag, value);
    }


    public static String replaceSubscriptionTags(String action) {
        return replaceSubscriptionTags(action, false);
    }

    /**
     * Substitutes the subscription status string from PurchaseHelper for every case-insensitive
     * occurrence of the status tag.
     */
    public static String replaceSubscriptionTags(String action, boolean isValueTextType) {
        return replaceAll(action, "(?i)<currentSubscription.status>", PurchaseHelper.getSubscriptionStatusString(), isValueTextType);

    }

    /**
     * Inserts the stored unfinished-submission count, which is 0 when the app module is absent.
     */
    public static String replaceUnfinishedSubmissions(String action, boolean isValueTextType) {
        return replaceAll(action, "(?i)<submissions.unfinished>", String.valueOf(getUnfinishedSubmissions()), isValueTextType);
    }

    /**
     * True only when the control itself, or the control a container wraps, is subscribers-only and
     * PurchaseHelper reports no purchase with the trial expired; the purchase check runs only
     * after a subscribers-only match.
     */
    public static boolean needSubscription(Control control) {
        return (Utils.isAvailableForSubscribersOnlyControl(control)
                || isAvailableForSubscribersOnlyWrappedControl(control))
                && PurchaseHelper.isSubscriptionNotPurchasedAndTrialExpired();
    }

    /**
     * Only containers are checked, and only a wrapped control implementing AvailableForSubscribers
     * can match.
     */
    private static boolean isAvailableForSubscribersOnlyWrappedControl(Control control) {
        return control.isControlContainer() && control.getWrappedControl() instanceof AvailableForSubscribers &&
                ((AvailableForSubscribers) control.getWrappedControl()).isAvailableForSubscribersOnly();
    }

    private static boolean isAvailableForSubscribersOnlyControl(Control control) {
        return control instanceof AvailableForSubscribers &&
                ((AvailableForSubscribers) control).isAvailableForSubscribersOnly();
    }

    /**
     * An uninstalled package yields "(unknown)" instead of an exception.
     */
    public static String getApplicationName(Context context, String applicationPackageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(applicationPackageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * The target package comes from the intent. An installed, enabled app is launched directly; a
     * disabled one gets a toast and its system details settings screen; a missing one gets a toast
     * and a store intent from PlayStoreIntent. A fallback screen that nothing can handle is logged
     * and toasted instead.
     */
    public static void runExternalApp(Context context, final String applicationName, final Intent intent) {
        final String applicationPackageName = intent.getPackage();
        final PackageManager pm = context.getPackageManager();

        try {
            final ApplicationInfo pkg = pm.getApplicationInfo(applicationPackageName, 0);
            if (pkg.enabled) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "You must enable \"" + applicationName + "\" app.", Toast.LENGTH_SHORT).show();
                final Uri packageUri = Uri.parse("package:" + applicationPackageName);
                final Intent disabledIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                // resolveActivity is checked first so that startActivity is not called with an
                // intent no activity can handle.
                if (disabledIntent.resolveActivity(pm) != null) {
                    context.startActivity(disabledIntent);
                } else {
                    Timber.e("Applications does not found on device");
                    Toast.makeText(context, "Applications does not found on device", Toast.LENGTH_LONG).show();
                }
            }
        } catch (final PackageManager.NameNotFoundException ignored) {
            Toast.makeText(context, "You must install \"" + applicationName + "\" app.", Toast.LENGTH_SHORT).show();
            final Intent marketIntent = PlayStoreIntent.create(applicationPackageName);
            if (marketIntent.resolveActivity(pm) != null) {
                context.startActivity(marketIntent);
            } else {
                Timber.e("Applications does not found on device");
                Toast.makeText(context, "Applications does not found on device", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requires strictly more than 500 ms since lastClick; at exactly 500 ms, such as 1000 then
     * 1500, it returns false.
     */
    public static boolean canPreformSecondClick(long lastClick) {
        return (System.currentTimeMillis() - lastClick) > 500;
    }

    /**
     * Removes the posted notification with this id from the system notification manager.
     */
    public static void cancelNotification(Context context, int id) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
        notificationManager.cancel(id);
    }
}
