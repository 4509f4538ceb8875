/*
 * Names five sync service states: idle, catching up, syncing, cursor expired and error.
 */
package com.norvonix.shared.data.sync

enum class SyncServiceState {
    IDLE, CATCHING_UP, SYNCING, CURSOR_EXPIRED, ERROR
}
