/*
 * Holds an app's status as mapped by Gson: active, owner and trial flags plus an optional
 * expiration date. The class has value equality over those four fields.
 */
package com.solrafen.norranex.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

class NorranexFormsAppInfo : AppInfo() {
    @Expose
    @SerializedName("active")
    private var isActive: Boolean = false

    @Expose
    @SerializedName("owner")
    private var isOwner: Boolean = false

    @Expose
    @SerializedName("trial")
    private var isTrial: Boolean = false

    @Expose
    @SerializedName("expirationDate")
    private var expirationDate: Date? = null

    /**
     * True when a date is set and the current time is not before it; with no date the info never
     * expires. Example: an expiration of 10:00 reads as expired at exactly 10:00.
     */
    val isExpired: Boolean
        get() = if (expirationDate != null && !Calendar.getInstance().time.before(expirationDate!!)) {
            true
        } else {
            false
        }

    override fun toString(): String {
        return "NorranexFormsAppInfo(isActive=$isActive, isOwner=$isOwner, isTrial=$isTrial, expirationDate=$expirationDate)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NorranexFormsAppInfo) return false

        if (isActive != other.isActive) return false
        if (isOwner != other.isOwner) return false
        if (isTrial != other.isTrial) return false
        if (expirationDate != other.expirationDate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (isActive) 1 else 0
        result = 31 * result + (if (isOwner) 1 else 0)
        result = 31 * result + (if (isTrial) 1 else 0)
        // In Kotlin a null expirationDate hashes to 0, so a missing date does not throw here.
        result = 31 * result + expirationDate.hashCode()
        return result
    }
}
