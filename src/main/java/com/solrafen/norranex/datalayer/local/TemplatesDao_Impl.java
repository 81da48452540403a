/*
 * Stores and reads template categories, templates and the join rows that link them, in SQLite
 * through Room. The constructor prepares three INSERT OR REPLACE adapters and three shared DELETE
 * statements, and each insert or remove method runs exactly one of them in a transaction of its
 * own. loadCategories lists every category, getTemplateForCategory pages through the templates
 * joined to one category, and searchTemplate pages through templates by a title pattern, each
 * mapping cursor rows back into entities. Filling all three tables takes three separate insert
 * calls and so three separate commits: a failure in a later call leaves the earlier ones in place.
 */
package com.solrafen.norranex.datalayer.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrafen.norranex.datalayer.local.converters.ListOfStringsConverter;
import com.solrafen.norranex.datalayer.local.entities.Template;
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory;
import com.solrafen.norranex.datalayer.local.entities.TemplateCategoryRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the templates, templateCategories and template_category_join tables. The
 * screenshots list is stored as one comma-joined string through ListOfStringsConverter.
 */
@SuppressWarnings("unchecked")
public final class TemplatesDao_Impl implements TemplatesDao {
  /**
   * Database on which every adapter, shared statement and query in this class runs.
   */
  private final RoomDatabase __db;

  /**
   * One insertion adapter per table, each used by a single insert method.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTemplateCategory;

  private final EntityInsertionAdapter __insertionAdapterOfTemplate;

  private final EntityInsertionAdapter __insertionAdapterOfTemplateCategoryRelation;

  /**
   * Compiled DELETE statements, each borrowed by one remove method through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllTemplates;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAllCategories;

  private final SharedSQLiteStatement __preparedStmtOfRemoveTemplatesForCategory;

  public TemplatesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateCategory = new EntityInsertionAdapter<TemplateCategory>(__db) {
      @Override
      public String createQuery() {
        // Three placeholders in column order; a category whose key already exists is deleted and
        // inserted again with the new values.
        return "INSERT OR REPLACE INTO `templateCategories` (`id`,`title`,`icon`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateCategory value) {
        // Nullable fields are bound as SQL NULL rather than passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
      }
    };
    this.__insertionAdapterOfTemplate = new EntityInsertionAdapter<Template>(__db) {
      @Override
      public String createQuery() {
        // Five placeholders; the fifth takes the screenshots list after conversion to one string.
        return "INSERT OR REPLACE INTO `templates` (`id`,`title`,`icon`,`description`,`screenshots`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Template value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        final String _tmp;
        // The result may be null, which binds NULL; reads turn the string back with
        // ListOfStringsConverter.toList.
        _tmp = ListOfStringsConverter.fromList(value.getScreenshots());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__insertionAdapterOfTemplateCategoryRelation = new EntityInsertionAdapter<TemplateCategoryRelation>(__db) {
      @Override
      public String createQuery() {
        // A join row holds only the two ids; with OR REPLACE, inserting a link that collides with
        // an existing one on a unique key replaces it instead of failing.
        return "INSERT OR REPLACE INTO `template_category_join` (`template_Id`,`category_Id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateCategoryRelation value) {
        // Null ids bind NULL rather than being passed to bindString.
        if (value.getTemplateId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTemplateId());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
      }
    };
    this.__preparedStmtOfRemoveAllTemplates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
              + "        DELETE FROM templates";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
              + "        DELETE FROM templateCategories";
        return _query;
      }
    };
    // The category id is bound on each call in removeTemplatesForCategory; the subquery picks the
    // linked template ids, and the category row itself stays in templateCategories.
    this.__preparedStmtOfRemoveTemplatesForCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
              + "        DELETE FROM templates\n"
              + "        WHERE id IN (SELECT template_Id FROM template_category_join WHERE category_Id = ?)";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list; the converter here is reached only through static calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<TemplateCategory> loadCategories() {
    final String _sql = "\n"
            + "        SELECT * FROM templateCategories ORDER BY title ASC";
    // No placeholders, so the pooled query is taken with zero bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up by name because SELECT * doesn't fix column order in code.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final List<TemplateCategory> _result = new ArrayList<TemplateCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplateCategory _item;
        final String _tmpId;
        // isNull is checked first so that SQL NULL stays Java null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        // Arguments follow the TemplateCategory constructor's order: id, title, icon.
        _item = new TemplateCategory(_tmpId,_tmpTitle,_tmpIcon);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Template> getTemplateForCategory(final String categoryId, final int offset,
      final int limit) {
    // INNER JOIN leaves out templates with no join row for this category, and templates.* keeps
    // only template columns, so the names looked up below resolve to the template's own fields.
    final String _sql = "\n"
            + "        SELECT templates.* FROM templates\n"
            + "        INNER JOIN template_category_join ON templates.id = template_category_join.template_Id\n"
            + "        WHERE template_category_join.category_Id = ?\n"
            + "        ORDER BY templates.title ASC\n"
            + "        LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null categoryId binds NULL, and category_Id = NULL never holds, so the result is empty.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    _argIndex = 2;
    // LIMIT comes before OFFSET in the SQL, the reverse of the parameter order: offset 0 and limit
    // 20 return the first 20 titles in order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "screenshots");
      final List<Template> _result = new ArrayList<Template>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Template _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final List<String> _tmpScreenshots;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfScreenshots)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfScreenshots);
        }
        // Receives null when the screenshots column is NULL.
        _tmpScreenshots = ListOfStringsConverter.toList(_tmp);
        _item = new Template(_tmpId,_tmpTitle,_tmpIcon,_tmpDescription,_tmpScreenshots);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Template> searchTemplate(final int offset, final int limit, final String query) {
    // The caller supplies wildcards; "%map%" matches a title such as "Site Map", and a null query
    // matches nothing.
    final String _sql = "\n"
            + "        SELECT * FROM templates\n"
            + "        WHERE UPPER(title) LIKE UPPER(?)\n"
            + "        ORDER BY title ASC\n"
            + "        LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    // Same binding order as getTemplateForCategory: limit at 2, offset at 3.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "screenshots");
      final List<Template> _result = new ArrayList<Template>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Template _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final List<String> _tmpScreenshots;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfScreenshots)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfScreenshots);
        }
        _tmpScreenshots = ListOfStringsConverter.toList(_tmp);
        _item = new Template(_tmpId,_tmpTitle,_tmpIcon,_tmpDescription,_tmpScreenshots);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertCategories(final List<TemplateCategory> categories) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws part way through, endTransaction rolls back every category inserted by
    // this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemplateCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTemplates(final List<Template> templates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows from one call commit together or not at all.
      __insertionAdapterOfTemplate.insert(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRelations(final List<TemplateCategoryRelation> relations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs apart from insertTemplates' transaction, so after a failure here the templates
      // already inserted stay in place.
      __insertionAdapterOfTemplateCategoryRelation.insert(relations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllTemplates() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in finally, so the
    // statement is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllTemplates.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllTemplates.release(_stmt);
    }
  }

  @Override
  public void removeAllCategories() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllCategories.acquire();
    __db.beginTransaction();
    try {
      // Only the templateCategories table is named in this statement; template rows are left to
      // removeAllTemplates.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllCategories.release(_stmt);
    }
  }

  @Override
  public void removeTemplatesForCategory(final String categoryId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveTemplatesForCategory.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts; a null id binds NULL, the subquery then selects no ids
    // and nothing is deleted.
    if (categoryId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, categoryId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Release follows endTransaction so that the shared statement is returned whether or not the
      // delete succeeded.
      __db.endTransaction();
      __preparedStmtOfRemoveTemplatesForCategory.release(_stmt);
    }
  }
}
