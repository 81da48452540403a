/*
 * Wraps RecognitionForm as an Android Parcelable in the form Parceler uses, writing and reading
 * its id and name. write and read share an IdentityCollection across one parcel. The first write
 * of an instance gives it a new key followed by its fields, while a repeated write of the same
 * instance writes only the key, which read maps back to the object it already built.
 */
package com.solrafen.norranex.presentation.util

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `RecognitionForm$$Parcelable`(private val recognitionForm: RecognitionForm) : Parcelable, ParcelWrapper<RecognitionForm> {

  override fun getParcel(): RecognitionForm = recognitionForm

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    `RecognitionForm$$Parcelable`.write(recognitionForm, dest, flags, IdentityCollection())
  }

  companion object CREATOR : Parcelable.Creator<`RecognitionForm$$Parcelable`> {
    /**
     * Starts a fresh IdentityCollection, so identities are shared only inside this one parcel.
     */
    override fun createFromParcel(`in`: Parcel): `RecognitionForm$$Parcelable` = `RecognitionForm$$Parcelable`(`RecognitionForm$$Parcelable`.read(`in`, IdentityCollection()))

    override fun newArray(size: Int): Array<`RecognitionForm$$Parcelable`?> {
      return arrayOfNulls(size)
    }

    @JvmStatic
    fun read(`in`: Parcel, identityCollection: IdentityCollection): RecognitionForm {
      val identityKey = `in`.readInt()
      // A known key points either to an object still being built, which means a cycle, or to a
      // finished object that is returned as it is.
      if (identityCollection.containsKey(identityKey)) {
        if (identityCollection.isReserved(identityKey)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          return identityCollection.get(identityKey) as RecognitionForm
        }
      } else {
        // A slot is reserved before the fields are read, so a nested read of the same key is
        // caught as a loop.
        val reserve = identityCollection.reserve()
        val id = `in`.readLong()
        val name = `in`.readString()
        val recognitionForm = RecognitionForm(id, name!!)
        identityCollection.put(reserve, recognitionForm)
        identityCollection.put(identityKey, recognitionForm)
        return recognitionForm
      }
    }

    @JvmStatic
    fun write(recognitionForm: RecognitionForm, out: Parcel, flags: Int, identityCollection: IdentityCollection) {
      val key = identityCollection.getKey(recognitionForm)
      // -1 means this instance has not yet been written to this parcel, so its fields follow the
      // new key.
      if (key != -1) {
        out.writeInt(key)
      } else {
        val newKey = identityCollection.put(recognitionForm)
        out.writeInt(newKey)
        out.writeLong(recognitionForm.id)
        out.writeString(recognitionForm.name)
      }
    }
  }
}
