/*
 * Models pairing as either paired with stored info, or unpaired.
 */
package com.norvonix.android.pairing

/**
 * 配对状态
 */
sealed class PairingState {
    data class Paired(val info: PairingInfo) : PairingState()
    object Unpaired : PairingState()
}
