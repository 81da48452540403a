/*
 * Wraps a ReportTemplate so it can be passed through an Android Parcel. writeToParcel and CREATOR
 * hand off to write and read, and each starts a fresh IdentityCollection that maps instances to
 * integer keys. Within one pass, a template seen again is written as its key alone and read back
 * as the same object. read must take the fields in exactly the order write puts them.
 */
package com.solrafen.norranex.datalayer.local.entities

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ReportTemplate$$Parcelable`(private val reportTemplate: ReportTemplate) : Parcelable,
    ParcelWrapper<ReportTemplate> {

    override fun getParcel(): ReportTemplate {
        return reportTemplate
    }

    /**
     * Zero, since no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(reportTemplate, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`ReportTemplate$$Parcelable`> =
            object : Parcelable.Creator<`ReportTemplate$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `ReportTemplate$$Parcelable` {
                    return `ReportTemplate$$Parcelable`(
                        read(
                            parcel,
                            IdentityCollection()
                        )
                    )
                }

                override fun newArray(size: Int): Array<`ReportTemplate$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun write(
            heap: ReportTemplate,
            parcel: Parcel,
            flags: Int,
            collection: IdentityCollection
        ) {
            // getKey gives -1 for an instance not yet in this collection; an instance already
            // there is written as its key only.
            val identity = collection.getKey(heap)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // put registers the instance and returns its new key, which goes before the fields
                // so read can look it up; the fields follow in the order id, type, url, image.
                parcel.writeInt(collection.put(heap))
                parcel.writeString(heap.id)
                // The enum is stored by its constant name, which read turns back into the constant
                // with valueOf.
                parcel.writeString(heap.type?.name)
                parcel.writeString(heap.url)
                parcel.writeString(heap.image)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): ReportTemplate {
            val id = parcel.readInt()
            // A key seen before gives back the same instance. A key that is still reserved means
            // that template is still being built, so reading fails rather than return a half-built
            // object.
            if (collection.containsKey(id)) {
                if (collection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get(id)
            } else {
                // Reserves a slot before the fields are read; later both the slot and the key read
                // from the parcel are mapped to the new template.
                val identity = collection.reserve()
                // id and type must not be null: !! throws on a null id, and valueOf throws on a
                // name that matches no ReportTemplateType constant.
                val reportTemplate = ReportTemplate(
                    id = parcel.readString()!!,
                    type = ReportTemplateType.valueOf(parcel.readString()!!),
                    url = parcel.readString(),
                    image = parcel.readString()
                )
                collection.put(identity, reportTemplate)
                collection.put(id, reportTemplate)
                return reportTemplate
            }
        }
    }
}
