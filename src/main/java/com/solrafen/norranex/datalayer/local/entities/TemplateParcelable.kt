/*
 * Wraps a Template for an Android Parcel and uses the same identity scheme as the report template
 * wrapper. Each pass starts a fresh IdentityCollection. An instance already seen is written as its
 * integer key alone, and a new one is written as its key followed by its fields. read must take
 * id, title, icon, description and the screenshot list in the order write puts them.
 */
package com.solrafen.norranex.datalayer.local.entities

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Template$$Parcelable` constructor(private val template: Template) : Parcelable, ParcelWrapper<Template> {

    override fun getParcel(): Template {
        return template
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(template, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Template$$Parcelable`> = object : Parcelable.Creator<`Template$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Template$$Parcelable` {
                return `Template$$Parcelable`(read(parcel, IdentityCollection()))
            }


            // Returns an array of nulls for Android to fill.
            override fun newArray(size: Int): Array<`Template$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }


        @JvmStatic
        fun write(heap: Template, parcel: Parcel, flags: Int, collection: IdentityCollection) {

            // -1 means this instance is not yet in the collection.
            val identity = collection.getKey(heap)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // Registers the instance and writes its new key ahead of the fields.
                parcel.writeInt(collection.put(heap))
                parcel.writeString(heap.id)
                parcel.writeString(heap.title)
                parcel.writeString(heap.icon)
                parcel.writeString(heap.description)


                val screenshots = heap.screenshots

                // A null list is marked by size -1 so read can tell it apart from an empty list:
                // null writes -1, [] writes 0, and ["a","b"] writes 2, "a", "b".
                if (screenshots == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(screenshots.size)

                    for (i in screenshots.indices) {
                        parcel.writeString(screenshots[i])
                    }
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): Template {

            val id = parcel.readInt()
            // A known key gives back the shared instance. A reserved key means that template is
            // still being built, so reading fails.
            if (collection.containsKey(id)) {
                if (collection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }

                return collection.get(id)
            } else {
                // Arguments are read left to right, in the order write used; !! throws if id,
                // title or icon was written as null.
                val identity = collection.reserve()
                val template = Template(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString(), run {

                    // A negative size gives back null; otherwise exactly size strings are read, so
                    // a size of 0 gives an empty list.
                    val size = parcel.readInt()

                    if (size < 0) {
                        null
                    } else {
                        val array = ArrayList<String?>(size)

                        for (i in 0 until size) {
                            array.add(parcel.readString())
                        }

                        @Suppress("UNCHECKED_CAST")
                        (array as List<String>)
                    }
                })

                // Fills the reserved slot and maps the key read from the parcel, so later
                // references to that key resolve to this instance.
                collection.put(identity, template)
                collection.put(id, template)

                return template
            }
        }
    }
}
