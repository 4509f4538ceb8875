/*
 * Takes a prefix of the 64-character fingerprint; a length above 64 returns the whole fingerprint.
 */
package com.norvonix.shared.util

object StringUtils {
    /**
     * The first [length] characters of [input]'s fingerprint: the same on every peer, so a pair id
     * gives every device one LAN user hash and NSD service-name prefix.
     */
    fun shortHash(length: Int, input: String): String = Fingerprint.compute(input).take(length)
}
