/*
 * Runs the client against a JDK HttpServer bound to the loopback address on a free port. Its one
 * handler stores the last request's Content-Type, X-Request-Id header and raw body, then replies
 * with the status and text the test has set beforehand. Each test first sets the answer, then
 * builds a request against url and executes it. It then checks the recorded request and the parsed
 * result or the thrown exception. The handler runs on the server's thread, so the fields it shares
 * with the test thread are volatile.
 */
package com.solrafen.norranex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrafen.norranex.datalayer.local.entities.Form;
import com.solrafen.norranex.datalayer.remote.requests.FormRecognitionRequest;
import com.solrafen.norranex.datalayer.remote.requests.FormsRequest;
import com.solrafen.norranex.datalayer.remote.responses.FormRecognitionResponse;
import com.solrafen.norranex.network.commands.RequestBuilder;
import com.solrafen.norranex.network.commands.StartOAuthCommand;
import com.solrafen.norranex.network.exceptions.AuthenticationTokenExpiredException;
import com.solrafen.norranex.network.exceptions.ErrorResponseParsingException;
import com.solrafen.norranex.network.exceptions.NorranexApiErrorCode;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.network.exceptions.NorranexClientException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

/**
 * The client against a tiny HTTP server on the loopback address: what the server receives for the
 * first commit's requests, and how its answers and error envelopes come back.
 */
@RunWith(RobolectricTestRunner.class)
public class NorranexApiClientTest {
    private HttpServer server;
    private String url;
    /**
     * Shared by the recognition and error tests; the forms test builds its own client.
     */
    private final NorranexApiClient client = new NorranexApiClient(new OkHttpClient());

    /**
     * Written on the server thread inside the handler and read on the test thread after the
     * blocking call has returned.
     */
    private volatile String contentType;
    private volatile String requestId;
    private volatile byte[] body;
    /**
     * The default reply is status 200 with an empty JSON object; a test overwrites these before it
     * sends its request.
     */
    private volatile int answerCode = 200;
    private volatile String answer = "{}";

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so parallel runs do not collide; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only paths under /processor are answered. The handler reads the whole request body
        // before it replies.
        server.createContext("/processor", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            requestId = exchange.getRequestHeaders().getFirst("X-Request-Id");
            body = readAll(exchange.getRequestBody());
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 answer, not its character count. The
            // headers must be sent before the body stream is written.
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
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Job "my forms": the list request goes out as form fields and the dated answer comes back as forms. */
    @Test
    public void formsRequestIsPostedAsFormFieldsAndItsAnswerParsed() throws Exception {
        answer = "{\"result\":{\"forms\":[{\"id\":41,\"name\":\"Site check\",\"icon\":\"i.png\",\"ownerId\":\"7\","
                + "\"createdDate\":\"2021-03-07T10:15:30.000Z\",\"lastModifiedDate\":\"2021-03-08T11:00:00.000Z\"}]}}";
        FormsRequest.Builder builder = new FormsRequest.Builder();
        builder.setApiEndpoint(url);
        builder.setUserId("7");
        // The query holds a space and an ampersand, so the check below shows that the value was
        // URL-encoded and reached the server as one field.
        builder.setQuery("site & co");
        builder.setStart(2);
        builder.setPageSize(20);

        // the answer's dates are UTC, whatever the device's zone
        TimeZone deviceZone = TimeZone.getDefault();
        // With the default zone set to New York (UTC-5 on that date), a parser that used the local
        // zone would read 10:15:30 as 15:15:30 UTC. The finally block restores the zone, so later
        // tests see the original.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        List<Form> forms;
        try {
            // execute returns an Rx type; blockingGet waits on this thread for the parsed answer,
            // so the recorded fields are set by the time the checks run.
            forms = new NorranexApiClient(new OkHttpClient()).execute(builder.build())
                    .map(r -> r.getResult().getForms()).blockingGet();
        } finally {
            TimeZone.setDefault(deviceZone);
        }

        // startsWith lets a charset parameter follow the media type.
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        assertTrue(requestId != null && !requestId.isEmpty());
        Map<String, String> fields = formFields(new String(body, StandardCharsets.UTF_8));
        assertEquals("getForms", fields.get("cmd"));
        // Besides the builder's fields, the body carries fixed fields: the command name, platform,
        // format, encodeResponse and the code version.
        assertEquals("2", fields.get("platform"));
        assertEquals("json", fields.get("format"));
        assertEquals("false", fields.get("encodeResponse"));
        assertEquals(String.valueOf(NewNorranexRequestor.CODE_VERSION), fields.get("codeVersion"));
        assertEquals("7", fields.get("userId"));
        assertEquals("site & co", fields.get("query"));
        assertEquals("2", fields.get("start"));
        assertEquals("20", fields.get("pageSize"));

        assertEquals(1, forms.size());
        assertEquals(41L, forms.get(0).getId());
        // Formats the parsed Date with the client's own pattern in UTC; getting back the input
        // string shows that the instant survived the zone change.
        SimpleDateFormat format = new SimpleDateFormat(NorranexApiClient.DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2021-03-07T10:15:30.000Z", format.format(forms.get(0).getCreatedDate()));
    }

    /** Job "sign in to an OAuth data source": the consumer id goes under its own key. */
    @Test
    public void oAuthStartSendsTheDataSourceAndTheConsumerApart() {
        StartOAuthCommand command = new StartOAuthCommand.Builder(url).setDataSourceId(5).setConsumerId(9)
                .setDeviceId("device").setUserId(7).build();
        // assertEquals here compares boxed objects, so the params must hold the ids as Integer
        // values, not as Long or String.
        assertEquals(5, command.getParams().get(RequestBuilder.DATASOURCE_ID_KEY));
        assertEquals(9, command.getParams().get(RequestBuilder.CONSUMER_ID_KEY));
    }

    /** Job "recognize a PDF": the file goes as a multipart part beside the fields. */
    @Test
    public void recognitionRequestSendsThePdfAsMultipart() throws Exception {
        answer = "{\"applicationId\":77,\"formId\":\"f1\"}";
        File pdf = File.createTempFile("upload", ".pdf");
        pdf.deleteOnExit();
        // The content is 13 ASCII bytes, which gives the file part's Content-Length of 13 below.
        Files.write(pdf.toPath(), "%PDF-1.4 body".getBytes(StandardCharsets.US_ASCII));
        FormRecognitionRequest.Builder builder =
                new FormRecognitionRequest.Builder(url, pdf.getPath(), "contract.pdf", "Contract");
        builder.setUser(new FormRecognitionRequest.FormUser("7", "guid-7"));

        FormRecognitionResponse response = client.executeSync(builder.build());

        assertTrue(contentType.startsWith("multipart/form-data"));
        // ISO-8859-1 maps each byte to one char, so the part bytes can be searched as text, one
        // for one.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // Each part carries its own Content-Length: "formRecognition" is 15 bytes.
        assertTrue(text.contains("name=\"cmd\"\r\nContent-Length: 15\r\n\r\nformRecognition\r\n"));
        assertTrue(text.contains("name=\"appName\"\r\nContent-Length: 8\r\n\r\nContract\r\n"));
        assertTrue(text.contains("name=\"userGuid\"\r\nContent-Length: 6\r\n\r\nguid-7\r\n"));
        // The file part uses the display name given to the builder, not the temp file's name, and
        // it is typed application/pdf.
        assertTrue(text.contains("name=\"file\"; filename=\"contract.pdf\"\r\nContent-Type: application/pdf\r\n"
                + "Content-Length: 13\r\n\r\n%PDF-1.4 body\r\n"));
        assertEquals(77L, (long) response.getAppId());
    }

    /** An error status carries the server's envelope: its code picks the exception. */
    @Test
    public void errorEnvelopeBecomesTheMatchingException() {
        answerCode = 400;
        // Here isConstantError is the string "True".
        answer = "{\"error\":{\"code\":22,\"message\":\"App is disabled\",\"isConstantError\":\"True\"}}";
        // The user ids only label the failure message in failureOf.
        NorranexApiException disabled = (NorranexApiException) failureOf("1");
        assertEquals("App is disabled", disabled.getMessage());
        assertEquals(NorranexApiErrorCode.APP_IS_DISABLED, disabled.getNorranexApiErrorCode());
        assertEquals(400, disabled.getResponseCode());

        // The code is taken from the enum, so the test follows its value. With that code and an
        // internal code of -2, the client must throw AuthenticationTokenExpiredException rather
        // than the plain API exception.
        answer = "{\"error\":{\"code\":" + NorranexApiErrorCode.DATA_SOURCE_ERROR.apiCode + ",\"message\":\"Sign in again\","
                + "\"internalErrorInfo\":{\"code\":-2,\"additionalErrorInfo\":\"token\"}}}";
        assertTrue(failureOf("2") instanceof AuthenticationTokenExpiredException);

        answerCode = 502;
        // A body that is not JSON gives a parsing exception, and that exception still carries the
        // 502 status.
        answer = "<html>Bad gateway</html>";
        ErrorResponseParsingException unreadable = (ErrorResponseParsingException) failureOf("3");
        assertEquals(502, unreadable.getResponseCode());
    }

    /**
     * Executes a forms request synchronously and returns the NorranexClientException it throws.
     * fail throws an AssertionError, so the final return is only there for the compiler.
     */
    private Throwable failureOf(String userId) {
        FormsRequest.Builder builder = new FormsRequest.Builder();
        builder.setApiEndpoint(url);
        builder.setUserId(userId);
        try {
            client.executeSync(builder.build());
        } catch (NorranexClientException e) {
            return e;
        }
        fail("no error for user " + userId);
        return null;
    }

    /**
     * Splits the body on "&", then on the first "=" (limit 2, so later "=" stay in the value), and
     * decodes only after splitting. An encoded "%26" in the query therefore does not break the
     * pair. A pair without "=" would throw ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> formFields(String encoded) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
