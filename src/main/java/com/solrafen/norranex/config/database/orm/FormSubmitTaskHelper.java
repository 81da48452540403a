package com.solrafen.norranex.config.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

/**
 * The outgoing queue: form submissions kept in the "FormSubmitTasks" database until they reach the
 * server, each with the submit info it was made under.
 */
public class FormSubmitTaskHelper extends OrmLiteSqliteOpenHelper {

	private Dao<FormSubmitTaskRecord, Integer> formSubmitTaskDao;
	private Dao<SubmitInfoRecord, Integer> submitInfoDao;

	public FormSubmitTaskHelper(Context context) {
		super(context, "FormSubmitTasks", null, 1);
	}

	/**
	 * Each call returns a new helper, which the caller closes.
	 */
	public static FormSubmitTaskHelper getHelper(Context context) {
		return new FormSubmitTaskHelper(context.getApplicationContext());
	}

	private Dao<FormSubmitTaskRecord, Integer> getFormSubmitTaskDao() throws SQLException {
		if (formSubmitTaskDao == null) {
			formSubmitTaskDao = getDao(FormSubmitTaskRecord.class);
		}
		return formSubmitTaskDao;
	}

	private Dao<SubmitInfoRecord, Integer> getSubmitInfoDao() throws SQLException {
		if (submitInfoDao == null) {
			submitInfoDao = getDao(SubmitInfoRecord.class);
		}
		return submitInfoDao;
	}

	/**
	 * Stores a new task, and its submit info first when that has no row yet.
	 */
	public void add(FormSubmitTaskRecord record) throws SQLException {
		if (getFormSubmitTaskDao().create(record) != 1) {
			throw new SQLException("Can`t add form submit task");
		}
	}

	public void update(FormSubmitTaskRecord record) throws SQLException {
		getFormSubmitTaskDao().update(record);
	}

	/**
	 * Returns null when there is no task with that id.
	 */
	public FormSubmitTaskRecord selectFormSubmitOne(Integer id) throws SQLException {
		return getFormSubmitTaskDao().queryForId(id);
	}

	public void removeFormSubmit(Integer id) throws SQLException {
		getFormSubmitTaskDao().deleteById(id);
	}

	public void removeSubmitInfo(Integer id) throws SQLException {
		getSubmitInfoDao().deleteById(id);
	}

	/**
	 * Unfinished tasks of one app and branch, oldest first, at most limit of them.
	 */
	public List<FormSubmitTaskRecord> getUnfinishedBatch(int appDbId, int branch, long limit) throws SQLException {
		QueryBuilder<FormSubmitTaskRecord, Integer> qb = unfinishedOf(appDbId, branch);
		qb.orderBy("createdAt", true).limit(limit);
		return qb.query();
	}

	/**
	 * Unfinished tasks of every app, oldest first, at most limit of them.
	 */
	public List<FormSubmitTaskRecord> getAllUnfinishedBatch(long limit) throws SQLException {
		QueryBuilder<FormSubmitTaskRecord, Integer> qb = getFormSubmitTaskDao().queryBuilder();
		qb.where().eq("finished", false);
		qb.orderBy("createdAt", true).limit(limit);
		return qb.query();
	}

	public long getUnfinishedCount(int appDbId, int branch) throws SQLException {
		return unfinishedOf(appDbId, branch).countOf();
	}

	/**
	 * Drops every task not yet sent, with its submit info.
	 */
	public void deleteUnfinished() throws SQLException {
		QueryBuilder<FormSubmitTaskRecord, Integer> tasks = getFormSubmitTaskDao().queryBuilder();
		tasks.selectColumns("submitInfo").where().eq("finished", false);
		DeleteBuilder<SubmitInfoRecord, Integer> infoDelete = getSubmitInfoDao().deleteBuilder();
		infoDelete.where().in("id", tasks);
		infoDelete.delete();
		DeleteBuilder<FormSubmitTaskRecord, Integer> taskDelete = getFormSubmitTaskDao().deleteBuilder();
		taskDelete.where().eq("finished", false);
		taskDelete.delete();
	}

	private QueryBuilder<FormSubmitTaskRecord, Integer> unfinishedOf(int appDbId, int branch) throws SQLException {
		QueryBuilder<SubmitInfoRecord, Integer> info = getSubmitInfoDao().queryBuilder();
		info.where().eq("appDbId", appDbId).and().eq("branch", branch);
		QueryBuilder<FormSubmitTaskRecord, Integer> qb = getFormSubmitTaskDao().queryBuilder();
		qb.where().eq("finished", false);
		return qb.join(info);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, SubmitInfoRecord.class);
			TableUtils.createTable(connectionSource, FormSubmitTaskRecord.class);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
