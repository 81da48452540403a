/*
 * Lets a CopyForm travel in a Parcel. writeToParcel and createFromParcel each start a fresh
 * IdentityCollection and pass it to write and read. The collection maps each instance to an int
 * key, so an instance already written goes out as its key alone and is read back as the same
 * object.
 */
package com.solrafen.norranex.presentation.util

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Parceler wrapper. Read and write must use the same order: identity key int, id string, name
 * string.
 */
class `CopyForm$$Parcelable`(private val copyForm: CopyForm) : Parcelable, ParcelWrapper<CopyForm> {

  override fun getParcel(): CopyForm = copyForm

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    `CopyForm$$Parcelable`.write(copyForm, dest, flags, IdentityCollection())
  }

  companion object CREATOR : Parcelable.Creator<`CopyForm$$Parcelable`> {
    override fun createFromParcel(`in`: Parcel): `CopyForm$$Parcelable` = `CopyForm$$Parcelable`(`CopyForm$$Parcelable`.read(`in`, IdentityCollection()))

    override fun newArray(size: Int): Array<`CopyForm$$Parcelable`?> {
      return arrayOfNulls(size)
    }

    @JvmStatic
    fun read(`in`: Parcel, identityCollection: IdentityCollection): CopyForm {
      val identityKey = `in`.readInt()
      // A known key is either still reserved, meaning its read has not finished, or maps to a
      // finished instance.
      if (identityCollection.containsKey(identityKey)) {
        if (identityCollection.isReserved(identityKey)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          return identityCollection.get(identityKey) as CopyForm
        }
      } else {
        val reserve = identityCollection.reserve()
        val id = `in`.readString()
        val name = `in`.readString()
        // id and name are non-null, so a null string in the parcel throws here.
        val copyForm = CopyForm(id!!, name!!)
        identityCollection.put(reserve, copyForm)
        // Storing under both keys makes later references to either key return this instance.
        identityCollection.put(identityKey, copyForm)
        return copyForm
      }
    }

    @JvmStatic
    fun write(copyForm: CopyForm, out: Parcel, flags: Int, identityCollection: IdentityCollection) {
      val key = identityCollection.getKey(copyForm)
      // getKey gives -1 for an unwritten instance. Writing one CopyForm twice with the same
      // collection gives the key, id and name, then only the key.
      if (key != -1) {
        out.writeInt(key)
      } else {
        val newKey = identityCollection.put(copyForm)
        out.writeInt(newKey)
        out.writeString(copyForm.id)
        out.writeString(copyForm.name)
      }
    }
  }
}
