/*
 * Models an authentication session's state as a closed set of cases, so a when over it can be
 * exhaustive.
 */
package com.norvonix.shared.data.model

sealed class AuthSessionStatus {
    data object Initializing : AuthSessionStatus()
    data class Authenticated(val source: String?) : AuthSessionStatus()
    data class NotAuthenticated(val isSignOut: Boolean) : AuthSessionStatus()
    data object RefreshFailure : AuthSessionStatus()
}
