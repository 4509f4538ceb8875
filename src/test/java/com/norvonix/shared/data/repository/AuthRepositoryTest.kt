/*
 * Checks AuthRepository's whole session cycle under Robolectric, with useCloudStandIn run before
 * each test. The first test goes through sign-up, sign-out, sign-in, refresh and sign-out in that
 * order, checking currentUserId, accessToken and the status flows after each step. The second
 * covers waiting and refreshing with no session, and a wrong password.
 */
package com.norvonix.shared.data.repository

import com.norvonix.shared.data.model.AuthSessionStatus
import com.norvonix.shared.data.useCloudStandIn
import java.util.UUID
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.test.assertFails

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val auth = AuthRepository()
    /**
     * JUnit makes a new instance for each test, so each test signs up an address never used before
     * and cannot hit an existing account.
     */
    private val email = "auth-${UUID.randomUUID()}@norvonix.test"

    @Before
    fun setUp() = runBlocking<Unit> { useCloudStandIn() }

    @Test
    fun signUpSignInRefreshAndSignOut() = runBlocking {
        auth.signUp(email, "secret-1")
        // With no time allowed to wait, the session is expected to be authenticated as soon as
        // signUp returns.
        assertTrue(auth.awaitAuthenticated(timeoutMs = 0))
        val userId = auth.currentUserId
        assertNotNull(userId)
        assertNotNull(auth.accessToken)
        assertTrue(auth.isLoggedIn().first())

        auth.signOut()
        assertEquals(AuthSessionStatus.NotAuthenticated(isSignOut = true), auth.currentSessionStatus)
        assertNull(auth.currentUserId)

        // Collecting starts before signIn so the Authenticated emission it causes is seen, then
        // awaited afterwards.
        val status = async { auth.sessionStatus.first { it is AuthSessionStatus.Authenticated } }
        auth.signIn(email, "secret-1")
        assertTrue(status.await() is AuthSessionStatus.Authenticated)
        assertEquals(userId, auth.currentUserId)

        val before = auth.accessToken
        val refreshed = auth.refreshAndGetAccessToken()
        assertNotNull(refreshed)
        // A refresh must hand out a different token and make it the current accessToken.
        assertNotEquals(before, refreshed)
        assertEquals(refreshed, auth.accessToken)
        auth.signOut()
    }

    @Test
    fun withoutSessionWaitTimesOutRefreshIsNullAndWrongPasswordFails() = runBlocking {
        // With no one signed in yet, the wait is expected to give up after 200 ms with false, and
        // a refresh to give null.
        assertFalse(auth.awaitAuthenticated(timeoutMs = 200))
        assertNull(auth.refreshAndGetAccessToken())
        auth.signUp(email, "secret-1")
        auth.signOut()
        assertFails { auth.signIn(email, "wrong") }
        assertTrue(auth.currentSessionStatus is AuthSessionStatus.NotAuthenticated)
    }
}
