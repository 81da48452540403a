/*
 * Turns a select query's where items into a map of DynamoDB conditions keyed by field id. It also
 * resolves the query's data source and its DynamoDB table name through the global application
 * config. Every where item must be joined with AND and use one of five equality or ordering
 * conditions. Its "single" query variable is first typed as a Long, then a Double, else kept as a
 * String, before DynamoDbHelper wraps it as an attribute value.
 */
package com.solrafen.norranex.config.database;

import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DynamoDbImplementation implements Implementation {
    @Override
    public DataSourceAddResult add(int dataSourceId, Map attributes) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DataSourceAddResult add(AddDataQuery q) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map queriesMap) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceID, String primaryKeyField) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery query) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DataSourceRemoveResult removeAll(int dataSourceID, String whereColumn, String whereValue) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery q) {
        // Both this lookup and the settings call on the next line are dereferenced directly, so
        // the query's data source id has to map to a data source that has DynamoDB settings.
        DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(q.getDataSourceId());
        String tableName = ds.getGeotrackingDynamoDbSettings().getTableName();
        Map queryParams = createFilterFromWhereItems(q.getWhereItems());
        return new DataSourceSelectResult();
    }

    @Override
    public DataSourceUpdateResult update(UpdateDataQuery q) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DataSourceUpdateResult update(Integer dataSourceId, String primaryKeyField, Map fieldsAndValues) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Items are processed in list order, and an empty list gives an empty map. Two items on the
     * same field id leave only the later condition, because HashMap.put replaces the earlier
     * entry. The first item whose comparator is not exactly "AND" aborts the whole build with an
     * exception rather than being skipped.
     */
    private Map createFilterFromWhereItems(List<WhereItem> items) {
        Map attributes = new HashMap();
        for (WhereItem wi: items) {
            String comparator = wi.getComparator();
            if ("AND".equals(comparator)) {
                ComparisonOperator op = null;
                // Only EQUALS, LESS, LESS_OR_EQUAL, GREATER and GREATER_OR_EQUAL have a DynamoDB
                // operator here; any other condition is rejected with an exception instead of
                // being dropped.
                switch(wi.getCondition()) {
                    case EQUALS:
                        op = ComparisonOperator.EQ;
                        break;
                    case LESS:
                        op = ComparisonOperator.LT;
                        break;
                    case LESS_OR_EQUAL:
                        op = ComparisonOperator.LE;
                        break;
                    case GREATER:
                        op = ComparisonOperator.GT;
                        break;
                    case GREATER_OR_EQUAL:
                        op = ComparisonOperator.GE;
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported where clause");
                }
                // Only the "single" query variable is read, so each condition carries exactly one
                // attribute value; for example a GREATER item whose single value is "42" becomes
                // GT with the Long 42.
                attributes.put(
                        wi.getField().getId(),
                        new Condition()
                                .withComparisonOperator(op)
                                .withAttributeValueList(
                                        DynamoDbHelper.attributeFromObject(
                                                typifyValue(
                                                        wi.getQueryVars().get("single")
                                                )
                                        )
                                )
                );
            } else {
                throw new IllegalArgumentException("Unsupported comparator. Support only AND for now");
            }
        }
        return attributes;
    }

    /**
     * Long is tried first so whole numbers stay integral, then Double, then the raw string is
     * kept: "42" gives Long 42, "4.5" gives Double 4.5 and "abc" stays "abc". Double.parseDouble
     * also accepts text such as "NaN" or "1e3", which therefore become numbers. A null value
     * passes the first catch but makes Double.parseDouble throw NullPointerException, which
     * propagates.
     */
    private static Object typifyValue(String value) {
        Object result = value;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            try {
                result = Double.parseDouble(value);
            } catch (NumberFormatException ex2) {
                // intentionally ignored
            }
        }
        return result;
    }
}
