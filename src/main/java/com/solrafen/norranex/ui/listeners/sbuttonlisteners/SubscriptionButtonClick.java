/*
 * Starts an in-app purchase for a subscription button. execute checks connectivity first and shows
 * an alert dialog when offline. When online, it reads the purchase config and posts a
 * StartPurchaseEvent on the default EventBus. The purchase itself is left to whatever subscribes
 * to that event.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.SubscriptionButton;
import com.solrafen.norranex.config.iap.PurchaseConfig;
import com.solrafen.norranex.utils.Utils;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionButtonClick implements Executor {

    private final SubscriptionButton subscriptionButton;
    private Context context;

    public SubscriptionButtonClick(SubscriptionButton subscriptionButton, Context context) {
        this.subscriptionButton = subscriptionButton;
        this.context = context;
    }

    private void doPurchase() {
        Config config = GlobalApplication.getInstance().getAppConfig();
        // A missing app config or purchase config ends the click silently, with no event posted.
        if (config == null) {
            return;
        }
        PurchaseConfig purchaseConfig = config.getPurchaseConfig();
        if (purchaseConfig == null) {
            return;
        }

        String optionId = subscriptionButton.getProductId();
        boolean isSubscription;
        Set<String> allProductIds = purchaseConfig.getAllProductIds();
        // The product counts as a subscription only if its id is in the purchase config's product
        // id set, which posts type subs. A null set or an unlisted id posts inapp instead.
        isSubscription = allProductIds != null && allProductIds.contains(optionId);
        EventBus.getDefault().post(new BusMessages.StartPurchaseEvent(optionId, isSubscription ? "subs" : "inapp",
                subscriptionButton.getControlId()));
    }

    private void showDialog(String title, String message) {
        // A bare dialog with only a title and message and no buttons.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    @Override
    public void execute() {
        if (Utils.isConnected()) {
            doPurchase();
        } else {
            showDialog("Not connected to internet", "Please enable Internet on your device to make purchases");
        }
    }
}
