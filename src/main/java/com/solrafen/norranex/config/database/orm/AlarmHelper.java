/*
 * Opens the version-1 "Alarms" SQLite database through OrmLite and writes changed alarm rows back.
 * The table is created when the database is first made. The DAO is fetched on first use and then
 * reused by this helper.
 */
package com.solrafen.norranex.config.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * The reminders, in the "Alarms" database.
 */
public class AlarmHelper extends OrmLiteSqliteOpenHelper {

	private Dao<AlarmRecord, Integer> dao;

	public AlarmHelper(Context context) {
		// Keeping the application context means the helper holds no activity or service.
		super(context.getApplicationContext(), "Alarms", null, 1);
	}

	private Dao<AlarmRecord, Integer> getAlarmDao() throws SQLException {
		if (dao == null) {
			dao = getDao(AlarmRecord.class);
		}
		return dao;
	}

	/**
	 * Writes the alarm's row back, matched on its id.
	 */
	public void updateAlarm(AlarmRecord alarm) throws SQLException {
		getAlarmDao().update(alarm);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// A failure here is logged and not rethrown.
			TableUtils.createTable(connectionSource, AlarmRecord.class);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	/**
	 * Nothing is migrated when the version changes, so an existing table stays as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
