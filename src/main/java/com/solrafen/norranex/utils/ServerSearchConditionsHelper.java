/*
 * Turns configured server search conditions into DsSearchFilter objects filled with values from a
 * variable map, and marks each filter ready or not; the conditions' where items and request params
 * may hold placeholders written as "<name>". The public replaceVariables walks a map of
 * conditions, and for each one the private overload runs replaceRequestParams and
 * replaceSearchFilter, then judges readiness with isFilterReady and isReadyForSearch. parseFilter
 * is the shared placeholder test, also used by getVariables, which lists the placeholder names a
 * set of conditions needs. isFilterReady(Map) then combines the ready flags of the built filters.
 */
package com.solrafen.norranex.utils;

import android.location.Location;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.ServerRequestParam;
import com.solrafen.norranex.config.database.entity.DsRequestParam;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.datasource.SearchFilterMode;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ServerSearchConditionsHelper {

    /**
     * Builds a where item with the same field, condition, comparator and required flag but every
     * query var set to an empty string. Values are blanked in a new HashMap, so the source item's
     * map is left as it was, and readiness checks see the copy as not ready.
     */
    private static WhereItem copyItemWithEmptyValue(WhereItem item) {
        Map<String, String> queryVars = new HashMap<String, String>(item.getQueryVars());
        for (Map.Entry<String, String> entry : queryVars.entrySet()) {
            entry.setValue("");
        }
        WhereItem copy = new WhereItem(item.getField(), item.getCondition(), queryVars, item.getComparator());
        copy.setRequired(item.isRequired());
        return copy;
    }

    /**
     * Collects placeholder names from every query var value of every where item, then from every
     * request param's value source; repeats are kept.
     */
    private static List getVariables(ServerSearchConditions conditions) {
        List result = new ArrayList();
        List whereItems = conditions.getWhereItems();
        if (whereItems != null) {
            for (Object whereItemObject : whereItems) {
                WhereItem item = (WhereItem) whereItemObject;
                for (String key : item.getQueryVars().keySet()) {
                    String queryVarValue = item.getQueryVarValue(key);
                    if (queryVarValue != null) {
                        // Only "<name>" values count: a literal such as "42" gives null and "< >"
                        // gives a blank name, and both are left out.
                        String filter = parseFilter(queryVarValue);
                        if (StringUtils.isNotBlank(filter)) {
                            result.add(filter);
                        }
                    }
                }
            }
        }
        List requestParams = conditions.getRequestParams();
        if (requestParams != null) {
            for (Object requestParamObject : requestParams) {
                ServerRequestParam requestParam = (ServerRequestParam) requestParamObject;
                String filter = parseFilter(requestParam.getValueSource());
                if (StringUtils.isNotBlank(filter)) {
                    result.add(filter);
                }
            }
        }
        return result;
    }

    /**
     * Concatenates the names needed by each ServerSearchConditions value; the map keys are
     * ignored.
     */
    public static List getVariables(Map conditions) {
        List result = new ArrayList();
        Set<Map.Entry<String, ServerSearchConditions>> entries = conditions.entrySet();
        for (Map.Entry<String, ServerSearchConditions> entry : entries) {
            result.addAll(getVariables(entry.getValue()));
        }
        return result;
    }

    /**
     * Mutates and returns the same query, replacing its request params and where items with the
     * filter's lists.
     */
    public static SelectDataQuery assignToQuery(SelectDataQuery query, DsSearchFilter searchFilter) {
        query.setRequestParams(searchFilter.getDsRequestParams());
        query.setWhereItems(searchFilter.getWhereItems());
        return query;
    }

    private static boolean isFilterReady(DsSearchFilter filter, ServerSearchConditions searchConditions) {
        boolean searchFilterCanBeProcessed = true;
        List whereItems;
        List<DsRequestParam> dsRequestParams;

        // AT_LEAST_ONE_REQUIRED starts false so that one ready item is enough to turn it true.
        // ALL_NOT_REQUIRED, CUSTOM and ALL_REQUIRED start true, and only the checks below can turn
        // them false. ALL_NOT_REQUIRED skips the where item check entirely.
        switch (filter.getSearchFilterMode()) {
            case ALL_NOT_REQUIRED:
                searchFilterCanBeProcessed = true;
                break;
            case AT_LEAST_ONE_REQUIRED:
                searchFilterCanBeProcessed = false;
                break;
        }

        SearchFilterMode searchFilterMode = filter.getSearchFilterMode();
        whereItems = filter.getWhereItems();
        dsRequestParams = filter.getDsRequestParams();

        // Service items are ignored. For AT_LEAST_ONE_REQUIRED with items [not ready, ready] the
        // value goes false, then true, and with no non-service items it stays false. CUSTOM and
        // ALL_REQUIRED combine with AND, but CUSTOM counts items not marked required as ready.
        if (searchFilterMode != SearchFilterMode.ALL_NOT_REQUIRED) {
            for (WhereItem whereItem : (List<WhereItem>) whereItems) {
                if (whereItem.isServiceItem()) {
                    continue;
                }
                switch(searchFilterMode) {
                    case CUSTOM:
                        searchFilterCanBeProcessed = searchFilterCanBeProcessed && isReadyForSearch(whereItem, true);
                        break;
                    case ALL_REQUIRED:
                        searchFilterCanBeProcessed = searchFilterCanBeProcessed && isReadyForSearch(whereItem, false);
                        break;
                    case AT_LEAST_ONE_REQUIRED:
                        searchFilterCanBeProcessed = searchFilterCanBeProcessed || isReadyForSearch(whereItem, false);
                        break;
                }
            }
        }
        // if this search filter can be processed then validate request params

        if (searchFilterCanBeProcessed) {
            if (dsRequestParams != null && !dsRequestParams.isEmpty()) {
                List<ServerRequestParam> requestParams = searchConditions.getRequestParams();
                // Request params are paired with the configured ones by position. A pair fails
                // only when the configured param is required and the value is empty or still an
                // unresolved placeholder.
                for (int i = 0; dsRequestParams.size() > i && searchFilterCanBeProcessed; i++) {
                    // Both lists line up by index because the filter checked here is built with
                    // skipEmpty off, which keeps one DsRequestParam per configured param. A
                    // required param whose placeholder found no value still holds "<name>" and so
                    // fails.
                    ServerRequestParam requestParam = requestParams.get(i);
                    DsRequestParam dsRequestParam = dsRequestParams.get(i);
                    boolean result = !(requestParam.isRequired() && (StringUtils.isEmpty(dsRequestParam.getValue())
                            || parseFilter(dsRequestParam.getValue()) != null));
                    searchFilterCanBeProcessed = searchFilterCanBeProcessed && result;
                }
            }
        }

        return searchFilterCanBeProcessed;
    }

    private static boolean isReadyForSearch(WhereItem whereItem, boolean customMode) {
        if (customMode) {
            if (!whereItem.isRequired()) {
                return true;
            }
        }

        // A range is ready only when both its "to" and its "single" values are non-empty.
        if (AdvancedSearchCondition.RANGE.equals(whereItem.getCondition())) {
            String to = whereItem.getQueryVars().get("to");
            String single = whereItem.getQueryVars().get("single");
            return StringUtils.isNotEmpty(to) && StringUtils.isNotEmpty(single);
        }

        if (whereItem.getCondition().equals(AdvancedSearchCondition.WITHIN_X_MILES) ||
                whereItem.getCondition().equals(AdvancedSearchCondition.BEYOND_X_MILES)) {
            String totalMiles = whereItem.getQueryVars().get("distance");
            String location = whereItem.getQueryVars().get("location");
            return StringUtils.isNotEmpty(totalMiles) && StringUtils.isNotEmpty(location);

        }

        return !whereItem.getCondition().equals(AdvancedSearchCondition.DEFAULT_VALUE) &&
                StringUtils.isNotEmpty(whereItem.getQueryVars().get("single"));
    }

    /**
     * True only when the map is non-null, has at least one filter and every filter is ready. The
     * loop stops at the first filter that is not ready, and a null or empty map gives false.
     */
    public static boolean isFilterReady(Map filters) {
        boolean result = false;
        if (filters != null) {
            Iterator iterator = filters.values().iterator();
            result = iterator.hasNext();
            while (iterator.hasNext() && result) {
                DsSearchFilter filter = (DsSearchFilter) iterator.next();
                result = filter.isReady();
            }
        }
        return result;
    }

    /**
     * Strips the angle brackets from a placeholder, so "<city>" gives "city". Anything not wrapped
     * in them, and the two-character "<>", gives null, which callers take to mean a literal value.
     */
    private static String parseFilter(String filter) {
        String result;
        if (filter.startsWith("<") && filter.endsWith(">") && filter.length() > 2) {
            result = filter.substring(1, filter.length() - 1);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Builds one DsRequestParam per configured param, named as configured and first holding the
     * value source after user tags and then device tags are replaced. A placeholder whose variable
     * is present and non-empty takes SValueAdapter.toString of that value. When the variable is
     * missing or empty, skipEmpty drops the param; otherwise the param is kept still holding
     * "<city>" or the like. Literal values are always kept.
     */
    public static List replaceRequestParams(HashMap variables, boolean skipEmpty, List requestParams) {
        List requestParamList = new ArrayList();
        for (Object o : requestParams) {
            ServerRequestParam requestParam = (ServerRequestParam) o;
            String filter = requestParam.getValueSource();
            filter = Utils.replaceDeviceTags(UserLoginInfoUtils.replaceUserTags(filter, GlobalApplication.getInstance().getUserInfo()));
            String variable = parseFilter(filter);
            DsRequestParam param = new DsRequestParam(requestParam.getName(), filter);
            if (!StringUtils.isEmpty(variable)) {
                if (variables == null) {
                    if (skipEmpty) {
                        continue;
                    }
                } else {
                    SValue sValue = (SValue) variables.get(variable);
                    if (sValue == null || sValue.isEmpty()) {
                        if (skipEmpty) {
                            continue;
                        }
                    } else {
                        param.setValue(SValueAdapter.toString(sValue));
                    }
                }
            }
            requestParamList.add(param);
        }
        return requestParamList;
    }

    /**
     * Items on a location field are built from a latitude and longitude plus a distance, and all
     * other items go through their single query value. When a value cannot be resolved, skipEmpty
     * drops the item; otherwise a copy with blanked values is kept, with the exceptions noted
     * below.
     */
    public static List replaceSearchFilter(HashMap variables, boolean skipEmpty, List whereItems) {
        List result = new ArrayList();
        for (Object o : whereItems) {
            WhereItem item = (WhereItem) o;
            WhereItem newWhereItem;
            String variable;
            if (item.getField().getFieldType().equals("location")) {
                final String locationVar = item.getQueryVarValue("location");
                // The "<user.location>" tag is filled from the location held by GlobalApplication
                // rather than from the variable map.
                if (locationVar.contains("<user.location>")) {
                    Location location = GlobalApplication.getInstance().getLocation();
                    if (location != null) {
                        // Any comma is turned into a dot so that the only comma in the "lat,lng"
                        // string is the separator; latitude 59.9 and longitude 10.7 give
                        // "59.9,10.7".
                        String lat = String.valueOf(location.getLatitude()).replace(",", ".");
                        String lng = String.valueOf(location.getLongitude()).replace(",", ".");
                        Map<String,String> queryVars = new HashMap<String, String>();
                        queryVars.put("location", String.format("%s,%s", lat, lng));
                        String distance = item.getQueryVarValue("distance");
                        // A "<name>" distance is looked up in the variables, while a literal
                        // distance is used as written. If the result is blank the item is dropped,
                        // whatever skipEmpty says.
                        variable = distance != null ? parseFilter(distance) : null;
                        if (StringUtils.isNotBlank(variable)) {
                            SValue distanceValue = variables != null ? (SValue) variables.get(variable) : null;
                            distance = distanceValue != null && !distanceValue.isEmpty() ?
                                    SValueAdapter.toString(distanceValue) : null;
                        }
                        if (StringUtils.isNotBlank(distance)) {
                            queryVars.put("distance", distance);
                            newWhereItem = new WhereItem(item.getField(), item.getCondition(), queryVars, item.getComparator());
                            result.add(newWhereItem);
                        }
                    } else if (skipEmpty) {
                        continue;
                    } else {
                        // without a device location the item is kept unchanged
                        result.add(item);
                    }
                } else {
                    variable = parseFilter(locationVar);
                    // Otherwise the location var must be a placeholder naming an SLocationValue in
                    // the variables; any other kind of value, or no entry, is treated as missing.
                    if (variables != null && variables.containsKey(variable) && variables.get(variable) instanceof SLocationValue) {
                        SLocationValue locationValue = (SLocationValue) variables.get(variable);
                        if (locationValue != null && !locationValue.isEmpty()) {
                            String lat = String.valueOf(locationValue.getLatitude()).replace(",", ".");
                            String lng = String.valueOf(locationValue.getLongitude()).replace(",", ".");
                            String distance = item.getQueryVarValue("distance");
                            // Same distance handling as the device location case: a placeholder is
                            // resolved, a literal is kept, and a blank result drops the item.
                            variable = parseFilter(distance);
                            if (StringUtils.isNotBlank(variable)) {
                                SValue distanceValue = (SValue) variables.get(variable);
                                distance = distanceValue != null && !distanceValue.isEmpty() ?
                                        SValueAdapter.toString(distanceValue) : null;
                            }
                            if (StringUtils.isNotBlank(distance)) {
                                Map<String,String> queryVars = new HashMap<String, String>();
                                queryVars.put("location", String.format("%s,%s", lat, lng));
                                queryVars.put("distance", distance);
                                newWhereItem = new WhereItem(item.getField(), item.getCondition(), queryVars, item.getComparator());
                                result.add(newWhereItem);
                            }
                        } else if (skipEmpty) {
                            continue;
                        } else {
                            newWhereItem = copyItemWithEmptyValue(item);
                            result.add(newWhereItem);
                        }
                    } else if (skipEmpty) {
                        continue;
                    } else {
                        newWhereItem = copyItemWithEmptyValue(item);
                        result.add(newWhereItem);
                    }
                }
            } else {
                String listValue = item.getQuerySingleVarValue();
                if (listValue != null) {
                    // User tags and then device tags are replaced before the placeholder test, the
                    // same order used for request params.
                    listValue = Utils.replaceDeviceTags(UserLoginInfoUtils.replaceUserTags(listValue, GlobalApplication.getInstance().getUserInfo()));
                    variable = parseFilter(listValue);
                    if (variables != null && variables.containsKey(variable)) {
                        SValue value = (SValue) variables.get(variable);
                        if (value == null || value.isEmpty()) {
                            if (skipEmpty) {
                                continue;
                            } else {
                                newWhereItem = copyItemWithEmptyValue(item);
                                result.add(newWhereItem);
                            }
                        } else {
                            // A non-empty list expands into a bracketed OR group. For an item with
                            // comparator "AND" and list ["a","b"] the output is LEFT_BRACKET(AND),
                            // item "a" with "OR", item "b" with "OR", RIGHT_BRACKET(AND).
                            if (value instanceof SListValue) {
                                SListValue sListValue = (SListValue) value;
                                if (!sListValue.getData().isEmpty()) {
                                    WhereItem leftBracket = new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", item.getComparator());
                                    result.add(leftBracket);
                                    for (String str : sListValue.getData()) {
                                        newWhereItem = new WhereItem(item.getField(), item.getCondition(), str, "OR");
                                        result.add(newWhereItem);
                                    }
                                    WhereItem rightBracket = new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", item.getComparator());
                                    result.add(rightBracket);
                                } else if (skipEmpty) {
                                    continue;
                                } else {
                                    newWhereItem = copyItemWithEmptyValue(item);
                                    result.add(newWhereItem);
                                }
                            } else {
                                String str;
                                // Calendar values go through
                                // DateTimeUtils.formatLocalDateTimeToUTC with the value's own
                                // format; every other value type uses SValueAdapter.toString.
                                if (value instanceof SCalendarValue) {
                                    SCalendarValue sCalendarValue = (SCalendarValue) value;
                                    str = DateTimeUtils.formatLocalDateTimeToUTC(sCalendarValue.getFormat(), sCalendarValue.getCalendar().getTime());
                                } else {
                                    str = SValueAdapter.toString(value);
                                }
                                newWhereItem = new WhereItem(item.getField(), item.getCondition(), str, item.getComparator());
                                result.add(newWhereItem);
                            }
                        }
                    } else if (variable == null) {
                        if (skipEmpty && listValue.isEmpty()) {
                            continue;
                        } else {
                            newWhereItem = new WhereItem(item.getField(), item.getCondition(), listValue, item.getComparator());
                            result.add(newWhereItem);
                        }
                    } else if (skipEmpty) {
                        continue;
                    } else {
                        newWhereItem = copyItemWithEmptyValue(item);
                        result.add(newWhereItem);
                    }
                } else if (skipEmpty) {
                    continue;
                } else {
                    newWhereItem = copyItemWithEmptyValue(item);
                    result.add(newWhereItem);
                }
            }
        }
        // A non-empty result is wrapped in one more bracket pair with the "AND" comparator, so the
        // whole set of items combines as a single group. An empty result gets no brackets.
        if (!result.isEmpty()) {
            result.add(0, new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            result.add(result.size(), new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
        }
        return result;
    }

    /**
     * The inner call with skipEmpty off does not recurse further, since it judges its own filter.
     */
    private static DsSearchFilter replaceVariables(ServerSearchConditions searchConditions, HashMap variables, boolean skipEmpty) {
        DsSearchFilter filter = new DsSearchFilter();

        List requestParams = searchConditions.getRequestParams();
        // When the conditions have no such list, the setter is not called.
        if (requestParams != null) {
            filter.setDsRequestParams(replaceRequestParams(variables, skipEmpty, requestParams));
        }

        List whereItems = searchConditions.getWhereItems();
        if (whereItems != null) {
            filter.setWhereItems(replaceSearchFilter(variables, skipEmpty, whereItems));
        }

        // Readiness is computed after replacement, so it sees the resolved values. Request
        // params that skipEmpty drops are still checked, using an unskipped replacement.
        filter.setReady(isFilterReady(skipEmpty ? replaceVariables(searchConditions, variables, false) : filter, searchConditions));

        return filter;
    }


    /**
     * Each conditions entry becomes a filter under the same key, built with skipEmpty on, so
     * unresolved items and params are left out of the filter. A null map gives an empty map.
     */
    public static Map replaceVariables(Map searchConditionsMap, HashMap variables) {
        Map<String, DsSearchFilter> result = new HashMap<String, DsSearchFilter>();
        if (searchConditionsMap != null) {
            Set<Map.Entry<String, ServerSearchConditions>> entries = searchConditionsMap.entrySet();
            for (Map.Entry<String, ServerSearchConditions> entry : entries) {
                DsSearchFilter filter = replaceVariables(entry.getValue(), variables, true);
                result.put(entry.getKey(), filter);
            }
        }
        return result;
    }

}
