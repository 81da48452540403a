/*
 * Converts ReportFileType to and from a JSON string for Gson. JSON null maps to Kotlin null; read
 * looks the value up with ReportFileType.getEnum, and write emits the enum's toString.
 */
package com.solrafen.norranex.datalayer.local.typeadapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.solrafen.norranex.datalayer.local.entities.ReportFileType

class ReportFileTypeAdapter : TypeAdapter<ReportFileType>() {
    override fun read(reader: JsonReader?): ReportFileType? {
        return if (reader!!.peek() == JsonToken.NULL) {
            null
        } else {
            ReportFileType.getEnum(reader.nextString())
        }
    }
    
    override fun write(writer: JsonWriter?, type: ReportFileType?) {
        if (type == null) {
            writer?.nullValue()
            return
        }
        writer?.value(type.toString())
    }
}
