/*
 * Describes one available update, decoded by kotlinx.serialization from records whose snake_case
 * keys map onto these camelCase properties.
 */
package com.norvonix.android.update

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Decoding fails without version, but any other absent key becomes null, so callers must
 * null-check the remaining fields, including isMandatory.
 */
@Serializable
data class UpdateInfo(
    val version: String,
    @SerialName("release_date") val releaseDate: String? = null,
    val changelog: String? = null,
    @SerialName("download_url") val downloadUrl: String? = null,
    val checksum: String? = null,
    @SerialName("checksum_type") val checksumType: String? = null,
    @SerialName("min_version") val minVersion: String? = null,
    @SerialName("is_mandatory") val isMandatory: Boolean? = null
)
