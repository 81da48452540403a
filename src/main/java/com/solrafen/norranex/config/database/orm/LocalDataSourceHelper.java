/*
 * Keeps data-source rows in the "LocalDataSource" SQLite database through ORMLite. Each row ties a
 * data source id and a user id to a JSON-encoded field map under an integer key. add lets the
 * database generate that key, updateOrCreate derives it from a string key and upserts, update
 * merges new fields into an existing row, and remove deletes a set of keys for one data source.
 * All methods share one lazily created DAO.
 */
package com.solrafen.norranex.config.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import timber.log.Timber;

public class LocalDataSourceHelper extends OrmLiteSqliteOpenHelper implements DataSourceHelperImpl {

	private Dao localDataSourceDao;

	/**
	 * Returns a fresh helper on every call, because nothing is cached between calls.
	 */
	public static synchronized LocalDataSourceHelper getHelper(Context context) {
		return new LocalDataSourceHelper(context.getApplicationContext());
	}

	@SneakyThrows
	private Dao<LocalDataSourceRecord, Integer> getLocalDataSourceDao() {
		if (localDataSourceDao == null) {
			// The second null check inside the lock keeps two threads that both saw null from each
			// calling getDao.
			synchronized (this) {
				if (localDataSourceDao == null) {
					localDataSourceDao = getDao(LocalDataSourceRecord.class);
				}
			}
		}
		return localDataSourceDao;
	}

	public LocalDataSourceHelper(Context context) {
		this(context, "LocalDataSource");
	}

	protected LocalDataSourceHelper(Context context, String databaseName) {
		super(context, databaseName, null, 2);
	}

	@Override
	public String add(int dataSourceId, int norranexUserId, Map dataMap) throws SQLException {
		LocalDataSourceRecord r = new LocalDataSourceRecord();
		r.setDataSourceId(dataSourceId);
		r.setNorranexUserId(norranexUserId);
		r.setNorranexLastUpdate(Calendar.getInstance().getTime());
		r.setDataMap(dataMap);
		// Exactly one inserted row is expected. ORMLite then writes the generated key back into r,
		// and that key is returned as a string.
		if (getLocalDataSourceDao().create(r) != 1) {
			throw new SQLException("Can`t add local record");
		}
		return r.getNorranexPrimaryKey();
	}

	@SneakyThrows
	@Override
	public <T> T callBatchTasks(BatchCallable<T> batchCallable) throws SQLException {
		// ORMLite runs the callable as one batch. The method reference adapts BatchCallable to the
		// Callable ORMLite expects, and the result is cast unchecked to T.
		return (T) getLocalDataSourceDao().callBatchTasks(batchCallable::call);
	}

	@Override
	public void clearAll() throws SQLException {
		TableUtils.clearTable(connectionSource, LocalDataSourceRecord.class);
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, LocalDataSourceRecord.class);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	/**
	 * Left empty so a downgrade keeps the existing table instead of hitting SQLiteOpenHelper's
	 * default, which throws.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Any version change drops every stored row before the table is recreated.
			TableUtils.dropTable(connectionSource, LocalDataSourceRecord.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	@Override
	public void remove(int dataSourceId, List<String> norranexPrimaryKeyList) throws SQLException {
		DeleteBuilder<LocalDataSourceRecord, Integer> deleteBuilder = getLocalDataSourceDao().deleteBuilder();
		// An empty key list deletes nothing, and no delete is ever prepared without conditions.
		if (!norranexPrimaryKeyList.isEmpty()) {
			// (key1 OR key2 OR ...) AND dataSourceId
			Where where = deleteBuilder.where();
			for (String norranexPrimaryKey : norranexPrimaryKeyList) {
				where.eq("norranexPrimaryKey", norranexPrimaryKey);
			}
			where.or(norranexPrimaryKeyList.size());
			where.eq("dataSourceId", dataSourceId);
			where.and(2);
			deleteBuilder.setWhere(where);
			PreparedDelete<LocalDataSourceRecord> preparedDelete = deleteBuilder.prepare();

			getLocalDataSourceDao().delete(preparedDelete);
		}
	}

	@SneakyThrows
	@Override
	public List select(int dataSourceId) {
		QueryBuilder<LocalDataSourceRecord, Integer> qb = getLocalDataSourceDao().queryBuilder();
		Where<LocalDataSourceRecord, Integer> where = qb.where();
		where.eq("dataSourceId", dataSourceId);
		PreparedQuery<LocalDataSourceRecord> preparedQuery = qb.prepare();
		// Copied into a new ArrayList so the caller gets its own changeable list.
		List<LocalDataSourceRecord> resultList = new ArrayList<>();
		resultList.addAll(getLocalDataSourceDao().query(preparedQuery));
		return resultList;
	}

	@SneakyThrows
	public LocalDataSourceRecord selectOne(int dataSourceId, String norranexKey) {
		QueryBuilder<LocalDataSourceRecord, Integer> qb = getLocalDataSourceDao().queryBuilder();
		Where<LocalDataSourceRecord, Integer> where = qb.where();
		where.eq("dataSourceId", dataSourceId).and().eq("norranexPrimaryKey", norranexKey);
		PreparedQuery<LocalDataSourceRecord> preparedQuery = qb.prepare();
		List<LocalDataSourceRecord> list = getLocalDataSourceDao().query(preparedQuery);
		// Zero matches and more than one match both give null.
		if (list.size() == 1) {
			return list.get(0);
		} else {
			return null;
		}
	}

	@Override
	public LocalDataSourceRecord update(int dataSourceId, int norranexUserId, String norranexPrimaryKey, Map dataMap) throws SQLException {
		LocalDataSourceRecord r = selectOne(dataSourceId, norranexPrimaryKey);
		if (r != null) {
			r.setNorranexLastUpdate(Calendar.getInstance().getTime());
			r.setNorranexUserId(norranexUserId);
			Map toUpdate = r.getDataMap();
			// The existing fields are copied first and the new map is laid over them. Stored {a:1,
			// b:2} with dataMap {b:3, c:4} becomes {a:1, b:3, c:4}, so keys missing from dataMap
			// are kept.
			Map merged = new HashMap(toUpdate);
			merged.putAll(dataMap);
			r.setDataMap(merged);
			if (getLocalDataSourceDao().update(r) == 1) {
				return r;
			}
		}
		// Reached both when no single row matched and when the update did not change exactly one
		// row.
		throw new SQLException("Can`t update local record");
	}

	@Override
	public void updateOrCreate(int dataSourceId, int norranexUserId, String norranexPrimaryKey, Map dataMap) throws SQLException {
		LocalDataSourceRecord r = new LocalDataSourceRecord();
		r.setDataSourceId(dataSourceId);
		r.setNorranexUserId(norranexUserId);
		r.setNorranexPrimaryKey(norranexPrimaryKey);
		r.setNorranexLastUpdate(Calendar.getInstance().getTime());
		r.setDataMap(dataMap);
		// Unlike update, this replaces the whole field map instead of merging it. The key is
		// hashed by setNorranexPrimaryKey, and createOrUpdate inserts when no row has that id and
		// updates the row otherwise.
		getLocalDataSourceDao().createOrUpdate(r);
	}
}
