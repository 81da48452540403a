package com.solrafen.norranex.datalayer.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solrafen.norranex.datalayer.local.entities.Template;
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory;
import com.solrafen.norranex.datalayer.local.entities.TemplateCategoryRelation;

import java.util.List;

/**
 * Query contract for the templates, templateCategories and template_category_join tables.
 */
@Dao
public interface TemplatesDao {
    @Query("SELECT * FROM templateCategories ORDER BY title ASC")
    List<TemplateCategory> loadCategories();

    @Query("\n" +
            "        SELECT templates.* FROM templates\n" +
            "        INNER JOIN template_category_join ON templates.id = template_category_join.template_Id\n" +
            "        WHERE template_category_join.category_Id = :categoryId\n" +
            "        ORDER BY templates.title ASC\n" +
            "        LIMIT :limit OFFSET :offset")
    List<Template> getTemplateForCategory(String categoryId, int offset, int limit);

    /**
     * The pattern is compared with the title without regard to case.
     */
    @Query("\n" +
            "        SELECT * FROM templates\n" +
            "        WHERE UPPER(title) LIKE UPPER(:query)\n" +
            "        ORDER BY title ASC\n" +
            "        LIMIT :limit OFFSET :offset")
    List<Template> searchTemplate(int offset, int limit, String query);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCategories(List<TemplateCategory> categories);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTemplates(List<Template> templates);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRelations(List<TemplateCategoryRelation> relations);

    /**
     * Their join rows go with them (ON DELETE CASCADE).
     */
    @Query("DELETE FROM templates")
    void removeAllTemplates();

    @Query("DELETE FROM templateCategories")
    void removeAllCategories();

    /**
     * Removes the templates joined to the category, with all their join rows, also those to other
     * categories.
     */
    @Query("\n" +
            "        DELETE FROM templates\n" +
            "        WHERE id IN (SELECT template_Id FROM template_category_join WHERE category_Id = :categoryId)")
    void removeTemplatesForCategory(String categoryId);
}
