package com.norvonix.android.sync

import android.util.Base64
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.concurrent.ConcurrentLinkedQueue
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * R2 upload client that does full client-side encryption before uploading.
 *
 * Flow:
 *   1. Generate AES-256 key + IV (random)
 *   2. Encrypt data with AES/GCM/NoPadding
 *   3. Get presigned PUT URL from the worker (with pairId)
 *   4. Upload encrypted blob directly to R2
 *   5. Return fileId + Base64 AES Key + Base64 IV
 *
 * Optimization: keeps a pool of up to 3 prefetched PUT presigned URLs.
 * Additional URLs are fetched in background when the pool holds 1 URL or less.
 */
class R2UploadClient(
    private val workerBaseUrl: String,
    private val anonKey: String
) {
    companion object {
        private const val TAG = "NorvoNix.R2Upload"
        private const val AES_KEY_SIZE = 32        // 256 bits
        private const val GCM_IV_SIZE = 12          // 96 bits
        private const val GCM_TAG_SIZE = 128        // bits
        private const val TRANSFER_TIMEOUT_MS = 60_000
        private const val SIGN_TIMEOUT_MS = 20_000

        // Prefetch: up to 3 URLs per batch, refill when pool holds 1 or less
        private const val PREFETCH_BATCH_SIZE = 3
        private const val PREFETCH_REFILL_THRESHOLD = 1
        /**
         * The TTL is measured from local fetch time, in milliseconds.
         */
        private const val PREFETCH_MAX_AGE_MS = 50L * 60 * 1000  // 50min TTL
    }

    /** Prefetched presigned PUT URL with the pair it is signed for and fetch timestamp */
    data class PrefetchedUrl(
        val fileId: String,
        val url: String,
        val pairId: String,
        val fetchedAt: Long = System.currentTimeMillis()
    ) {
        /**
         * fetchedAt is set when the entry is built, after the batch response arrives. The entry
         * counts as expired once 50 minutes (3,000,000 ms) have passed since then.
         */
        val isExpired: Boolean
            get() = System.currentTimeMillis() - fetchedAt > PREFETCH_MAX_AGE_MS
    }

    /** Thread-safe pool of prefetched presigned PUT URLs */
    private val prefetchPool = ConcurrentLinkedQueue<PrefetchedUrl>()

    /** Background scope for prefetch operations */
    private val prefetchScope = CoroutineScope(Dispatchers.IO)

    /** Flag to prevent concurrent prefetch requests */
    @Volatile
    private var prefetchInProgress = false

    /**
     * Holds the key and IV that downloadEncrypted needs to decrypt this fileId. Without them the
     * blob cannot be read back.
     */
    data class UploadResult(
        val fileId: String,
        val aesKeyBase64: String,
        val ivBase64: String,
        val originalSize: Int
    )

    /**
     * Uploads data to R2 with full client-side AES-GCM encryption.
     * The data is encrypted BEFORE it leaves the device.
     *
     * Optimization: tries to use a prefetched PUT URL first.
     * After uploading, triggers background prefetch if pool is low.
     *
     * @param data Raw blob data to upload (WILL be encrypted)
     * @return UploadResult with fileId + AES key/IV, or null on failure
     */
    suspend fun uploadEncrypted(data: ByteArray, pairId: String): UploadResult? =
        withContext(Dispatchers.IO) {
        /**
         * Any exception from encryption, JSON parsing or the network ends the upload with null.
         */
        try {
            val rng = SecureRandom()

            // 1. Generate AES-256 key + 12-byte IV
            val aesKey = ByteArray(AES_KEY_SIZE)
            rng.nextBytes(aesKey)
            val iv = ByteArray(GCM_IV_SIZE)
            rng.nextBytes(iv)

            // 2. Encrypt with AES/GCM/NoPadding
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Each upload gets a fresh random key and IV, so a key/IV pair is never reused. The
            // GCM tag length is given in bits: 128 bits means a 16-byte tag.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(GCM_TAG_SIZE, iv))
            val encrypted = cipher.doFinal(data)

            // GCM appends the 16-byte tag to the ciphertext, so 1000 plaintext bytes become 1016
            // encrypted bytes.
            Log.d(TAG, "Encrypted: ${data.size} -> ${encrypted.size} bytes")

            // 3. Get presigned PUT URL — prefer prefetched pool
            val prefetched = pollPrefetchedUrl(pairId)
            val fileId: String
            val uploadUrl: String

            // Both branches assign fileId and uploadUrl exactly once, which the vals require.
            if (prefetched != null) {
                fileId = prefetched.fileId
                uploadUrl = prefetched.url
                Log.d(TAG, "Using prefetched URL: fileId=$fileId")
            } else {
                // Generate fileId client-side (pool miss)
                val charPool = "abcdefghijklmnopqrstuvwxyz0123456789"
                val sb = StringBuilder(16)
                // This makes 16 characters from a 36-symbol alphabet, and SecureRandom.nextInt(36)
                // picks each one uniformly.
                repeat(16) { sb.append(charPool[rng.nextInt(charPool.length)]) }
                fileId = sb.toString()

                val signBody = JSONObject().apply {
                    put("action", "PUT")
                    put("fileId", fileId)
                    // The signed size is the ciphertext size, and httpPut sends that same size as
                    // Content-Length.
                    put("size", encrypted.size)
                    put("pairId", pairId)
                }

                val signResult = httpPost("$workerBaseUrl/sign", signBody.toString())
                // The body is null both for a non-2xx status and for an exception. In the
                // exception case statusCode is -1.
                if (signResult.body == null) {
                    Log.e(TAG, "Failed to get presigned PUT URL (status=${signResult.statusCode})")
                    return@withContext null
                }

                val urlResponse = JSONObject(signResult.body)
                uploadUrl = urlResponse.getString("url")
            }

            // 4. Upload encrypted blob to R2
            if (!httpPut(uploadUrl, encrypted)) {
                Log.e(TAG, "Failed to upload to R2")
                return@withContext null
            }

            // 5. Trigger background prefetch if pool is low (1 or less)
            if (prefetchPool.size <= PREFETCH_REFILL_THRESHOLD) {
                // This runs in prefetchScope, not in the caller's coroutine, so cancelling the
                // caller does not stop the refill.
                prefetchScope.launch {
                    refillPool(pairId)
                }
            }

            // NO_WRAP keeps line breaks out of the strings. The 32-byte key becomes 44 characters
            // and the 12-byte IV becomes 16.
            val keyB64 = Base64.encodeToString(aesKey, Base64.NO_WRAP)
            val ivB64 = Base64.encodeToString(iv, Base64.NO_WRAP)

            Log.i(TAG, "Upload OK: fileId=$fileId, size=${data.size / 1024}KB, prefetched=${prefetched != null}")
            // originalSize is the plaintext length, not the uploaded ciphertext length.
            return@withContext UploadResult(fileId, keyB64, ivB64, data.size)

        } catch (e: Exception) {
            Log.e(TAG, "Upload failed: ${e.message}", e)
            return@withContext null
        }
        }

    /**
     * Downloads encrypted blob from R2 and decrypts it locally.
     * Reverses the uploadEncrypted() process:
     *   1. POST /sign (action=GET) to worker → get presigned URL
     *   2. HTTP GET → receive encrypted blob
     *   3. AES-GCM decrypt with the given key/IV
     */
    suspend fun downloadEncrypted(fileId: String, aesKeyBase64: String, ivBase64: String, pairId: String): ByteArray? =
        withContext(Dispatchers.IO) {
        try {
            // 1. Get presigned GET URL from worker
            val signBody = JSONObject().apply {
                put("action", "GET")
                put("fileId", fileId)
                put("pairId", pairId)
            }
            val signResult = httpPost("$workerBaseUrl/sign", signBody.toString())
            if (signResult.body == null) {
                Log.e(TAG, "Failed to get presigned GET URL (status=${signResult.statusCode})")
                return@withContext null
            }

            val dlUrlResponse = JSONObject(signResult.body)
            val downloadUrl = dlUrlResponse.getString("url")

            // 2. Download encrypted blob
            val encrypted = httpGet(downloadUrl) ?: return@withContext null

            Log.d(TAG, "Downloaded encrypted: ${encrypted.size} bytes")

            // 3. AES-GCM decrypt
            val aesKey = Base64.decode(aesKeyBase64, Base64.NO_WRAP)
            val iv = Base64.decode(ivBase64, Base64.NO_WRAP)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The key and IV must be the Base64 values from the matching UploadResult. The tag
            // size must equal the one used when encrypting.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(GCM_TAG_SIZE, iv))
            // If the blob, key or IV do not match, doFinal throws AEADBadTagException instead of
            // returning bytes. The catch below turns that into null.
            val decrypted = cipher.doFinal(encrypted)

            Log.i(TAG, "Download+decrypt OK: fileId=$fileId, size=${decrypted.size / 1024}KB")
            decrypted

        } catch (e: Exception) {
            Log.e(TAG, "Download failed for fileId=$fileId: ${e.message}", e)
            null
        }
        }

    // ─── HTTP helpers ──────────────────────────────────────────────────────

    private fun httpGet(url: String): ByteArray? {
        // Presigned URLs carry their signature in the query; keep it out of logs
        val logUrl = url.substringBefore('?')
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = TRANSFER_TIMEOUT_MS
            conn.readTimeout = TRANSFER_TIMEOUT_MS

            val status = conn.responseCode
            // On a non-2xx status the error body is read only for the log, and null is returned.
            if (status !in 200..299) {
                val err = conn.errorStream?.bufferedReader()?.readText() ?: "no body"
                Log.e(TAG, "GET $logUrl -> $status: $err")
                return null
            }

            conn.inputStream.use { it.readBytes() }
        } catch (e: Exception) {
            Log.e(TAG, "GET $logUrl failed: ${e.message}")
            null
        }
    }

    /** HTTP response with status code and optional body text */
    data class HttpPostResult(val statusCode: Int, val body: String?)

    /**
     * POST to a URL with JSON body, returns HTTP result with status code and body.
     * The body is null on a non-2xx status or a failure; status is -1 on failure.
     */
    private fun httpPost(url: String, body: String): HttpPostResult {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = SIGN_TIMEOUT_MS
            conn.readTimeout = SIGN_TIMEOUT_MS
            conn.setRequestProperty("Content-Type", "application/json")
            // Only the worker calls send the anonKey bearer header. The R2 GET and PUT use the
            // presigned URL alone.
            conn.setRequestProperty("Authorization", "Bearer $anonKey")
            conn.doOutput = true

            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

            val status = conn.responseCode
            if (status !in 200..299) {
                val err = conn.errorStream?.bufferedReader()?.readText() ?: "no body"
                Log.e(TAG, "POST $url -> $status: $err")
                return HttpPostResult(status, null)
            }

            val responseText = conn.inputStream.bufferedReader().use { it.readText() }
            HttpPostResult(status, responseText)
        } catch (e: Exception) {
            Log.e(TAG, "POST $url failed: ${e.message}")
            HttpPostResult(-1, null)
        }
    }

    // ─── Prefetch helpers ──────────────────────────────────────────────────

    /**
     * Poll a prefetched URL from the pool, filtering expired entries and those signed for
     * another pair. Returns null if pool is empty.
     */
    private fun pollPrefetchedUrl(pairId: String): PrefetchedUrl? {
        while (true) {
            // poll removes the head entry. Expired or other-pair entries are dropped and the loop
            // goes on until it finds a fresh entry for this pair or the pool is empty.
            val entry = prefetchPool.poll() ?: return null
            if (!entry.isExpired && entry.pairId == pairId) return entry
            Log.d(TAG, "Discarded expired or other-pair prefetched URL: ${entry.fileId}")
        }
    }

    /**
     * Fetch enough PUT presigned URLs in one batch call to fill the pool
     * up to PREFETCH_BATCH_SIZE. Called in background to avoid blocking main flow.
     */
    private fun refillPool(pairId: String) {
        // refillPool returns at once if a refill is already marked in progress. The finally block
        // clears the flag on every exit, including the early returns.
        if (prefetchInProgress) return
        prefetchInProgress = true
        try {
            // Discard expired entries first
            val iter = prefetchPool.iterator()
            while (iter.hasNext()) {
                if (iter.next().isExpired) iter.remove()
            }

            // If 1 fresh URL is left after expired ones are removed, 2 are requested (3 - 1). If
            // the pool already holds 3, no request is made.
            val needed = PREFETCH_BATCH_SIZE - prefetchPool.size
            if (needed <= 0) return

            // Use batch endpoint to get multiple signed URLs in one call
            val rng = SecureRandom()
            val charPool = "abcdefghijklmnopqrstuvwxyz0123456789"
            val requests = JSONArray()
            for (i in 0 until needed) {
                val fileId = StringBuilder(16).apply {
                    repeat(16) { append(charPool[rng.nextInt(charPool.length)]) }
                }.toString()
                requests.put(JSONObject().put("fileId", fileId))
            }

            val batchBody = JSONObject().apply {
                put("action", "PUT")
                put("pairId", pairId)
                put("requests", requests)
            }

            Log.i(TAG, "Prefetching $needed presigned PUT URLs...")
            val result = httpPost("$workerBaseUrl/sign/batch", batchBody.toString())
            if (result.body == null) {
                Log.w(TAG, "Prefetch failed: status=${result.statusCode}")
                return
            }

            val response = JSONObject(result.body)
            val urls = response.getJSONArray("urls")
            var added = 0
            for (i in 0 until urls.length()) {
                val item = urls.getJSONObject(i)
                val fileId = item.getString("fileId")
                val url = item.getString("url")
                // Every returned entry is added, whether or not the count matches what was asked
                // for. Each fileId comes from the response, not from the local request list.
                prefetchPool.add(PrefetchedUrl(fileId, url, pairId))
                added++
            }
            Log.i(TAG, "Prefetched $added PUT URLs, pool size=${prefetchPool.size}")
        } catch (e: Exception) {
            Log.w(TAG, "Prefetch error: ${e.message}")
        } finally {
            prefetchInProgress = false
        }
    }

    private fun httpPut(url: String, data: ByteArray): Boolean {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "PUT"
            conn.connectTimeout = TRANSFER_TIMEOUT_MS
            conn.readTimeout = TRANSFER_TIMEOUT_MS
            conn.setRequestProperty("Content-Type", "application/octet-stream")
            // The length is set to the exact array size before the body is written.
            conn.setRequestProperty("Content-Length", data.size.toString())
            conn.doOutput = true

            conn.outputStream.use { it.write(data) }

            val status = conn.responseCode
            if (status !in 200..299) {
                val err = conn.errorStream?.bufferedReader()?.readText() ?: "no body"
                Log.e(TAG, "PUT -> $status: $err")
                return false
            }
            conn.inputStream.use { it.readBytes() }
            true
        } catch (e: Exception) {
            Log.e(TAG, "PUT failed: ${e.message}")
            false
        }
    }
}
