/*
 * Receives Firebase Cloud Messaging callbacks. Incoming message data goes to PushMessageHandler.
 * On a token change, the current token is cleared, and RegistrationIntentService is queued to
 * register again if NotificationSupport has a stored user and app state. Send errors are only
 * logged.
 */
package com.solrafen.norranex.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.application.NotificationSupport;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.gcm.messages.PushMessageHandler;

import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class NorranexFirebaseListenerService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Timber.d("FCM Message Receiver called from: %s", message.getFrom());
    Map<String, String> data = message.getData();
    // Only the data payload is passed on. PushMessageHandler returns false when it did not handle
    // the message, and that case is only logged here.
    boolean isProcessed = PushMessageHandler.processMessage(this, data);
    if (!isProcessed) {
      Timber.w("FCM message is not processed. data = %s", data);
    }
  }

  @Override
  public void onNewToken(@NonNull String token) {
    Timber.i("onNewToken");
    Timber.d("New token = %s", token);
    NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
    Config appConfig = GlobalApplication.getInstance().getAppConfig();
    // Without a module or config the token change is ignored completely, so neither the unregister
    // nor a registration happens.
    if(appModule == null || appConfig == null){
      return;
    }

    NotificationSupport notificationSupport = appModule.getNotificationSupport();
    Context context = getApplicationContext();
    final String configAppGuid = appConfig.getAppId();
    final String targetApp = notificationSupport.getAppToTriggerDeliveryToken();
    final String userId = notificationSupport.getUserToTriggerDeliveryToken();
    final String state = notificationSupport.getAppStateToTriggerDeliveryToken();

    // This runs before the stored-values check, so the current token is deleted and auto-init is
    // turned off even when nothing is re-registered afterwards.
    RegistrationIntentService.unregister(context, token);

    // Nothing is registered if no user or state is stored. A null targetApp is instead
    // passed along and rejected by the service.
    if (userId == null || state == null) {
      return;
    }

    // These extra keys must match the ones RegistrationIntentService.onHandleWork reads. The token
    // is not passed, because the service fetches it again itself.
    Intent intent = new Intent(context, RegistrationIntentService.class);
    intent.putExtra("appGuid", targetApp);
    intent.putExtra("userId", userId);
    intent.putExtra("appState", state);

    RegistrationIntentService.enqueueWork(context, RegistrationIntentService.class, 12345, intent);

  }

  @Override
  public void onSendError(String msgId, Exception e) {
    Timber.e("onRecoverableError: error = %s", msgId);
  }
}
