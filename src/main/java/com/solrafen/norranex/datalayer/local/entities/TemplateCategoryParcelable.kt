/*
 * Wraps a TemplateCategory so it can be written to and read from an Android Parcel. writeToParcel
 * and createFromParcel each start a fresh IdentityCollection and pass it to write or read. These
 * record every instance under an integer key, so an object met twice is written in full once and
 * afterwards only as its key. read must consume values in the order write emits them: key, id,
 * title, icon.
 */
package com.solrafen.norranex.datalayer.local.entities

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `TemplateCategory$$Parcelable`(private val templateCategory: TemplateCategory): Parcelable, ParcelWrapper<TemplateCategory> {
    override fun getParcel(): TemplateCategory = templateCategory

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        write(templateCategory, out, flags, IdentityCollection())
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`TemplateCategory$$Parcelable`> = object : Parcelable.Creator<`TemplateCategory$$Parcelable`> {
            override fun newArray(size: Int): Array<`TemplateCategory$$Parcelable`?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): `TemplateCategory$$Parcelable` = `TemplateCategory$$Parcelable`(read(source, IdentityCollection()))
        }

        @JvmStatic
        fun read(source: Parcel, repo: IdentityCollection): TemplateCategory {
            // The leading int is the identity key from write, and a known key means the instance
            // was already rebuilt, so that same object is returned.
            val id = source.readInt()
            if (repo.containsKey(id)) {
                if (repo.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }

                return repo.get(id)
            } else {
                // The slot is reserved before the fields are read, so meeting this key again while
                // it is still reserved shows a construction loop.
                val reservedId = repo.reserve()
                // The !! asserts a non-null value, so a null string in the parcel throws here.
                val templateCategory_id = source.readString()!!
                val templateCategory_title = source.readString()!!
                val templateCategory_icon = source.readString()!!
                val templateCategory = TemplateCategory(
                    id = templateCategory_id,
                    title = templateCategory_title,
                    icon = templateCategory_icon
                )
                repo.put(reservedId, templateCategory)
                // The object is stored under both the reserved slot and the parcel key, so later
                // references by either key resolve to this one object.
                repo.put(id, templateCategory)
                return templateCategory
            }
        }

        @JvmStatic
        fun write(templateCategory: TemplateCategory, out: Parcel, flags: Int, repo: IdentityCollection) {
            // getKey returns -1 for an instance not yet written; a known instance gets only its
            // key, and its fields are not repeated.
            val templateCategory_identity = repo.getKey(templateCategory)
            if (templateCategory_identity != -1) {
                out.writeInt(templateCategory_identity)
            } else {
                val templateCategory_identity = repo.put(templateCategory)
                out.writeInt(templateCategory_identity)
                out.writeString(templateCategory.id)
                out.writeString(templateCategory.title)
                out.writeString(templateCategory.icon)
            }
        }
        
    }
}
