/*
 * Joins templates to categories in table templatesCategories; the id pair is the key, so each link
 * is stored once.
 */
package com.solrafen.norranex.datalayer.local.entities

import androidx.room.Entity

@Entity(
        tableName = "templatesCategories",
        primaryKeys = ["templateId","categoryId"]
)
data class TemplateCategoryRelation(
        val templateId: String,
        val categoryId: String
)
