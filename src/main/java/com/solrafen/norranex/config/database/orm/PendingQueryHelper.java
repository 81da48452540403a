/*
 * Queues data queries in the "PendingQueries" SQLite database through ORMLite. add stores a new
 * PendingQueryRecord, and getUnfinished lists the rows still marked unfinished, oldest first.
 * update writes back a changed record, for example one marked finished, and deleteUnfinished
 * discards the rows still pending. The DAO is created on first use and shared by all methods.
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
import java.util.List;

import lombok.SneakyThrows;
import timber.log.Timber;

public class PendingQueryHelper extends OrmLiteSqliteOpenHelper {

	private Dao<PendingQueryRecord, Integer> dao;

	public PendingQueryHelper(Context context) {
		super(context, "PendingQueries", null, 5);
	}

	@SneakyThrows
	private Dao<PendingQueryRecord, Integer> getDao() {
		if (dao == null) {
			dao = getDao(PendingQueryRecord.class);
		}
		return dao;
	}

	public static PendingQueryHelper getHelper(Context context) {
		return new PendingQueryHelper(context.getApplicationContext());
	}

	public PendingQueryRecord add(PendingQueryRecord pendingQueryRecord) throws SQLException {
		// ORMLite sets the generated id on the record passed in, so the same instance comes back
		// ready for later update calls.
		if (getDao().create(pendingQueryRecord) != 1) {
			throw new SQLException("Can`t add local record");
		}
		return pendingQueryRecord;
	}

	@Override
	public void close() {
		super.close();
	}

	public void deleteUnfinished() throws SQLException {
		DeleteBuilder<PendingQueryRecord, Integer> deleteBuilder = getDao().deleteBuilder();
		// Only unfinished rows are deleted, and rows already marked finished stay.
		deleteBuilder.where().eq("finished", false);
		PreparedDelete<PendingQueryRecord> preparedDelete = deleteBuilder.prepare();
		getDao().delete(preparedDelete);
	}

	public List getUnfinished() throws SQLException {
		QueryBuilder<PendingQueryRecord, Integer> qb = getDao().queryBuilder();
		// Ascending createdAt returns the queries in the order they were queued.
		qb.orderBy("createdAt", true);
		Where<PendingQueryRecord, Integer> where = qb.where();
		where.eq("finished", false);
		PreparedQuery<PendingQueryRecord> preparedQuery = qb.prepare();
		return getDao().query(preparedQuery);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, PendingQueryRecord.class);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Any version change drops every queued query.
			TableUtils.dropTable(connectionSource, PendingQueryRecord.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	public PendingQueryRecord update(PendingQueryRecord pendingQueryRecord) throws SQLException {
		// The changed-row count is not checked, and the same instance is returned.
		getDao().update(pendingQueryRecord);
		return pendingQueryRecord;
	}
}
