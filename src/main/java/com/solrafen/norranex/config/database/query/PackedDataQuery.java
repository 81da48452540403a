/*
 * Bundles several queries into one; each added query is stored under a new id from Utils.guid(),
 * and that id is returned so the caller can find the query again.
 */
package com.solrafen.norranex.config.database.query;

import com.solrafen.norranex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class PackedDataQuery extends DataQueryBase {
	
	private static final long serialVersionUID = -9139503807574675949L;

	private Map<String, DataQueryBase> queries = new HashMap<String, DataQueryBase>();
	
	public String addQuery(DataQueryBase query) {
		// The map is a HashMap, so getQueries gives no insertion order; use the returned id to
		// pick out a query. getQueries hands back the live map, not a copy.
		String id = Utils.guid();
		queries.put(id, query);
		return id;
	}
	
	public Map<String, DataQueryBase> getQueries() {
		return queries;
	}
}
