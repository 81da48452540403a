/*
 * Pairs a status with optional data and an optional throwable, so a caller can still get cached
 * data when a load failed. Success leaves the throwable null, while error sets status FAILED and
 * keeps both the throwable and the data.
 */
package com.solrafen.norranex.datalayer.repository

import com.solrafen.norranex.datalayer.Status

class Result<T>(
    private val status: Status,
    val data: T?,
    private val t: Throwable?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Result<*>) return false

        if (status != other.status) return false
        if (data != other.data) return false
        if (t != other.t) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        // The 31-multiplier hash uses the same three fields that equals compares, with null fields
        // counting as 0.
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (t?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Result(status=$status, data=$data, t=$t)"
    }

    companion object {

        fun <T> success(data: T?): Result<T> {
            return Result(Status.SUCCESS, data, null)
        }

        fun <T> error(t: Throwable, data: T?): Result<T> {
            return Result(Status.FAILED, data, t)
        }
    }
}
