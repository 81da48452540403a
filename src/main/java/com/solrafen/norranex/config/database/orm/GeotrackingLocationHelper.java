/*
 * Opens the "geotracking" SQLite database through ORMLite and keeps one table of
 * GeotrackingLocationRecord rows. Callers insert fixes one at a time, list the distinct
 * dynamoTableName values, fetch all rows for one of those names, and delete the records they pass
 * back in. The DAO is created on first use and then reused, and SQLExceptions from the query
 * methods surface unchecked through @SneakyThrows.
 */
package com.solrafen.norranex.config.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import lombok.SneakyThrows;
import timber.log.Timber;

public class GeotrackingLocationHelper extends OrmLiteSqliteOpenHelper {
	private Dao geotrackingDao;

	public GeotrackingLocationHelper(Context context) {
		// Holds the application context rather than the caller's, and version 8 here is what
		// triggers onUpgrade.
		super(context.getApplicationContext(), "geotracking", null, 8);
	}

	@SneakyThrows
	private Dao<GeotrackingLocationRecord, Long> getGeotrackingDao() {
		if (geotrackingDao == null) {
			geotrackingDao = getDao(GeotrackingLocationRecord.class);
		}
		return geotrackingDao;
	}

	@SneakyThrows
	public List getCollectedDynamoTableNameIn() {
		QueryBuilder<GeotrackingLocationRecord, Long> qb = getGeotrackingDao().queryBuilder();
		// Only dynamoTableName is selected, once per distinct value, so the returned records
		// should be read for that column alone.
		qb.distinct().selectColumns("dynamoTableName");
		PreparedQuery<GeotrackingLocationRecord> preparedQuery = qb.prepare();

		return getGeotrackingDao().query(preparedQuery);
	}

	@SneakyThrows
	public List getCollectedLocationsForTable(String tableName) {
		QueryBuilder<GeotrackingLocationRecord, Long> qb = getGeotrackingDao().queryBuilder();
		Where<GeotrackingLocationRecord, Long> where = qb.where();
		where.eq("dynamoTableName", tableName);

		PreparedQuery<GeotrackingLocationRecord> preparedQuery = qb.prepare();
		return getGeotrackingDao().query(preparedQuery);

	}

	public void insert(GeotrackingLocationRecord record) throws SQLException {
		getGeotrackingDao().create(record);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, GeotrackingLocationRecord.class);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Any version change drops the table with all stored locations and then recreates it
			// empty.
			TableUtils.dropTable(connectionSource, GeotrackingLocationRecord.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	public void remove(List<GeotrackingLocationRecord> records) throws SQLException {
		getGeotrackingDao().delete(records);
	}
}
