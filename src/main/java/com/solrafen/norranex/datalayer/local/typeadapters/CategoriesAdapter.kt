/*
 * Reads a JSON value into a list of TemplateCategoryBrief for Gson. An array becomes the list, a
 * single object becomes a one-item list, and any other token gives an empty list; write emits
 * nothing.
 */
package com.solrafen.norranex.datalayer.local.typeadapters

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.solrafen.norranex.datalayer.remote.responses.TemplateCategoryBrief

class CategoriesAdapter: TypeAdapter<MutableList<TemplateCategoryBrief>>() {
    override fun write(out: JsonWriter, value: MutableList<TemplateCategoryBrief>) {
    }

    // Accepts either an array of categories or a single category object.
    override fun read(reader: JsonReader): MutableList<TemplateCategoryBrief> {
        val list: MutableList<TemplateCategoryBrief>

        // This local Gson has no adapters registered, so only annotations on TemplateCategoryBrief
        // can change how its fields bind.
        val gson = GsonBuilder().setPrettyPrinting().create()

        // peek does not consume the token, so fromJson still sees the opening bracket and reads
        // the whole array.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            list = gson.fromJson(reader, object : TypeToken<List<TemplateCategoryBrief>>() {

            }.type)
        } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            list = mutableListOf()
            list.add(gson.fromJson(reader, TemplateCategoryBrief::class.java))
        } else {
            list = mutableListOf()
        }

        return list
    }
}
