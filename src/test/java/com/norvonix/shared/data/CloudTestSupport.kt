/*
 * Connects the tests' shared Supabase client to a SupabaseStub server. It also gives helpers to
 * create users and to run code with no client configured.
 */
package com.norvonix.shared.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.R
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.repository.AuthRepository
import com.norvonix.stubs.SupabaseStub
import io.github.jan.supabase.auth.auth
import java.net.URI
import java.util.UUID

/**
 * Starts the stand-in on a free port and points SupabaseProvider at it with the app's key; where
 * the app has already configured SupabaseProvider, the stand-in takes the port it was given. Then
 * signs out (a session saved by an earlier run is loaded first).
 *
 * The client, like the app's own scope, outlives each test, so an exception from its background
 * work (such as the realtime socket's heartbeat) is left to the JVM instead of being reported by
 * the next test that starts, which has no part in it.
 */
suspend fun useCloudStandIn(): SupabaseStub {
    // runTest's switch for this is internal to kotlinx-coroutines-test, hence the reflection.
    Class.forName("kotlinx.coroutines.test.TestScopeKt")
        .getMethod("setCatchNonTestRelatedExceptions", Boolean::class.javaPrimitiveType).invoke(null, false)
    val context = ApplicationProvider.getApplicationContext<Context>()
    // Port 0 lets the server pick a free port. Once the client is configured, its URL's port is
    // reused, because the app keeps that client.
    val port = if (SupabaseProvider.isConfigured) URI(SupabaseProvider.client.supabaseHttpUrl).port else 0
    val stub = SupabaseStub.shared(port)
    SupabaseProvider.configure(stub.url, context.getString(R.string.supabase_anon_key))
    // Waiting for auth initialization lets any saved session load first, so signOut then clears
    // it.
    SupabaseProvider.client.auth.awaitInitialization()
    AuthRepository().signOut()
    return stub
}

/**
 * A random address per call avoids signing up an email that already exists.
 */
suspend fun signUpNewUser() = AuthRepository().signUp("user-${UUID.randomUUID()}@norvonix.test", "secret-1")

/** Runs [block] as if SupabaseProvider had never been configured. */
suspend fun <T> withoutSupabase(block: suspend () -> T): T {
    val field = SupabaseProvider::class.java.getDeclaredField("_client").apply { isAccessible = true }
    val client = field.get(null)
    // Nulling the private _client makes the provider look unconfigured; finally restores it even
    // when block throws.
    field.set(null, null)
    try {
        return block()
    } finally {
        field.set(null, client)
    }
}
