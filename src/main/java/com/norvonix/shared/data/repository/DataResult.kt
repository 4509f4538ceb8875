/*
 * Wraps repository work so callers branch on Success or Error instead of catching; dataResult
 * builds the value, and getOrThrow turns it back into a return or a throw.
 */
package com.norvonix.shared.data.repository

/**
 * The outcome of a repository call: Success holds the value, which may be null (nothing found),
 * and Error holds what went wrong.
 */
sealed class DataResult<out T> {
    data class Success<out T>(val data: T) : DataResult<T>()
    data class Error(val exception: Throwable) : DataResult<Nothing>()

    fun getOrThrow(): T = when (this) {
        is Success -> data
        is Error -> throw exception
    }
}

/** Runs [block] and wraps its value, or the exception it throws, in a [DataResult]. */
inline fun <T> dataResult(block: () -> T): DataResult<T> = try {
    DataResult.Success(block())
} catch (e: Exception) {
    // Only Exception subclasses are caught, so an Error such as OutOfMemoryError still propagates.
    DataResult.Error(e)
}
