/*
 * Drives RecognitionActivity with small PDF files written into the app's cache directory and
 * checks which screen it opens next. The helper recognize writes the file, starts the activity on
 * its Uri and waits for the next started intent, which each test checks by class name. Every test
 * gets its own server, started before it and stopped after it. The fields test then opens the
 * recognized form and asks the server for the signed-in user's forms to read the saved name.
 */
package com.solrafen.norranex.presentation.recognition;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.datalayer.remote.requests.FormsRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A picked PDF goes to the server's recognition: one with fillable fields opens as a recognized form named after the
 * PDF, one without any leads to the "not recognized" screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionActivityTest {
    private StubServer server;

    @Before
    public void start() {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes name into the cache directory as a PDF header, the given body and an end marker,
     * encoded as ISO-8859-1 so every character becomes one byte, then blocks until the activity
     * starts another one and returns that intent.
     */
    private static Intent recognize(String name, String body) throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(pdf.toPath(), ("%PDF-1.4\n" + body + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        RecognitionActivity activity = Robolectric.buildActivity(RecognitionActivity.class,
                RecognitionActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), Uri.fromFile(pdf))).setup().get();
        // A one-element array, because a lambda can only capture effectively final locals yet must
        // hand the found intent back.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }


    @Test
    public void aPdfWithFieldsOpensAsARecognizedFormNamedAfterThePdf() throws Exception {
        UserLoginInfo user = signedInUser();
        // The /FT /Tx entry in the body gives the file one text field.
        Intent next = recognize("order.pdf", "1 0 obj << /FT /Tx /T (Customer name) >> endobj");
        assertEquals(RecognizedFormActivity.class.getName(), next.getComponent().getClassName());

        RecognizedFormActivity form = Robolectric.buildActivity(RecognizedFormActivity.class, next).setup().get();
        // The server is only queried once the form screen's forms fragment is attached and
        // resumed.
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("norranexFormsFragment") != null
                && form.getSupportFragmentManager().findFragmentByTag("norranexFormsFragment").isResumed());
        // the signed-in user's forms hold it under the PDF's name
        FormsRequest.Builder myForms = new FormsRequest.Builder();
        myForms.setApiEndpoint(server.processorUrl());
        myForms.setUserId(String.valueOf(user.getId()));
        // The form's name is the file name without its extension: order.pdf is saved as order.
        assertEquals("order", new ServerApiImpl().getForms(myForms.build()).blockingGet().get(0).getName());
    }

    @Test
    public void aPdfWithoutFieldsIsNotRecognized() throws Exception {
        // The body holds only a catalog object, with no field entries.
        Intent next = recognize("letter.pdf", "1 0 obj << /Type /Catalog >> endobj");
        assertEquals(UnrecognizedFormActivity.class.getName(), next.getComponent().getClassName());
        // Building the unrecognized screen from that intent checks that it starts without
        // throwing.
        Robolectric.buildActivity(UnrecognizedFormActivity.class, next).setup();
    }
}
