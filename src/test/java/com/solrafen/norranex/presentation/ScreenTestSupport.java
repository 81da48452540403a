package com.solrafen.norranex.presentation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.presentation.login.LoginPresenter;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the replacement server the app is pointed at, the main looper, a real user. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** Starts a fresh replacement server and points the app's processor URL at it. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("processor_settings", Context.MODE_PRIVATE)
                .edit().putString("processor_url", server.processorUrl()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Whether the view tree shows a text view with the text. */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Signs a new account up on the server the way the sign-up screen does, and stores it as the signed-in user. */
    public static UserLoginInfo signedInUser() {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        UserLoginInfo user = new ServerApiImpl().signUp(email, "secret12")
                .compose(new LoginPresenter.UserLoginInfoTransformer()).blockingGet();
        new NorranexFormsUserCredentialsProvider().storeUserInfo(user);
        return user;
    }
}
