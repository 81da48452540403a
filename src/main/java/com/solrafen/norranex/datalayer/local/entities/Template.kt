/*
 * Parcelable template entry with a title, icon, optional description and optional screenshot list.
 */
package com.solrafen.norranex.datalayer.local.entities

import org.parceler.Parcel

@Parcel
data class Template(var id: String, var title: String, var icon: String,
                    var description: String?,
                    var screenshots: List<String>?)
