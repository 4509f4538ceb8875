/*
 * Wraps the Supabase Auth plugin for email and password sign-up, sign-in and sign-out, and exposes
 * session state both as flows and as one-off snapshots. SDK session states are mapped to the app's
 * AuthSessionStatus so callers never see the SDK types. The auth getter resolves the shared client
 * on every access, so SupabaseProvider.configure must have run before these calls, or they throw
 * IllegalStateException.
 */
package com.norvonix.shared.data.repository

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import io.github.jan.supabase.auth.auth
import com.norvonix.shared.data.model.AuthSessionStatus
import com.norvonix.shared.data.remote.SupabaseProvider
import io.github.jan.supabase.auth.SignOutScope
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus

class AuthRepository {

    /**
     * A getter rather than a stored value, so creating the repository before configure does not
     * throw.
     */
    private val auth get() = SupabaseProvider.client.auth

    /**
     * Authenticated keeps only the text form of its source, and NotAuthenticated keeps whether it
     * came from a sign-out.
     */
    private fun toAuthSessionStatus(session: SessionStatus): AuthSessionStatus = when (session) {
        SessionStatus.Initializing -> AuthSessionStatus.Initializing
        is SessionStatus.Authenticated -> AuthSessionStatus.Authenticated(session.source.toString())
        is SessionStatus.RefreshFailure -> AuthSessionStatus.RefreshFailure
        is SessionStatus.NotAuthenticated -> AuthSessionStatus.NotAuthenticated(session.isSignOut)
    }

    val sessionStatus: Flow<AuthSessionStatus>
        get() {
            return auth.sessionStatus.map { toAuthSessionStatus(it) }
        }

    /**
     * Reads the state flow's value once and does not follow later changes, unlike sessionStatus.
     */
    val currentSessionStatus: AuthSessionStatus
        get() {
            val session = auth.sessionStatus.value
            return toAuthSessionStatus(session)
        }

    val currentUserId: String?
        get() {
            return auth.currentUserOrNull()?.id
        }

    val accessToken: String?
        get() {
            val session = auth.currentSessionOrNull()
            return session?.accessToken
        }

    fun isLoggedIn(): Flow<Boolean> {
        return auth.sessionStatus.map { it is SessionStatus.Authenticated }
    }

    suspend fun awaitAuthenticated(timeoutMs: Long = 10_000): Boolean {
        // Returns at once without suspending when the session is already authenticated.
        if (auth.sessionStatus.value is SessionStatus.Authenticated) return true
        // If no Authenticated state arrives within timeoutMs (10000 ms by default),
        // withTimeoutOrNull yields null and the method returns false instead of throwing.
        val result = withTimeoutOrNull(timeoutMs) {
            auth.sessionStatus.first { it is SessionStatus.Authenticated }
        }
        return result != null
    }

    suspend fun signUp(email: String, password: String) {
        auth.signUpWith(Email) {
            AuthRepositoryLambda(email, password, 0).invoke(this)
        }
    }

    suspend fun signIn(email: String, password: String) {
        auth.signInWith(Email) {
            AuthRepositoryLambda(email, password, 1).invoke(this)
        }
    }

    suspend fun signOut() {
        // LOCAL scope signs out only the current session.
        auth.signOut(SignOutScope.LOCAL)
    }

    fun diagnose(): AuthDiagnosis {
        return AuthDiagnosis(
            sessionStatus = auth.sessionStatus.value.toString(),
            hasToken = auth.currentSessionOrNull()?.accessToken != null,
            sdkUserId = auth.currentUserOrNull()?.id
        )
    }

    suspend fun refreshAndGetAccessToken(): String? {
        // Any exception from the refresh, such as a missing session or a network failure, is
        // swallowed and reported as null.
        return try {
            auth.refreshCurrentSession()
            val session = auth.currentSessionOrNull()
            session?.accessToken
        } catch (e: Exception) {
            null
        }
    }

    data class AuthDiagnosis(
        val sessionStatus: String,
        val hasToken: Boolean,
        val sdkUserId: String?
    )

    companion object {
        @JvmStatic
        fun configureSignUp(email: String, password: String, config: Email.Config) = with(config) {
            this.email = email
            this.password = password
        }

        @JvmStatic
        fun configureSignIn(email: String, password: String, config: Email.Config) = with(config) {
            this.email = email
            this.password = password
        }
    }
}
