/*
 * Switches the app to a tab given its control id and reports whether the click was handled. It
 * returns false without navigating when the config or the tab control is missing. It also returns
 * false when the tab needs a subscription, posting a sticky NeedIapSubscription event instead.
 * Otherwise it records the click and, when interstitial settings enable ads on tabs, counts it
 * toward ads. It then either runs a logout or navigates through the app form manager.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.common.UserActivitySender;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LogoutButton;
import com.solrafen.norranex.config.iap.InterstitialAdSettings;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TabChanger {

    public boolean changeTab(String tabId, AppCompatActivity activity) {
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            Timber.e("Config is null");
            return false;
        }
        final Control tabControl = config.getControlById(tabId);
        if (tabControl == null) {
            Timber.e("Control not found in config: tabId = " + tabId);
            return false;
        }
        if (Utils.needSubscription(tabControl)) {
            // Posting as sticky lets a subscriber that registers later still receive the request.
            EventBus.getDefault().postSticky(new BusMessages.NeedIapSubscription(tabId));
            return false;
        }
        UserActivitySender.sendActivity("ClickedTabNative", tabId);
        NorranexApplication norranexApplication = NorranexApplication.getInstance();
        InterstitialAdSettings interstitialAdSettings = config.getInterstitialAdSettings();
        if (interstitialAdSettings != null && interstitialAdSettings.isShowAdsOnTabs()) {
            int boundsCount = norranexApplication.getAdBoundsCount();
            // Each counted tab click raises the ad bounds counter by one; for example, a count of
            // 3 becomes 4.
            norranexApplication.setAdBoundsCount(++boundsCount);
        }
        final List tabControls = tabControl.getControls();

        boolean isLogoutButton = tabControl instanceof LogoutButton;
        // A tab whose only child is a LogoutButton is handled as a logout tab, just like a tab
        // that is itself a LogoutButton.
        boolean haveOnlyOneLogoutChild = tabControls != null && tabControls.size() == 1 && tabControls.get(0) instanceof LogoutButton;

        if (isLogoutButton || haveOnlyOneLogoutChild) {
            LogoutButton logoutButton = isLogoutButton ? (LogoutButton) tabControl : (LogoutButton) tabControls.get(0);
            new LogoutClickListener(logoutButton, activity).execute();
        } else {
            // With an activity, the form manager changes tab and the options menu is rebuilt.
            // Without one, the tab is pushed as a new form with a fresh SFormValue for its id.
            if (activity != null) {
                GlobalApplication.getInstance().getAppFormManager().changeTab(tabId);
                activity.invalidateOptionsMenu();
            } else {
                SFormValue fv = new SFormValue(tabId);
                GlobalApplication.getInstance().getAppFormManager().pushForm(tabId, fv);
            }
        }
        // Also returns true when the click led to a logout rather than a tab change.
        return true;
    }
}
