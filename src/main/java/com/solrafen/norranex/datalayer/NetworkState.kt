/*
 * The private constructor limits states to three shared constants, plus failed states that error()
 * builds with an optional message.
 */
package com.solrafen.norranex.datalayer

data class NetworkState private constructor(val status: Status, val msg: String? = null) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        val EMPTY = NetworkState(Status.EMPTY)
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }
}
