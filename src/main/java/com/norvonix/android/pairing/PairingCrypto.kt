package com.norvonix.android.pairing

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Cryptographic operations for the pairing protocol.
 *
 * Implements:
 * - X25519 key exchange (ECDH)
 * - HKDF key derivation (SHA-256)
 * - AES-GCM encryption/decryption
 */
object PairingCrypto {

    private val TAG = "NorvoNix.PairingCrypto"

    /**
     * Generate a random 6-digit pairing code.
     */
    fun generatePairCode(): String {
        val random = SecureRandom()
        val code = random.nextInt(1_000_000)
        // %06d keeps leading zeros, so 42 becomes "000042".
        return String.format("%06d", code)
    }

    /**
     * Generate an X25519 key pair.
     */
    fun generateKeyPair(): X25519KeyPair {
        val (privateKey, publicKey) = X25519.generateKeyPair()
        return X25519KeyPair(privateKey, publicKey)
    }

    /**
     * Encrypt group key material for a peer.
     */
    fun encryptGroupKey(
        tempSharedSecret: ByteArray,
        pairId: String,
        encryptionKeyBase64: String,
    ): String {
        val hmacKey = hkdfExtract(tempSharedSecret)
        // Both sides must use this same info label. The key it gives differs from deriveKeys'
        // keys, which use other labels.
        val expandedKey = hkdfExpand(hmacKey, "norvonix-group-transfer".toByteArray(), 32)
        val keyMaterial = JSONObject().apply {
            put("pair_id", pairId)
            put("encryption_key_base64", encryptionKeyBase64)
        }
        return encryptPayload(expandedKey, keyMaterial.toString())
    }

    /**
     * Decrypt group key material from a peer.
     */
    fun decryptGroupKey(
        tempSharedSecret: ByteArray,
        encryptedBase64: String,
    ): Pair<String, String> {
        val hmacKey = hkdfExtract(tempSharedSecret)
        val expandedKey = hkdfExpand(hmacKey, "norvonix-group-transfer".toByteArray(), 32)
        val jsonString = decryptPayload(expandedKey, encryptedBase64)
        // getString throws JSONException if either field is missing.
        val json = JSONObject(jsonString)
        return Pair(
            json.getString("pair_id"),
            json.getString("encryption_key_base64"),
        )
    }

    /**
     * Encrypt a payload with AES-GCM.
     *
     * Output format: [nonce: 12 bytes][ciphertext + tag: remaining]
     */
    fun encryptPayload(encryptionKey: ByteArray, plaintext: String): String {
        // Only 32-byte keys are accepted, which means AES-256.
        require(encryptionKey.size == 32) { "Invalid key length" }

        val nonce = ByteArray(12)
        // A new random nonce is drawn on every call and stored in the first 12 bytes, where
        // decryptPayload reads it back.
        SecureRandom().nextBytes(nonce)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val keySpec = SecretKeySpec(encryptionKey, "AES")
        val gcmSpec = GCMParameterSpec(128, nonce)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec)

        // Kotlin encodes with UTF-8 by default, matching the String(...) decoding in
        // decryptPayload.
        val ciphertext = cipher.doFinal(plaintext.toByteArray())

        val result = ByteArray(12 + ciphertext.size)
        System.arraycopy(nonce, 0, result, 0, 12)
        System.arraycopy(ciphertext, 0, result, 12, ciphertext.size)

        return Base64.encodeToString(result, Base64.NO_WRAP)
    }

    /**
     * Decrypt a payload with AES-GCM.
     *
     * Input format: [nonce: 12 bytes][ciphertext + tag: remaining]
     */
    fun decryptPayload(encryptionKey: ByteArray, encryptedBase64: String): String {
        require(encryptionKey.size == 32) { "Invalid key length" }

        val data = Base64.decode(encryptedBase64, Base64.NO_WRAP)
        // 28 bytes is the 12-byte nonce plus the 16-byte (128-bit) GCM tag, so shorter input
        // cannot hold a valid message.
        require(data.size >= 28) { "Encrypted data too short" }

        val nonce = data.sliceArray(0 until 12)
        val ciphertext = data.sliceArray(12 until data.size)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val keySpec = SecretKeySpec(encryptionKey, "AES")
        val gcmSpec = GCMParameterSpec(128, nonce)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec)

        // Throws AEADBadTagException if the key, nonce or data do not match, and returns no
        // partial plaintext.
        val plaintext = cipher.doFinal(ciphertext)
        return String(plaintext)
    }

    /**
     * HKDF-SHA256 extract step. A missing salt is replaced by 32 zero bytes.
     */
    private fun hkdfExtract(ikm: ByteArray, salt: ByteArray? = null): ByteArray {
        val saltValue = salt ?: ByteArray(32)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(saltValue, "HmacSHA256"))
        return mac.doFinal(ikm)
    }

    /**
     * HKDF-SHA256 expand step, producing [length] bytes of output key material.
     */
    private fun hkdfExpand(prk: ByteArray, info: ByteArray, length: Int): ByteArray {
        // This is ceil(length / 32): length 32 gives 1 block, 33 gives 2. The counter is one byte,
        // which caps n at 255.
        val n = (length + 31) / 32
        require(n <= 255) { "HKDF output too long" }

        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(prk, "HmacSHA256"))

        val okm = ByteArray(n * 32)
        var previousBlock = ByteArray(0)

        for (i in 1..n) {
            mac.reset()
            mac.update(previousBlock)
            mac.update(info)
            // The counter starts at 1 and is appended after info, so block i is HMAC(prk, T(i-1) |
            // info | i).
            mac.update(byteArrayOf(i.toByte()))
            previousBlock = mac.doFinal()
            System.arraycopy(previousBlock, 0, okm, (i - 1) * 32, 32)
        }

        // Whole blocks are computed and then cut down. For 40 bytes, 64 are produced and the first
        // 40 kept.
        return okm.copyOf(length)
    }

    /**
     * Derive pair_id and encryption key from shared secret.
     *
     *   1. HKDF-SHA256(salt=zeros, ikm=shared_secret, info="norvonix-pair-id", 32 bytes) → hex → pair_id
     *   2. HKDF-SHA256(salt=zeros, ikm=shared_secret, info="norvonix-encryption", 32 bytes) → AES key
     */
    fun deriveKeys(sharedSecret: ByteArray): Pair<String, ByteArray> {
        val prk = hkdfExtract(sharedSecret)

        // Derive pair_id (32 bytes → hex string)
        val pairIdBytes = hkdfExpand(prk, "norvonix-pair-id".toByteArray(), 32)
        // 32 bytes become 64 lowercase hex characters.
        val pairId = pairIdBytes.joinToString("", "", "") { String.format("%02x", it) }

        // Derive encryption key (32 bytes for AES-256)
        val encryptionKey = hkdfExpand(prk, "norvonix-encryption".toByteArray(), 32)

        return Pair(pairId, encryptionKey)
    }

    /**
     * Container for X25519 key pair with base64 encoding.
     */
    class X25519KeyPair(
        private val privateKey: ByteArray,
        private val publicKey: ByteArray,
    ) {
        fun publicKeyBase64(): String {
            return Base64.encodeToString(publicKey, Base64.NO_WRAP)
        }

        fun deriveSharedSecret(peerPublicKeyBase64: String): ByteArray {
            val peerPublicKey = Base64.decode(peerPublicKeyBase64, Base64.NO_WRAP)
            // X25519 public keys are always 32 bytes, so other lengths are rejected before the
            // exchange.
            require(peerPublicKey.size == 32) { "Invalid X25519 public key length: ${peerPublicKey.size}" }
            return X25519.computeSharedSecret(privateKey, peerPublicKey)
        }
    }
}
