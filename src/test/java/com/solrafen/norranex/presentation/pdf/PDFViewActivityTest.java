package com.solrafen.norranex.presentation.pdf;

import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.datalayer.remote.RecognitionApiImpl;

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

/** The PDF screen downloads the PDF at its URL and shows it; a URL the server does not serve shows the error view. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {
    private StubServer server;

    @Before
    public void start() {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static PDFViewActivity open(String url) {
        return Robolectric.buildActivity(PDFViewActivity.class,
                PDFViewActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), url, "Order")).setup().get();
    }

    @Test
    public void aServedPdfIsDownloadedAndShownAndAMissingOneShowsTheError() throws Exception {
        // the server keeps a recognized PDF under /files/recognition/<app id>.pdf
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj << /FT /Tx /T (Customer) >> endobj\n%%EOF\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        long appId = new RecognitionApiImpl().recognize(pdf.getPath(), "order.pdf", "Order", null).blockingGet().getAppId();

        PDFViewActivity shown = open(server.baseUrl() + "/files/recognition/" + appId + ".pdf");
        assertEquals("Order", shown.getSupportActionBar().getTitle());
        waitFor(() -> shown.findViewById(R.id.pdf_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown.findViewById(R.id.empty_view).getVisibility());

        PDFViewActivity missing = open(server.baseUrl() + "/files/recognition/none.pdf");
        waitFor(() -> missing.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(missing.getString(R.string.report_error_message),
                ((TextView) missing.findViewById(R.id.empty_text)).getText().toString());
    }
}
