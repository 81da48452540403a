/*
 * Checks that replies to a remote data source's remove and update count as successful only when
 * result names an id. The tests cover a comma-separated id list, and they show that a missing id
 * or an empty id is a failure.
 */
package com.solrafen.norranex.config.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The server's replies to a remote data source's remove and update. */
public class JsonResponseParserTest {

    @Test
    public void onlyAReplyThatNamesAKeyIsASuccess() {
        assertTrue(JsonResponseParser.parseDsRemoveResult("{\"result\":{\"id\":\"4,9\"}}").isSuccess());
        assertFalse(JsonResponseParser.parseDsRemoveResult("{\"result\":{\"value\":\"\"}}").isSuccess());
        assertFalse(JsonResponseParser.parseDsUpdateResult("{\"result\":{\"id\":\"\"}}").isSuccess());
    }
}
