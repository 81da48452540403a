/*
 * Checks that ServerSearchConditionsParser reads a control's search options against a parsed data
 * source into WhereItem objects and a SearchFilterMode. It also checks the JSON where clause each
 * item produces, and that the items survive a Jackson write and read of a DsSearchFilter. The data
 * source is parsed first because the parser needs each field's type to pick the meaning of an
 * operator.
 */
package com.solrafen.norranex.config.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.datasource.SearchFilterMode;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A control's search options read into where items, and the where clause they send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSearchConditionsParserTest {

    /**
     * Data source 3 has a numeric "price" field and a location "spot" field; the parser uses these
     * field types when it reads the conditions.
     */
    private static final String SOURCE = "{\"id\":3,\"fields\":[{\"Id\":\"price\",\"FieldType\":\"numeric\"},"
            + "{\"Id\":\"spot\",\"FieldType\":\"location\"}]}";

    /**
     * The conditions are a bracketed group holding a required range on price and a distance on
     * spot, followed by a condition whose "~~" operator the parser does not recognise.
     */
    private static final String OPTIONS = "{\"isEnabled\":true,\"searchFilterMode\":\"at_least_one_required\","
            + "\"searchConditions\":["
            + " {\"operator\":\"(\"},"
            + " {\"fieldId\":\"price\",\"operator\":\"<->\",\"value\":\"5\",\"to\":\"<max>\",\"comparator\":\"OR\",\"isRequired\":true},"
            + " {\"fieldId\":\"spot\",\"operator\":\"<\",\"location\":\"<user.location>\",\"distance\":\"3\"},"
            + " {\"operator\":\")\"},"
            + " {\"fieldId\":\"price\",\"operator\":\"~~\",\"value\":\"1\"}]}";

    @Test
    public void readsItemsAndFormatsTheirClauses() throws Exception {
        DataSource source = DataSourceParser.parseDataSource(JsonParser.parseString(SOURCE).getAsJsonObject());
        ServerSearchConditions conditions = ServerSearchConditionsParser.parseServerConditions(JsonParser.parseString(OPTIONS), source);

        List<WhereItem> items = conditions.getWhereItems();
        assertEquals(AdvancedSearchCondition.LEFT_BRACKET, items.get(0).getCondition());
        WhereItem range = items.get(1);
        assertEquals(AdvancedSearchCondition.RANGE, range.getCondition());
        assertTrue(range.isRequired());
        // The condition's "value" is kept under the query variable "from" and its "to" under "to";
        // placeholders such as "<max>" are kept verbatim.
        assertEquals("<max>", range.getQueryVarValue("to"));
        assertEquals("5", range.getQueryVarValue("from"));
        // on a location field "<" means within a distance
        assertEquals(AdvancedSearchCondition.WITHIN_X_MILES, items.get(2).getCondition());
        assertEquals(AdvancedSearchCondition.RIGHT_BRACKET, items.get(3).getCondition());
        // an operator the app does not know leaves the item without a comparison
        assertEquals(AdvancedSearchCondition.DEFAULT_VALUE, items.get(4).getCondition());

        // The range becomes one "brackets" entry that carries the item's OR comparator, and its
        // "value" holds a nested "where" list of two bounds.
        JSONObject rangeClause = range.getWhereClauseItem().getJSONObject(0);
        assertEquals("brackets", rangeClause.getString("operator"));
        assertEquals("OR", rangeClause.getString("comparator"));
        JSONArray bounds = rangeClause.getJSONObject("value").getJSONArray("where");
        // The lower bound is written with ">=" and value "5", and the upper bound is given the
        // placeholder "<max>" unchanged.
        assertEquals(">=", bounds.getJSONObject(0).getString("operator"));
        assertEquals("5", bounds.getJSONObject(0).getString("value"));
        assertEquals("<max>", bounds.getJSONObject(1).getString("value"));

        JSONObject distanceClause = items.get(2).getWhereClauseItem().getJSONObject(0);
        // The distance condition is written with operator "<-", with the distance "3" in "value"
        // and the location placeholder in "location".
        assertEquals("<-", distanceClause.getString("operator"));
        assertEquals("3", distanceClause.getString("value"));
        assertEquals("<user.location>", distanceClause.getString("location"));
    }

    @Test
    public void whereItemsSurviveAJsonRoundTripOfTheirFilter() throws Exception {
        DataSource source = DataSourceParser.parseDataSource(JsonParser.parseString(SOURCE).getAsJsonObject());
        DsSearchFilter filter = new DsSearchFilter();
        filter.setWhereItems(ServerSearchConditionsParser.parseServerConditions(JsonParser.parseString(OPTIONS), source).getWhereItems());
        ObjectMapper mapper = new ObjectMapper();

        // The filter is written to a JSON string by Jackson and read back into a new
        // DsSearchFilter, whose where items must equal the originals.
        DsSearchFilter read = mapper.readValue(mapper.writeValueAsString(filter), DsSearchFilter.class);

        assertEquals(filter.getWhereItems(), read.getWhereItems());
    }

    @Test
    public void anUnknownFilterModeLetsTheSearchAlwaysRun() {
        // The camel-case spelling maps to the same mode as the "at_least_one_required" spelling in
        // OPTIONS, and an unrecognised string falls back to ALL_NOT_REQUIRED.
        assertEquals(SearchFilterMode.AT_LEAST_ONE_REQUIRED, ServerSearchConditionsParser.parseSearchFilterMode("atLeastOneRequired"));
        assertEquals(SearchFilterMode.ALL_NOT_REQUIRED, ServerSearchConditionsParser.parseSearchFilterMode("sometimes"));
    }
}
