package com.solrafen.norranex.tour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.presentation.StartActivity;
import com.solrafen.norranex.presentation.login.LoginPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app the way a user starts it here: the replacement server on loopback, then the
 * launcher's StartActivity under Robolectric, on to the anonymous home, a sign-up on the server,
 * and the start again, now to the logged-in home. Every screen it reaches is written as a PNG
 * (Robolectric's native graphics) with the text it shows, into the folder named by the system
 * property tour.dir (default target/tour). Not part of the test suite; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {
    private final File dir = new File(System.getProperty("tour.dir", "target/tour"));
    private int screens;

    @Test
    public void tour() throws Exception {
        dir.mkdirs();
        StubServer server = StubServer.start(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("processor_settings", Context.MODE_PRIVATE)
                    .edit().putString("processor_url", server.processorUrl()).commit();
            startFromLauncher("anonymous-home");

            String email = "tour" + System.nanoTime() + "@example.com";
            new NorranexFormsUserCredentialsProvider().storeUserInfo(new ServerApiImpl().signUp(email, "Secret-123")
                    .compose(new LoginPresenter.UserLoginInfoTransformer()).blockingGet());
            startFromLauncher("logged-in-home");
        } finally {
            server.stop();
        }
    }

    /** Launcher intent, splash, then the home the splash opens once the server's lists are in. */
    private void startFromLauncher(String homeName) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        write(splash, "splash");
        Intent home = null;
        for (int i = 0; i < 200 && home == null; i++) {
            run(100);
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(home.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, home).setup().get();
        run(3000);
        write(activity, homeName);
    }

    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void write(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String base = String.format("%02d-%s", ++screens, name);
        try (FileOutputStream out = new FileOutputStream(new File(dir, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        Files.write(new File(dir, base + ".txt").toPath(), texts, StandardCharsets.UTF_8);
        System.out.println("tour: " + base + " " + texts);
    }

    private static void collectText(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
