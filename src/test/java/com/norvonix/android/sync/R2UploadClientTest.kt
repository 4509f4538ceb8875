/*
 * Runs R2UploadClient against an R2WorkerStub. Each upload is AES-GCM encrypted with a fresh key
 * and IV, stored under "<pairId>/<fileId>", and decrypted back on download. The client keeps a
 * private queue of presigned URLs, which these tests read and alter by reflection. A miss signs
 * one URL and then triggers a batch refill. Pooled entries are used only when fresh and signed for
 * the same pair. A refused key or a failed tag check returns null.
 */
package com.norvonix.android.sync

import android.util.Base64
import com.norvonix.stubs.R2WorkerStub
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class R2UploadClientTest {
    private val worker = R2WorkerStub(anonKey = "anon-key")
    private val client = R2UploadClient(worker.url, "anon-key")
    /**
     * 3000 bytes of a repeating pattern, so comparing them with the stored prefix shows whether
     * encryption took place.
     */
    private val image = ByteArray(3000) { (it * 7).toByte() }

    @After fun stop() = worker.close()

    @Suppress("UNCHECKED_CAST")
    private val pool get() = R2UploadClient::class.java.getDeclaredField("prefetchPool")
        .apply { isAccessible = true }.get(client) as ConcurrentLinkedQueue<R2UploadClient.PrefetchedUrl>

    /**
     * The refill runs in the background after an upload, so this polls every 20 ms for up to 10 s.
     * On timeout it returns without failing and leaves the next assertion to catch it.
     */
    private fun awaitPool(size: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (pool.size < size && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test fun uploadsEncryptedAndDownloadsTheSameBytes() = runBlocking {
        val result = client.uploadEncrypted(image, "pair-1")!!
        // A 32-byte key is AES-256, and a 12-byte IV is the GCM nonce length.
        assertEquals(32, Base64.decode(result.aesKeyBase64, Base64.NO_WRAP).size)
        assertEquals(12, Base64.decode(result.ivBase64, Base64.NO_WRAP).size)
        assertEquals(image.size, result.originalSize)
        // The bucket holds ciphertext plus the 16-byte GCM tag, never the plain bytes.
        val stored = worker.bucket["pair-1/${result.fileId}"]!!
        assertEquals(image.size + 16, stored.size)
        assertFalse(stored.copyOfRange(0, image.size).contentEquals(image))

        val back = client.downloadEncrypted(result.fileId, result.aesKeyBase64, result.ivBase64, "pair-1")
        assertArrayEquals(image, back)

        // A fresh key and IV for every file.
        val second = client.uploadEncrypted(image, "pair-1")!!
        assertNotEquals(result.aesKeyBase64, second.aesKeyBase64)
        assertNotEquals(result.ivBase64, second.ivBase64)
    }

    @Test fun prefetchPoolRefillsAndDropsStaleUrls() = runBlocking {
        // A miss signs one URL, then a batch refills the pool to 3.
        client.uploadEncrypted(image, "pair-1")!!
        awaitPool(3)
        // Exactly one batch request, the refill that followed the first miss.
        assertEquals(1, worker.requests.count { it == "POST /sign/batch" })
        assertEquals(3, pool.size)
        val prefetched = pool.map { it.fileId }

        // The next upload takes a pooled URL without signing again.
        val next = client.uploadEncrypted(image, "pair-1")!!
        // The queue hands out entries in insertion order, so the snapshot's head is consumed
        // first.
        assertEquals(prefetched.first(), next.fileId)
        assertEquals(1, worker.requests.count { it == "POST /sign" })

        // A URL fetched more than 50 minutes ago is dropped: the upload signs a new one instead.
        pool.clear()
        // A fetch time 51 minutes back is past the 50-minute limit, so this entry must be skipped
        // and never uploaded to.
        pool.add(R2UploadClient.PrefetchedUrl("stalefileid00000", "${worker.url}/r2/pair-1/stalefileid00000", "pair-1", System.currentTimeMillis() - 51 * 60_000))
        val fresh = client.uploadEncrypted(image, "pair-1")!!
        assertNotEquals("stalefileid00000", fresh.fileId)
        assertNull(worker.bucket["pair-1/stalefileid00000"])
        // Single signs go from 1 to 2 because the stale entry forced a new one.
        assertEquals(2, worker.requests.count { it == "POST /sign" })

        // URLs signed for another pair are not used: an upload for pair-2 lands under pair-2.
        awaitPool(3)
        val other = client.uploadEncrypted(image, "pair-2")!!
        // This download under pair-2 succeeds only if the object was stored under pair-2.
        assertArrayEquals(image, client.downloadEncrypted(other.fileId, other.aesKeyBase64, other.ivBase64, "pair-2"))
    }

    @Test fun refusedOrMismatchedGivesNull() = runBlocking {
        val wrongKey = R2UploadClient(worker.url, "not-the-anon-key")
        // The stub refuses the wrong anon key, so the upload gives null and stores nothing.
        assertNull(wrongKey.uploadEncrypted(image, "pair-1"))
        assertTrue(worker.bucket.isEmpty())

        val result = client.uploadEncrypted(image, "pair-1")
        assertNotNull(result)
        assertNull(wrongKey.downloadEncrypted(result!!.fileId, result.aesKeyBase64, result.ivBase64, "pair-1"))
        // Another file's key fails the GCM tag check.
        val otherKey = Base64.encodeToString(ByteArray(32), Base64.NO_WRAP)
        // A key other than the file's own fails the tag check and gives null rather than wrong
        // bytes.
        assertNull(client.downloadEncrypted(result.fileId, otherKey, result.ivBase64, "pair-1"))
    }
}
