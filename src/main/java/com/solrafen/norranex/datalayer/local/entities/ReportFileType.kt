/*
 * Report file formats, each tied to a string code.
 */
package com.solrafen.norranex.datalayer.local.entities

enum class ReportFileType(val value: String) {

    PDF("pdf"),
    XLS("xls"),
    WORD("word");

    companion object {
        /**
         * Matches the code ignoring case, so "PDF" and "pdf" both give PDF. An unknown code throws
         * IllegalArgumentException.
         */
        fun getEnum(value: String): ReportFileType = values().find { it.value.equals(value, true) }
                                                             ?: throw IllegalArgumentException()

    }

    override fun toString(): String = value
}
