/*
 * Holds one stored pairing with a peer device and derives its key bytes and hash.
 */
package com.norvonix.android.pairing

import android.util.Base64
import com.norvonix.shared.util.StringUtils

data class PairingInfo(
    val pairId: String,
    val encryptionKeyBase64: String,
    val peerDeviceId: String,
    val peerDeviceName: String,
    val pairedAt: Long,
) {
    /**
     * Decodes the Base64 text again on every call; malformed text makes decode throw.
     */
    fun encryptionKeyBytes(): ByteArray = Base64.decode(encryptionKeyBase64, Base64.NO_WRAP)

    /** Pair hash derived from [pairId]. */
    fun pairHash(): String = StringUtils.shortHash(16, pairId)
}
