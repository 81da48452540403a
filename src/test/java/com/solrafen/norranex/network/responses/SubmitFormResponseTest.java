/*
 * Parses a sample submit answer with Gson and checks each named report's type, URL and
 * completeness flag. A second test checks how SharedReport.Type.fromValue maps content type
 * strings, including unknown ones and null.
 */
package com.solrafen.norranex.network.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solrafen.norranex.ui.view.SharedReport;

import org.junit.Test;

/** The reports the server names in its answer to a submitted form. */
public class SubmitFormResponseTest {

    @Test
    public void reportsOfTheAnswerKeepTheirTypeAndAreCompleteUnlessTheServerSaysNot() {
        // The three reports use a short type, a full MIME type with isComplete false, and a
        // spreadsheet extension.
        SubmitFormResponse response = new Gson().fromJson("{\"message\":\"Success\",\"data\":["
                + "{\"type\":\"pdf\",\"url\":\"https://example.com/r1.pdf\",\"name\":\"Visit\"},"
                + "{\"type\":\"application/pdf\",\"url\":\"https://example.com/r2.pdf\",\"name\":\"Later\",\"isComplete\":false},"
                + "{\"type\":\"xlsx\",\"url\":\"https://example.com/r3.xlsx\",\"name\":\"Sheet\"}]}",
                SubmitFormResponse.class);

        assertEquals("Success", response.getMessage());
        SharedReport first = response.getData().get(0);
        assertEquals(SharedReport.Type.PDF, first.type);
        assertEquals("https://example.com/r1.pdf", first.url);
        // The first report has no isComplete field and still reads as complete.
        assertTrue(first.isComplete);
        assertEquals(SharedReport.Type.PDF, response.getData().get(1).type);
        assertFalse(response.getData().get(1).isComplete);
        // "xlsx" maps to XLS.
        assertEquals(SharedReport.Type.XLS, response.getData().get(2).type);
    }

    @Test
    public void contentTypesNameTheReportTypeWhateverTheirCase() {
        // Upper case matches. An unknown string or null gives UNKNOWN instead of throwing.
        assertEquals(SharedReport.Type.PDF, SharedReport.Type.fromValue("PDF"));
        assertEquals(SharedReport.Type.XLS, SharedReport.Type.fromValue("application/vnd.ms-excel"));
        assertEquals(SharedReport.Type.UNKNOWN, SharedReport.Type.fromValue("html"));
        assertEquals(SharedReport.Type.UNKNOWN, SharedReport.Type.fromValue(null));
    }
}
