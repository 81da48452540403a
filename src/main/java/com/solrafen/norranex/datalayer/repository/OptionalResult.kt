package com.solrafen.norranex.datalayer.repository

import java.util.Objects

/**
 * Wraps one value; a null value means empty, and isPresent, equals and toString all rely on that.
 */
class OptionalResult<T> {
    private val value: T?

    private constructor() {
        value = null
    }

    private constructor(value: T?) {
        // Throws NullPointerException for null, so of(null) fails; use ofNullable when the value
        // may be absent.
        Objects.requireNonNull(value)
        this.value = value
    }

    companion object {

        /**
         * Returns an `OptionalResult` holding the given value, which must not be `null`
         */
        fun <T> of(value: T?): OptionalResult<T> =
            OptionalResult(value)

        /**
         * Returns an `OptionalResult` holding the given value, or an empty one if it is `null`
         */
        fun <T> ofNullable(value: T?): OptionalResult<T> =
            if (value == null) empty() else of(value)

        /**
         * Returns an empty `OptionalResult`
         */
        fun <T> empty(): OptionalResult<T> =
            OptionalResult()
    }

    /**
     * `true` if this is not an empty `OptionalResult`
     *
     * @return `true` if a value was set
     * @see java.util.Optional.isPresent
     */
    val isPresent: Boolean
        get() = value != null

    /**
     * @see java.util.Optional.get
     */
    fun get(): T? = value

    override fun equals(other: Any?): Boolean {
        // Two empty instances compare equal because both hold null.
        return this === other || other is OptionalResult<*> && value == other.value
    }

    override fun hashCode(): Int = Objects.hashCode(value)

    override fun toString(): String =
        if (value != null) String.format("OptionalResult[%s]", value) else "OptionalResult.empty"
}
