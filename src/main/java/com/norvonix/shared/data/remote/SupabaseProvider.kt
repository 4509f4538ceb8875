/*
 * Holds one Supabase client for the whole process, built on the first configure call with the
 * Auth, Postgrest, Realtime and Storage plugins. Reading client before configure throws
 * IllegalStateException, so callers can check isConfigured first.
 */
package com.norvonix.shared.data.remote

import io.github.jan.supabase.storage.Storage
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime

object SupabaseProvider {

    private var _client: SupabaseClient? = null

    val client: SupabaseClient
        get() = _client
            ?: throw IllegalStateException("SupabaseProvider not configured. Call configure() first.")

    val isConfigured: Boolean
        get() = _client != null

    fun configure(supabaseUrl: String, supabaseKey: String) {
        // Later calls return here, so the first URL and key stay in use for the life of the
        // process.
        if (_client != null) return
        _client = createSupabaseClient(supabaseUrl, supabaseKey) {
            install(Auth) {
                enableLifecycleCallbacks = false
            }
            install(Postgrest)
            install(Realtime)
            install(Storage)
        }
    }
}
