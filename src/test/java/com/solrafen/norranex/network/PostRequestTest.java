/*
 * Posts RequestParams through PostRequest to a loopback HttpServer on a free port, whose handler
 * records the Content-Type and the body and replies with the status and text the test has set. The
 * tests cover three cases. A File value switches the body to multipart, with JSON sent as text and
 * a null value dropped. An error status becomes the matching API exception. Paging of a business's
 * reviews stops after a page without reviews. The review test adds a second context to the same
 * server and points the app's stored processor URL at it.
 */
package com.solrafen.norranex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.network.exceptions.NorranexApiErrorCode;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.ui.view.BusinessReviews;
import com.solrafen.norranex.ui.view.ReviewListView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * The requestor path (config loading, PDF form submit): RequestParams posted by PostRequest to a
 * tiny server on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {
    private HttpServer server;
    private String url;
    /**
     * Set on the server thread and read on the test thread, hence volatile.
     */
    private volatile String contentType;
    private volatile String body;
    private volatile int answerCode = 200;
    private volatile String answer = "{}";

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/processor", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // ISO-8859-1 keeps each byte as one char, so the file bytes can be matched as text.
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answerCode, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/processor";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fileValueMakesAMultipartBodyAndJsonGoesAsText() throws Exception {
        answer = "{\"response\":{\"result\":\"Success\"}}";
        File image = File.createTempFile("photo", ".jpg");
        image.deleteOnExit();
        Files.write(image.toPath(), "JPEGDATA".getBytes(StandardCharsets.US_ASCII));
        // The params mix an int, a JSONObject, a null and a File, one per case the body has to
        // handle.
        RequestParams params = new RequestParams()
                .command("pdfFormSubmit")
                .add("userReportType", 0)
                .add("data", new JSONObject().put("data", "x"))
                .add("formId", null)
                .add("AttachedFile0", image);

        // execute blocks until the answer arrives and wraps either the body text or an exception
        // in a SyncCallResult.
        SyncCallResult result = new PostRequest(new OkHttpClient(), "id-1", url, params).execute();

        assertFalse(result.hasError());
        assertEquals(answer, result.validResponse);
        assertTrue(contentType.startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"cmd\"\r\nContent-Length: 13\r\n\r\npdfFormSubmit\r\n"));
        // The JSONObject is sent as its toString text; {"data":"x"} is 12 bytes.
        assertTrue(body.contains("name=\"data\"\r\nContent-Length: 12\r\n\r\n{\"data\":\"x\"}\r\n"));
        assertTrue(body.contains("name=\"AttachedFile0\"; filename=\"" + image.getName() + "\""));
        assertTrue(body.contains("\r\n\r\nJPEGDATA\r\n"));
        // A key whose value is null is left out of the body entirely.
        assertFalse(body.contains("formId"));
    }

    @Test
    public void errorStatusGivesTheEnvelopesException() {
        answerCode = 403;
        // Here isConstantError is the number 1, where the client test uses the string "True".
        answer = "{\"error\":{\"code\":40,\"message\":\"Trial expired\",\"isConstantError\":1}}";

        SyncCallResult result = new PostRequest(new OkHttpClient(), "id-2", url,
                new RequestParams().command("getAppInfo")).execute();

        assertTrue(result.hasError());
        assertEquals(NorranexApiErrorCode.TRIAL_IS_EXPIRED, ((NorranexApiException) result.exception).getNorranexApiErrorCode());
        // getStringResult gives an empty string for a result that holds an error.
        assertEquals("", SyncCallResult.getStringResult(result));
    }

    /** A business's reviews: a page that brings none ends the paging, whatever total it names. */
    @Test
    public void reviewPagingEndsAtAPageWithoutReviews() {
        AtomicInteger pages = new AtomicInteger();
        // The counter records how many requests reached this context.
        server.createContext("/reviews", exchange -> {
            // one page without reviews; a second request would get an error
            boolean first = pages.incrementAndGet() == 1;
            // The first page names a total of 3 and an average rating but has no reviews; any
            // later request gets status 500.
            byte[] out = (first ? "{\"reviews\":{\"total\":3,\"averageRating\":4.5}}" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(first ? 200 : 500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        // commit writes synchronously, so the new URL is stored before loadReviews runs. The pages
        // count below shows that the request did reach /reviews.
        RuntimeEnvironment.getApplication().getSharedPreferences("processor_settings", Context.MODE_PRIVATE)
                .edit().putString("processor_url", url.replace("/processor", "/reviews")).commit();
        Business business = new Business();
        business.setName("Quay Cafe");
        business.setAddresses(Collections.singletonList(new Address()));

        BusinessReviews reviews = ReviewListView.loadReviews(business);
        // Only one request went out, although 3 reviews were named and none fetched.
        assertEquals(1, pages.get());
        // The total is the server's figure, not the number of reviews loaded.
        assertEquals(3, reviews.getTotalReviews());
        assertTrue(reviews.getReviews().isEmpty());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
