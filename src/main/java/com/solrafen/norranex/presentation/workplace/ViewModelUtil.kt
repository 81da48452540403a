/*
 * Wraps an existing ViewModel instance in a factory that returns that same instance for any
 * requested class it can be assigned to, and throws IllegalArgumentException for every other
 * class.
 */
package com.solrafen.norranex.presentation.workplace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object ViewModelUtil {
    fun createFor(model: ViewModel): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(model.javaClass)) {
                    return model as T
                }
                throw IllegalArgumentException("unexpected model class " + modelClass)
            }
        }
    }
}
