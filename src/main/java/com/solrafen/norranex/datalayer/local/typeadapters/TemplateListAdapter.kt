/*
 * Reads a JSON value into a list of TemplateRemote for Gson. An array becomes the list, a single
 * object becomes a one-item list, and any other token gives an empty list; write emits nothing.
 */
package com.solrafen.norranex.datalayer.local.typeadapters

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.solrafen.norranex.datalayer.remote.responses.TemplateRemote

class TemplateListAdapter: TypeAdapter<MutableList<TemplateRemote>>() {
    override fun write(out: JsonWriter, value: MutableList<TemplateRemote>) {
    }

    // Accepts either an array of templates or a single template object.
    override fun read(reader: JsonReader): MutableList<TemplateRemote> {
        val list: MutableList<TemplateRemote>

        // This local Gson has no adapters registered, so only annotations on TemplateRemote can
        // change how its fields bind.
        val gson = GsonBuilder().setPrettyPrinting().create()

        // peek leaves the token unconsumed, so fromJson starts at the bracket and reads every
        // element.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            list = gson.fromJson(reader, object : TypeToken<List<TemplateRemote>>() {

            }.type)
        } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            list = mutableListOf()
            list.add(gson.fromJson(reader, TemplateRemote::class.java))
        } else {
            list = mutableListOf()
        }

        return list
    }
}
