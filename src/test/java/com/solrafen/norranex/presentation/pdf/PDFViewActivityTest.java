/*
 * Tests the PDF screen against the stub server. servedPdf writes a small PDF to the cache and
 * uploads it through the recognition API so that the server keeps it, then builds the URL the
 * screen is opened with. One test compares that URL with one the server does not serve. The other
 * routes the screen's Download through Robolectric's content resolver and compares the saved bytes
 * with the uploaded ones.
 */
package com.solrafen.norranex.presentation.pdf;

import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The PDF screen downloads the PDF at its URL and shows it; a URL the server does not serve shows the error view; its
 * Download saves the PDF in the device's Downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {
    /**
     * ISO-8859-1 maps each of these characters to one byte, so PDF.length is the exact byte count
     * that the download wait compares against.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << /FT /Tx /T (Customer) >> endobj\n%%EOF\n"
            .getBytes(StandardCharsets.ISO_8859_1);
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
     * "Order" is the title the screen shows on its action bar and uses for the saved file's name.
     */
    private static PDFViewActivity open(String url) {
        return Robolectric.buildActivity(PDFViewActivity.class,
                PDFViewActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), url, "Order")).setup().get();
    }

    /** The URL of the PDF: the server keeps a recognized PDF under /files/recognition/<app id>.pdf. */
    private String servedPdf() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order.pdf");
        Files.write(pdf.toPath(), PDF);
        // blockingGet waits for the upload to finish, and the returned app id is the name the
        // server files the PDF under.
        long appId = new RecognitionApiImpl().recognize(pdf.getPath(), "order.pdf", "Order", null).blockingGet().getAppId();
        return server.baseUrl() + "/files/recognition/" + appId + ".pdf";
    }

    @Test
    public void aServedPdfIsDownloadedAndShownAndAMissingOneShowsTheError() throws Exception {
        PDFViewActivity shown = open(servedPdf());
        assertEquals("Order", shown.getSupportActionBar().getTitle());
        waitFor(() -> shown.findViewById(R.id.pdf_view).getVisibility() == View.VISIBLE);
        // Once the PDF is shown, the empty view stays hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.empty_view).getVisibility());

        // No upload made none.pdf, so the server does not serve it and the screen must show its
        // error text.
        PDFViewActivity missing = open(server.baseUrl() + "/files/recognition/none.pdf");
        waitFor(() -> missing.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(missing.getString(R.string.report_error_message),
                ((TextView) missing.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void downloadSavesTheReportsPdfInTheDevicesDownloads() throws Exception {
        PDFViewActivity shown = open(servedPdf());
        waitFor(() -> shown.findViewById(R.id.pdf_view).getVisibility() == View.VISIBLE);
        ShadowContentResolver resolver = shadowOf(shown.getContentResolver());
        // With the insert ids reset, the test expects the Download's insert to get the Downloads
        // URI with id 1, and the stream registered for that URI receives what the screen writes.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);

        // clickMenuItem runs the activity's handler for the Download menu item as a tap would.
        shadowOf(shown).clickMenuItem(R.id.download);

        // The wait lasts until every byte has been written, so the comparison below does not see a
        // partial file.
        waitFor(() -> saved.size() == PDF.length);
        assertArrayEquals(PDF, saved.toByteArray());
        // The saved file's display name is the screen's title with ".pdf" added.
        assertEquals("Order.pdf", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }
}
