package com.norvonix.shared.data.repository

import com.norvonix.shared.data.remote.SupabaseProvider
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.storage.BucketApi
import io.github.jan.supabase.storage.Storage
import io.github.jan.supabase.storage.storage

/**
 * Supabase Storage access.
 *
 * Bucket name: "clipboard-files"
 *
 * Storage path convention:
 *   files:  <user_id>/<fingerprint>_<filename>
 *   images: <user_id>/<fingerprint>.<png|jpeg>
 *
 * Authentication:
 *   - [AuthRepository.awaitAuthenticated] is called before every Storage
 *     operation.
 *   - Callers may pass a cached user id, which is used instead of the
 *     current session's user.
 */
class StorageRepository {

    private val authRepo = AuthRepository()

    /**
     * Waits for authentication and fails if the session is not authenticated.
     */
    private suspend fun ensureSession() {
        val authenticated = authRepo.awaitAuthenticated()
        check(authenticated) {
            "未登录，无法访问 Storage (session not authenticated)"
        }
    }

    /**
     * Upload raw file bytes, overwriting an existing object; returns the storage path.
     */
    suspend fun uploadFile(
        fingerprint: String,
        originalFilename: String,
        data: ByteArray,
        cachedUserId: String? = null
    ): String {
        val userId = getUserId(cachedUserId)
        // Both slash kinds become underscores so a filename cannot add extra path segments below
        // the user folder, and NUL characters are dropped.
        val safeFilename = originalFilename
            .replace("/", "_")
            .replace("\\", "_")
            .replace("\u0000", "")
        // For example, user "u1", fingerprint "ab" and filename "x/y.txt" give "u1/ab_x_y.txt".
        val path = "$userId/${fingerprint}_$safeFilename"
        // getUserId skips the wait when a cached id is given, so this call makes every upload wait
        // for authentication.
        ensureSession()
        getBucket().upload(path, data) { upsert = true }
        return path
    }

    /**
     * Upload image bytes, overwriting an existing object; returns the storage path.
     */
    suspend fun uploadImage(
        fingerprint: String,
        data: ByteArray,
        cachedUserId: String? = null,
        format: String = "jpeg"
    ): String {
        val userId = getUserId(cachedUserId)
        // Any format other than "png" is stored with the "jpeg" extension.
        val extension = if (format == "png") "png" else "jpeg"
        val path = "$userId/${fingerprint}.$extension"
        ensureSession()
        getBucket().upload(path, data) { upsert = true }
        return path
    }

    private fun getBucket(): BucketApi {
        val storage = getStorage()
        // Bucket handles are cached on the storage instance.
        // Built once, then reused from the cache under BUCKET_NAME.
        return storage.from(BUCKET_NAME)
    }

    private fun getStorage(): Storage {
        return SupabaseProvider.client.storage
    }

    private suspend fun getUserId(cachedUserId: String? = null): String {
        // An empty cached id counts as absent and falls through to the session lookup.
        cachedUserId?.takeIf { it.isNotEmpty() }?.let { return it }
        val authenticated = authRepo.awaitAuthenticated()
        check(authenticated) { "未登录，无法访问 Storage" }
        return SupabaseProvider.client.auth.currentUserOrNull()?.id
            ?: error("未登录，无法访问 Storage")
    }

    /** Download a file and return its raw bytes. */
    suspend fun downloadFile(storagePath: String): ByteArray {
        ensureSession()
        return getBucket().downloadAuthenticated(storagePath)
    }

    companion object {
        private const val BUCKET_NAME = "clipboard-files"
    }
}
