package com.solrafen.norranex.config.database.orm;

import android.content.Context;

/**
 * The shadow store: rows of remote data sources kept on the device for offline use. Same table and
 * queries as the local data sources, in a database of its own, so clearing one leaves the other.
 */
public class ShadowDataSourceHelper extends LocalDataSourceHelper {

	/**
	 * Each call builds a new helper over the same database file; the caller owns it and closes it.
	 */
	public static synchronized ShadowDataSourceHelper getHelper(Context context) {
		return new ShadowDataSourceHelper(context.getApplicationContext());
	}

	public ShadowDataSourceHelper(Context context) {
		super(context, "ShadowDataSource");
	}
}
