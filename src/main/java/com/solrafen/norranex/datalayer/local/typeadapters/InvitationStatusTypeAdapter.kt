/*
 * Converts InvitationStatus to and from a JSON string for Gson. JSON null maps to Kotlin null;
 * otherwise read looks the enum up with InvitationStatus.getEnum, and write emits status.value.
 */
package com.solrafen.norranex.datalayer.local.typeadapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.solrafen.norranex.datalayer.local.entities.InvitationStatus

class InvitationStatusTypeAdapter : TypeAdapter<InvitationStatus>() {
    override fun read(reader: JsonReader?): InvitationStatus? {
        return if (reader!!.peek() == JsonToken.NULL) {
            null
        } else {
            InvitationStatus.getEnum(reader.nextString())
        }
    }
    
    override fun write(writer: JsonWriter?, status: InvitationStatus?) {
        if (status == null) {
            writer?.nullValue()
            return
        }
        writer?.value(status.value)
    }
}
