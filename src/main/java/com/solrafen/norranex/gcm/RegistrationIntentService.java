/*
 * Registers this device's FCM token with the app's processor server. onHandleWork checks the
 * appGuid, userId and appState extras and asks Firebase for the current token. On a single
 * background executor it then posts a form with the token and device details. If the post throws,
 * unregister deletes the token and turns off auto-init.
 */
package com.solrafen.norranex.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.utils.Utils;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RegistrationIntentService extends JobIntentService {

  /**
   * A single shared thread runs the token callbacks, so the blocking HTTP call stays off the main
   * thread and registrations run one after another.
   */
  private static final Executor registrationExecutor = Executors.newSingleThreadExecutor();


  /**
   * Joins the already-encoded pairs like a query string, as cmd=registerForNotification&appId=...,
   * only for the debug log.
   */
  private String formBodyToString(FormBody oldFormBody) {
    StringBuilder str = new StringBuilder();
    String separator;
    for (int i = 0; i < oldFormBody.size(); i++) {
      separator = i > 0 ? "&" : "";
      str.append(separator + oldFormBody.encodedName(i) + "=" + oldFormBody.encodedValue(i));
    }
    return str.toString();
  }

  private void sendRegistrationToServer(String token, String appGuid, String userId, String appState) throws IOException {
    String deviceId = Utils.getDeviceId();
    String url = NorranexApplication.getInstance().getProcessorUrl();

    final String appId = getPackageName();
    Timber.i("On register notification (new API): appId=" + appId + ", deviceId=" + deviceId);
    RequestBody formBody = new FormBody.Builder()
            .add("cmd", "registerForNotification")
            .add("appId", appId)
            .add("userId", String.valueOf(userId))
            .add("deviceId", deviceId)
            .add("deviceToken", token)
            .add("platform", Integer.toString(2))
            .add("appGUID", appGuid)
            .add("tokenEmittingSystem", "FCM")
            .add("appState", appState)
            .build();

    HttpUrl urlObject = HttpUrl.parse(url);
    OkHttpClient httpClient = HttpClientFactory.createHttpClient();
    Request request = new Request.Builder()
            .post(formBody)
            .url(urlObject)
            .build();
    Timber.d("--> " + System.currentTimeMillis() + formBodyToString((FormBody) formBody));
    // execute() blocks until the server answers. The status code is not checked, so only an
    // IOException counts as a failed registration. The response is closed to release the
    // connection.
    Response response = httpClient.newCall(request).execute();
    if (response != null) {
      response.close();
    }

  }

  /**
   * The second argument is only logged. The call always acts on the current Firebase token and
   * ignores the result of the deletion.
   */
  public static void unregister(final Context context,
                                final String senderId) {
    Timber.d("Unregister notifications from " +senderId);
    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
    FirebaseMessaging.getInstance().deleteToken()
            .addOnCompleteListener(task -> {
            });

  }

  @Override
  protected void onHandleWork(@NonNull Intent jobIntent) {
    Timber.d("GCM start registration");
    Bundle extras = jobIntent.getExtras();
    if (extras == null) {
      Timber.e("extras is null");
      return;
    }

    final String appGuid = extras.getString("appGuid", null);
    final String userId = extras.getString("userId", null);
    final String appState = extras.getString("appState", null);
    // appGuid must be non-empty, while userId and appState only need to be non-null. Each failed
    // check ends the work without sending a request.
    if (StringUtils.isEmpty(appGuid)) {
      Timber.e("Unable to register for GCM without appGuid");
      return;
    }

    if (userId == null) {
        Timber.e("Unable to register for GCM without userId");
        return;
    }

    if (appState == null) {
      Timber.e("Unable to register for GCM without appState");
      return;
    }

    final String senderId = getString(R.string.gcm_defaultSenderId);

    // onHandleWork returns as soon as the listener is attached, so the job can finish before the
    // token arrives and the request is sent. A failed token task is dropped without logging.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(registrationExecutor, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
              if(!task.isSuccessful()) {
                return;
              }
              String token = (String) task.getResult();
              Timber.d("Refreshed token: %s", token);

              try {
                sendRegistrationToServer(token, appGuid, userId, appState);
              } catch (IOException e) {
                Timber.e(e, "Failed to complete token refresh");
                unregister(RegistrationIntentService.this, senderId);
              }
            }
          });
  }
}
