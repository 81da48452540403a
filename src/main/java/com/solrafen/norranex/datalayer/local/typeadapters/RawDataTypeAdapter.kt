/*
 * Reads a JSON object into RawData, keeping only the member named data, as raw JSON text in
 * dataStr, and skipping every other member; write emits nothing.
 */
package com.solrafen.norranex.datalayer.local.typeadapters

import com.google.gson.TypeAdapter
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.solrafen.norranex.datalayer.local.entities.RawData

class RawDataTypeAdapter : TypeAdapter<RawData>() {

    override fun read(reader: JsonReader): RawData {

        val rawData = RawData()

        reader.beginObject()

        while (reader.hasNext()) {
            val key = reader.nextName()

            // A null data value is skipped like any other member, leaving dataStr as RawData() set
            // it.
            if (key == "data" && reader.peek() != JsonToken.NULL) {
                rawData.dataStr = readDataArray(reader)
            } else {
                reader.skipValue()
            }
        }

        reader.endObject()

        return rawData
    }

    // Serialization is not supported; nothing is written.
    override fun write(writer: JsonWriter, rawData: RawData) {
    }

    // Keeps the raw JSON of the "data" value as a string.
    fun readDataArray(reader: JsonReader): String {

        // Streams.parse builds a JsonElement tree of the whole value, and toString prints it as
        // compact JSON, e.g. [1, 2] becomes "[1,2]".
        return Streams.parse(reader).toString()
    }
}
