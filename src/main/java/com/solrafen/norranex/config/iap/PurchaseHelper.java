/*
 * Static helpers answer purchase and trial questions from the GlobalApplication singleton: the
 * subscription status and its display string, whether in-app or subscription purchases exist, and
 * whether the app module's IAP trial is active and expired. Trial checks read AppInfo.IAP from the
 * module info, and purchase checks read PurchasesInfo. As written, getSubscriptionStatus yields
 * SUBSCRIPTION_STATUS_ERROR, isEnabledIap and isPurchasedByType yield false, and
 * replacePurchasesInfo returns its input, so isSubscriptionNotPurchasedAndTrialExpired is false.
 */
package com.solrafen.norranex.config.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solrafen.norranex.application.AppInfo;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;

import java.util.Comparator;
import java.util.regex.Pattern;

public abstract class PurchaseHelper {

    public static final int SUBSCRIPTION_STATUS_ERROR = -1;

    public static final int SUBSCRIPTION_STATUS_PURCHASED = 1;
    public static final int SUBSCRIPTION_STATUS_REFUND = 2;
    public static final int SUBSCRIPTION_STATUS_EXPIRED = 3;

    /**
     * Casts both arguments to Purchase, so sorting a collection that holds any other type fails
     * with ClassCastException.
     */
    private static final Comparator SUBSCRIPTION_STATE_COMPARATOR = (o1, o2) -> compareSubscriptionPurchases((Purchase) o1, (Purchase) o2);

    public static int getSubscriptionStatus(PurchasesInfo purchasesInfo) {
        return SUBSCRIPTION_STATUS_ERROR;
    }

    public static String getSubscriptionStatusString() {
        PurchasesInfo purchasesInfo = GlobalApplication.getInstance().getPurchasesInfo();
        // Any code other than the three positive ones, SUBSCRIPTION_STATUS_ERROR included, falls
        // to "not purchased".
        switch (getSubscriptionStatus(purchasesInfo)) {
            case SUBSCRIPTION_STATUS_PURCHASED:
                return "purchased";
            case SUBSCRIPTION_STATUS_REFUND:
                return "refunded";
            case SUBSCRIPTION_STATUS_EXPIRED:
                return "expired";
            default:
                return "not purchased";
        }
    }

    public static boolean isAdRemovePurchased() {
        return isPurchasedByType(BillingClient.SkuType.INAPP);
    }

    public static boolean isEnabledIap() {
        GlobalApplication.getInstance().getPurchasesInfo();
        return false;
    }

    private static boolean isPurchasedByType(@BillingClient.SkuType String type) {
        PurchasesInfo purchasesInfo = GlobalApplication.getInstance().getPurchasesInfo();
        if (purchasesInfo == null) {
            return false;
        }
        return false;
    }

    /**
     * Short-circuits on isEnabledIap, so the user info is read only when IAP is enabled. An
     * anonymous user counts as trial-expired whatever the trial state.
     */
    public static boolean isSubscriptionNotPurchasedAndTrialExpired() {
        return isEnabledIap() && !isSubscriptionPurchased() && (GlobalApplication.getInstance().getUserInfo().isAnonymous() || !isTrialEnabledAndNotExpired());
    }

    public static boolean isSubscriptionPurchased() {
        return isPurchasedByType(BillingClient.SkuType.SUBS);
    }

    public static boolean isTrialEnabledAndExpired() {
        AppInfo moduleInfo = GlobalApplication.getInstance().getAppModuleInfo();
        return isTrialEnabledAndExpired(moduleInfo);
    }

    /**
     * A null module or a missing IAP block counts as no trial, and so does an inactive one. In
     * each of these cases both this method and isTrialEnabledAndNotExpired return false.
     */
    public static boolean isTrialEnabledAndExpired(AppInfo module) {
        AppInfo.IAP iap = module == null ? null : module.getIap();
        return iap != null && iap.isActive() && iap.isTrialExpired();
    }

    public static boolean isTrialEnabledAndNotExpired() {
        AppInfo moduleInfo = GlobalApplication.getInstance().getAppModuleInfo();
        return isTrialEnabledAndNotExpired(moduleInfo);
    }

    public static boolean isTrialEnabledAndNotExpired(AppInfo module) {
        AppInfo.IAP iap = module == null ? null : module.getIap();
        return iap != null && iap.isActive() && !iap.isTrialExpired();
    }

    private static int compareSubscriptionPurchases(Purchase purchase1, Purchase purchase2) {
        throw null;
    }

    public static String replacePurchasesInfo(String text) {
        Pattern pattern = Pattern.compile("<([^<>]+)>");
        pattern.matcher(text);

        Config config = GlobalApplication.getInstance().getAppConfig();
        // Without a loaded app config the input comes back unchanged. The later path also returns
        // text as it was passed in.
        if (config == null) {
            return text;
        }
        config.getPurchaseConfig();
        GlobalApplication.getInstance().getPurchasesInfo();

        return text;
    }

}
