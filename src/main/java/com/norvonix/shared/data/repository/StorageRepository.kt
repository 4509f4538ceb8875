package com.norvonix.shared.data.repository

import E2.b_2
import E2.h_2
import E2.o_2
import E2.t_2
import E4.d_2
import com.norvonix.shared.data.remote.SupabaseProvider
import h2.x_2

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
        getBucket().b(path, data) { a = true }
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
        getBucket().b(path, data) { a = true }
        return path
    }

    private fun getBucket(): b_2 {
        val storage = getStorage() as t_2
        // Bucket handles are cached on the storage instance.
        val buckets = storage.i
        var bucket = buckets.get(BUCKET_NAME)
        // Built once, then reused from the cache under BUCKET_NAME.
        if (bucket == null) {
            var bucketDependency = storage.f.b.a
            if (bucketDependency == null) {
                val defaultHandle = b0.l_2.d()
                bucketDependency = d_2(1)
                b4.l_2.L(defaultHandle)
            }
            bucket = h_2(storage, bucketDependency)
            buckets.put(BUCKET_NAME, bucket)
        }
        return bucket as b_2
    }

    private fun getStorage(): o_2 {
        return o0.c_2.D(SupabaseProvider.client)
    }

    private suspend fun getUserId(cachedUserId: String? = null): String {
        // An empty cached id counts as absent and falls through to the session lookup.
        cachedUserId?.takeIf { it.isNotEmpty() }?.let { return it }
        val authenticated = authRepo.awaitAuthenticated()
        check(authenticated) { "未登录，无法访问 Storage" }
        return (b4.b_2.w(SupabaseProvider.client) as x_2).i()?.i
            ?: error("未登录，无法访问 Storage")
    }

    /** Download a file and return its raw bytes. */
    suspend fun downloadFile(storagePath: String): ByteArray {
        ensureSession()
        return getBucket().a(storagePath)
    }

    companion object {
        private const val BUCKET_NAME = "clipboard-files"
    }
}
