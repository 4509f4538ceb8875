/*
 * Stores clipboard text in a Supabase table, matching entries per signed-in user by a content
 * fingerprint. save computes the fingerprint and asks findByFingerprint for a row that is not
 * deleted. If one exists, save bumps its updated_at; otherwise it inserts a new row with a
 * generated id and JSON render data. delete only sets deleted_at, which the fingerprint lookup
 * then filters out.
 */
package com.norvonix.shared.data.repository

import com.norvonix.shared.data.model.ClipboardItem
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.util.Fingerprint
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import java.time.Instant
import kotlinx.datetime.toKotlinInstant

class SupabaseClipboardRepository(
    private val deviceId: String
) : ClipboardRepository {

    /**
     * A getter rather than a stored value, so every access asks SupabaseProvider.client
     * again.
     */
    private val client get() = SupabaseProvider.client
    private val tableName = "sync_clipboard_items"

    override suspend fun findByFingerprint(fingerprint: String): DataResult<ClipboardItem?> = dataResult {
        // With no signed-in user this yields a null item rather than an error.
        val userId = client.auth.currentUserOrNull()?.id ?: return@dataResult null
        client.from(tableName).select {
            filter {
                eq("user_id", userId)
                eq("fingerprint", fingerprint)
                // The string "null" with IS excludes soft-deleted rows, so content saved again
                // after delete gets a fresh row.
                filter("deleted_at", FilterOperator.IS, "null")
            }
        }.decodeSingleOrNull()
    }

    override suspend fun getById(id: String): DataResult<ClipboardItem?> = dataResult {
        client.from(tableName).select {
            filter {
                eq("id", id)
            }
        }.decodeSingleOrNull()
    }

    override suspend fun save(content: String, sourceApp: String?): DataResult<Unit> = dataResult {
        val userId = client.auth.currentUserOrNull()?.id
            ?: throw IllegalStateException("User not logged in")

        val fingerprint = Fingerprint.compute(content)
        // getOrThrow lets a failed lookup abort the save inside dataResult.
        val existing = findByFingerprint(fingerprint).getOrThrow()

        val now = Instant.now()
        val nowStr = now.toKotlinInstant().toString()

        if (existing != null) {
            // Update mode
            client.from(tableName).update({
                set("updated_at", nowStr)
            }) {
                filter {
                    eq("id", existing.id)
                }
            }
            // Only updated_at changes; render data and search text are kept.
            existing.copy(updatedAt = nowStr)
        } else {
            // Insert mode
            val millis = now.toKotlinInstant().toEpochMilliseconds()
            // Epoch millis plus a six-digit random number, e.g. 1700000000000_482913.
            val itemId = generateItemId(millis)

            val renderDataJson = buildRenderData(content)
            // Only the first 5000 characters are searchable, while contentLength below records the
            // full length.
            val searchText = content.take(5000)

            val newItem = InsertClipboardItemDto(
                itemId,
                userId,
                fingerprint,
                "text-preview",
                renderDataJson,
                searchText,
                deviceId,
                sourceApp,
                content.length
            )

            client.from(tableName).insert(newItem)

            ClipboardItem(
                id = itemId,
                userId = userId,
                fingerprint = fingerprint,
                renderType = "text-preview",
                renderData = newItem.renderData,
                searchText = newItem.searchText,
                sourceDeviceId = deviceId,
                sourceApp = sourceApp,
                contentLength = content.length,
                createdAt = nowStr,
                updatedAt = nowStr
            )
        }
    }

    /**
     * Soft delete: the row stays and its deleted_at is set to now.
     */
    override suspend fun delete(id: String): DataResult<Unit> = dataResult {
        val nowStr = Instant.now().toKotlinInstant().toString()
        client.from(tableName).update({
            set("deleted_at", nowStr)
        }) {
            filter {
                eq("id", id)
            }
        }
    }

    private fun generateItemId(millis: Long): String {
        val random = (100000..999999).random()
        return "${millis}_$random"
    }

    private fun buildRenderData(content: String): String {
        // The backslash is doubled first so later escapes are not doubled again; for example, a"b
        // becomes a\"b.
        val escaped = content
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
            .replace(Regex("[\\u0000-\\u001F]")) { "\\u%04x".format(it.value[0].code) }
        return "{\"text\":\"$escaped\"}"
    }
}
