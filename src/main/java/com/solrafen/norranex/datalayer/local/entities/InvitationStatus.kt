/*
 * Lists the invitation states, each paired with the text that toString returns and getEnum reads.
 */
package com.solrafen.norranex.datalayer.local.entities

enum class InvitationStatus(val value: String) {
    NOT_SENT("NotSent"),
    PENDING("Pending"),
    ACTIVE("Active");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Matches ignoring case, so "pending" gives PENDING; unknown text throws.
         */
        fun getEnum(value: String): InvitationStatus {
            values().forEach {
                if (it.value.equals(value, ignoreCase = true))
                    return it
            }
            throw IllegalArgumentException()
        }
    }
}
