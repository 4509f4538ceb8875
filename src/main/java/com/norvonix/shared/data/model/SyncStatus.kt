/*
 * Defines three sync states: pending, synced and conflict.
 */
package com.norvonix.shared.data.model

enum class SyncStatus {
    PENDING,
    SYNCED,
    CONFLICT,
}
