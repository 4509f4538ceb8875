/*
 * Computes X25519 key pairs and shared secrets on Curve25519 with BigInteger arithmetic modulo
 * 2^255 - 19. generateKeyPair clamps 32 random bytes and multiplies the base point u = 9 to get
 * the public key, while computeSharedSecret multiplies a peer's public key by the private scalar.
 * Both run the Montgomery ladder in scalarMult, which reads and writes u-coordinates as 32-byte
 * little-endian arrays.
 */
package com.norvonix.android.pairing

import java.math.BigInteger
import java.security.SecureRandom

object X25519 {

    /** X25519 密钥对（32 字节私钥 + 32 字节公钥） */
    fun generateKeyPair(): Pair<ByteArray, ByteArray> {
        val privateKey = ByteArray(32)
        SecureRandom().nextBytes(privateKey)
        // 私钥 clamping: clear low 3 bits of byte[0], clear high bit of byte[31], set bit 6 of byte[31]
        privateKey[0] = (privateKey[0].toInt() and 248).toByte()
        // After clamping, the scalar is a multiple of 8 with bit 254 set and bit 255 clear.
        privateKey[31] = ((privateKey[31].toInt() and 127) or 64).toByte()

        val publicKey = scalarMultBase(privateKey)
        return Pair(privateKey, publicKey)
    }

    /** 计算 X25519 共享密钥 */
    fun computeSharedSecret(privateKey: ByteArray, peerPublicKey: ByteArray): ByteArray {
        require(privateKey.size == 32) { "Private key must be 32 bytes" }
        require(peerPublicKey.size == 32) { "Public key must be 32 bytes" }
        val shared = scalarMult(privateKey, peerPublicKey)
        // OR-ing every byte leaves acc zero only when the whole secret is zero, which a
        // small-order peer point produces, so such keys are rejected.
        var acc = 0
        for (b in shared) {
            acc = acc or (b.toInt() and 0xff)
        }
        require(acc != 0) { "Peer public key yields an all-zero shared secret" }
        return shared
    }

    // --- Curve25519 基点标量乘法 ---

    private fun scalarMultBase(privateKey: ByteArray): ByteArray {
        return scalarMult(privateKey, ByteArray(32).also { it[0] = 9 })
    }

    // --- Curve25519 标量乘法（Montgomery ladder） ---

    private fun scalarMult(scalar: ByteArray, u: ByteArray): ByteArray {
        // Clamping a copy leaves the caller's array unchanged.
        val k = scalar.copyOf()
        // Clamping（与 generateKeyPair 一致）
        k[0] = (k[0].toInt() and 248).toByte()
        k[31] = ((k[31].toInt() and 127) or 64).toByte()

        val uCoord = decodeUCoordinate(u)
        // The ladder starts with (x2:z2) as the point at infinity (1:0) and (x3:z3) as the input
        // point (u:1).
        var x2 = BigInteger.ONE
        var z2 = BigInteger.ZERO
        var x3 = uCoord
        var z3 = BigInteger.ONE
        var swap = 0

        // Bit 255 is always cleared by clamping, so the ladder starts at bit 254.
        for (t in 254 downTo 0) {
            val bit = (k[t / 8].toInt() shr (t % 8)) and 1
            // Swapping only when the bit differs from the previous one keeps the pairs in the
            // order each bit needs without swapping back every round.
            if ((bit xor swap) != 0) {
                val tmpX = x2; x2 = x3; x3 = tmpX
                val tmpZ = z2; z2 = z3; z3 = tmpZ
            }
            swap = bit

            val a = x2.add(z2).mod(P)
            val a2 = a.multiply(a).mod(P)
            val b = x2.subtract(z2).mod(P)
            val b2 = b.multiply(b).mod(P)
            val e = a2.subtract(b2).mod(P)
            val c = x3.add(z3).mod(P)
            val d = x3.subtract(z3).mod(P)
            val da = d.multiply(a).mod(P)
            val cb = c.multiply(b).mod(P)

            // x3 and z3 become the sum of the two points, which needs their difference uCoord; x2
            // and z2 become the double of the old x2 point.
            val x3new = da.add(cb).mod(P)
            x3 = x3new.multiply(x3new).mod(P)
            val z3new = da.subtract(cb).mod(P)
            z3 = uCoord.multiply(z3new.multiply(z3new).mod(P)).mod(P)
            x2 = a2.multiply(b2).mod(P)
            z2 = e.multiply(a2.add(A24.multiply(e).mod(P)).mod(P)).mod(P)
        }

        // Undoes the swap still pending after the last bit.
        if (swap != 0) {
            val tmpX = x2; x2 = x3; x3 = tmpX
            val tmpZ = z2; z2 = z3; z3 = tmpZ
        }

        // Divides x2 by z2 using Fermat's inverse z2^(p-2); a zero z2 gives a zero result.
        val result = x2.multiply(z2.modPow(P.subtract(BigInteger.valueOf(2)), P)).mod(P)
        return encodeUCoordinate(result)
    }

    private fun decodeUCoordinate(u: ByteArray): BigInteger {
        val clamped = u.copyOf()
        clamped[31] = (clamped[31].toInt() and 127).toByte()
        // Input is little-endian while BigInteger reads big-endian, hence the reversal; signum 1
        // keeps the value non-negative.
        return BigInteger(1, clamped.reversedArray())
    }

    private fun encodeUCoordinate(u: BigInteger): ByteArray {
        val reduced = u.mod(P)
        val result = ByteArray(32)
        // reduced is below 2^255, so toByteArray gives at most 32 big-endian bytes; copying them
        // in reverse makes little-endian output, with unused high bytes left zero.
        val bytes = reduced.toByteArray()
        for (i in bytes.indices) {
            if (i < 32) result[i] = bytes[bytes.size - 1 - i]
        }
        return result
    }

    // P = 2^255 - 19
    private val P = BigInteger.valueOf(2).pow(255).subtract(BigInteger.valueOf(19))
    // A24 = (A - 2) / 4 = (486662 - 2) / 4 = 121665
    private val A24 = BigInteger.valueOf(121665)
}
