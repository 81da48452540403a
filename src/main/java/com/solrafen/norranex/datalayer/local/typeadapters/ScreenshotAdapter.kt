/*
 * Reads a JSON value into a list of strings for Gson. An array gives its elements in order, a lone
 * string gives a one-item list, and any other token gives an empty list; write emits nothing.
 */
package com.solrafen.norranex.datalayer.local.typeadapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.Arrays

class ScreenshotAdapter : TypeAdapter<List<String>>() {

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: List<String>) {
    }

    // Accepts either an array of strings or a single string.
    @Throws(IOException::class)
    override fun read(reader: JsonReader): List<String> {
        val list: MutableList<String>

        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray()
            list = mutableListOf()
            while (reader.hasNext()) {
                // nextString accepts strings and numbers, returning a number as its text; an
                // object, array or null inside the array throws.
                list.add(reader.nextString())
            }
            reader.endArray()
        } else if (reader.peek() == JsonToken.STRING) {
            // Arrays.asList wraps the single value in a fixed-size list, e.g. "a.png" becomes
            // [a.png].
            list = Arrays.asList(reader.nextString())
        } else {
            list = mutableListOf()
        }

        return list
    }
}
