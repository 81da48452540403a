/*
 * Checks that DataSourceParser turns a "dataSources" JSON array into a map of DataSource models
 * keyed by each entry's "id". One source exercises fields, settings and relationships, and the
 * other exercises the defaults for missing keys. A field entry without an "Id" key must make
 * parsing fail.
 */
package com.solrafen.norranex.config.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonParser;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.relationship.Relationship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The "dataSources" of an app configuration read into the data source model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSourceParserTest {

    /**
     * Source 7 is a web service with a numeric primary key, a hidden location field, global scope
     * with local copying, web service settings that declare only a select request, and a
     * one-to-many relationship to source 8; source 8 has no "type" or "fields" key and local
     * scope.
     */
    private static final String DATA_SOURCES = "["
            + "{\"id\":7,\"guid\":\"g7\",\"name\":\"Orders\",\"type\":\"webService\","
            + " \"fields\":[{\"Id\":\"num\",\"Name\":\"Number\",\"FieldType\":\"numeric\",\"PrimaryKey\":true,\"Sortable\":true},"
            + "            {\"Id\":\"where\",\"Name\":\"Place\",\"FieldType\":\"location\",\"isHidden\":true}],"
            + " \"settings\":{\"common\":{\"scope\":\"global\",\"copyDataAtLocal\":true},"
            + "   \"WEB_SERVICE\":{\"select\":{\"requestParams\":{\"params\":{\"param\":[{\"@name\":\"day\",\"@required\":true}]}}}}},"
            + " \"relationships\":[{\"id\":\"r1\",\"type\":\"OneToMany\",\"name\":\"lines\",\"currentDsId\":7,\"currentIdField\":\"num\","
            + "   \"currentLabelField\":\"num\",\"relatedDsId\":8,\"relatedIdField\":\"order\",\"relatedLabelField\":\"order\"}]},"
            + "{\"id\":8,\"name\":\"Lines\",\"settings\":{\"common\":{\"scope\":\"local\"}}}]";

    @Test
    public void readsFieldsSettingsAndRelationships() {
        // The map is keyed by the integer "id" of each entry, so sources 7 and 8 are looked up by
        // those numbers below.
        Map<Integer, DataSource> sources = DataSourceParser.parseDataSources(JsonParser.parseString(DATA_SOURCES));

        DataSource orders = sources.get(7);
        // The "webService" type string is read as WEB_SERVICE.
        assertEquals(DataSource.Type.WEB_SERVICE, orders.getType());
        assertEquals("num", orders.getPrimaryKeyField().getId());
        assertTrue(orders.getFieldById("where").isHidden());
        // the system fields every record has are known without being listed
        assertEquals("boolean", orders.getFieldById("norranex_is_deleted").getFieldType());
        assertNull(orders.getFieldById("nope"));
        // Source 7 reports remote, while source 8, with local scope and no type, does not.
        assertTrue(orders.isRemote());
        assertTrue(orders.getCommonSettings().isCopyDataAtLocal());
        // a web service allows only the commands its settings list
        assertFalse(orders.getDataSourceActionsProvider().isHasAddCommand());
        assertTrue(orders.getWebSettings().isHasSelectCommand());
        assertEquals(Relationship.Type.ONE_TO_MANY, orders.getRelationships().get(0).getType());

        DataSource lines = sources.get(8);
        // Without a "type" key the source is read as INTERNAL, and this internal source allows the
        // update command.
        assertEquals(DataSource.Type.INTERNAL, lines.getType());
        assertFalse(lines.isRemote());
        assertTrue(lines.getDataSourceActionsProvider().isHasUpdateCommand());
    }

    /**
     * The input is a single object rather than an array, and parseDataSources still reaches its
     * field list; the entry lacks "Id", so parsing throws NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void aFieldWithoutIdIsRejected() {
        DataSourceParser.parseDataSources(JsonParser.parseString("{\"id\":1,\"fields\":[{\"Name\":\"x\"}]}"));
    }
}
