/*
 * Gson model for a response whose "result" key holds a TemplatesResultWrapper with the template
 * list.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TemplateResponse(
    @SerializedName("result")
    @Expose
    var result: TemplatesResultWrapper
)
