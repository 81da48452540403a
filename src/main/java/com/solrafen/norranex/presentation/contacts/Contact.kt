/*
 * Plain contact value whose equality and hash cover all four fields, so two instances match only
 * when id, email, name and thumbnail all agree.
 */
package com.solrafen.norranex.presentation.contacts

import android.net.Uri

class Contact(val id: Long, var email: String, var name: String?, var thumbnail: Uri?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Contact) return false

        if (id != other.id) return false
        if (email != other.email) return false
        if (name != other.name) return false
        if (thumbnail != other.thumbnail) return false

        return true
    }

    /**
     * Uses the usual multiply-by-31 fold; a null name or thumbnail adds 0, keeping the hash
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "Contact(id=$id, email=$email, name=$name, thumbnail=$thumbnail)"
    }


}
