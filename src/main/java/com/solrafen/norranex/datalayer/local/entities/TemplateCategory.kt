/*
 * Defines a Room table row for a template category, keyed uniquely by its category_id column and
 * marked for Parceler so it can travel in Android parcels.
 */
package com.solrafen.norranex.datalayer.local.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.parceler.Parcel

@Parcel
@Entity(indices = arrayOf(Index(value = ["category_id"], unique = true)))
data class TemplateCategory(
        @PrimaryKey
        @ColumnInfo (name = "category_id")
        var id: String,
        var title: String,
        var icon: String
)
