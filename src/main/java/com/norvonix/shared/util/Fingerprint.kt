/*
 * Hashes text, or image bytes together with their size, into a 64-character hex key.
 */
package com.norvonix.shared.util

import java.security.MessageDigest

/**
 * The key that deduplicates items on this device, LAN peers and the cloud: a lowercase SHA-256
 * hex digest, the same on every peer and safe in a file name or a storage path.
 */
object Fingerprint {
    fun compute(text: String): String = sha256(text.toByteArray(Charsets.UTF_8))

    /** The image's dimensions are hashed with its bytes, so one encoding gives one key. */
    fun computeImage(bytes: ByteArray, width: Int, height: Int): String =
        sha256("image:${width}x$height:".toByteArray(Charsets.UTF_8) + bytes)

    /**
     * Each of the 32 digest bytes becomes two hex digits; %x on a negative Byte prints its
     * unsigned value, so -1 gives ff.
     */
    private fun sha256(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }
}
