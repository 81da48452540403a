package com.solrafen.norranex.config.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

/**
 * Draft form values in the "SaveFormValue" database, at most one per form id and item key.
 */
public class SaveFormValueHelper extends OrmLiteSqliteOpenHelper {

	private Dao<SaveFormValueRecord, Integer> dao;

	public SaveFormValueHelper(Context context) {
		super(context, "SaveFormValue", null, 1);
	}

	/**
	 * Each call returns a new helper, which the caller closes.
	 */
	public static SaveFormValueHelper getHelper(Context context) {
		return new SaveFormValueHelper(context.getApplicationContext());
	}

	private Dao<SaveFormValueRecord, Integer> getSaveFormValueDao() throws SQLException {
		if (dao == null) {
			dao = getDao(SaveFormValueRecord.class);
		}
		return dao;
	}

	/**
	 * Returns null when nothing is saved for the pair. Reading a value whose classes have changed
	 * since it was stored throws, with the InvalidClassException as cause.
	 */
	public SaveFormValueRecord selectOne(String formId, String dataSourceItemPrimaryKey) throws SQLException {
		List<SaveFormValueRecord> list = getSaveFormValueDao().queryBuilder().where()
				.eq("formId", formId).and().eq("dataSourceItemPrimaryKey", dataSourceItemPrimaryKey)
				.query();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Replaces what was saved for the record's form id and item key.
	 */
	public void save(SaveFormValueRecord record) throws SQLException {
		delete(record.getFormId(), record.getDataSourceItemPrimaryKey());
		getSaveFormValueDao().create(record);
	}

	/**
	 * Deletes by the pair without reading the stored value, so it also clears a value that can no
	 * longer be read.
	 */
	public void delete(String formId, String dataSourceItemPrimaryKey) throws SQLException {
		DeleteBuilder<SaveFormValueRecord, Integer> deleteBuilder = getSaveFormValueDao().deleteBuilder();
		deleteBuilder.where().eq("formId", formId).and().eq("dataSourceItemPrimaryKey", dataSourceItemPrimaryKey);
		deleteBuilder.delete();
	}

	/**
	 * Deletes by id; a null record deletes nothing.
	 */
	public void delete(SaveFormValueRecord record) throws SQLException {
		getSaveFormValueDao().delete(record);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, SaveFormValueRecord.class);
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
