/*
 * Checks SupabaseClipboardRepository, made for device "phone-1", under Robolectric after
 * useCloudStandIn. One test follows one text through save, lookup by fingerprint, a repeated save
 * and a soft delete, checking the fields the repository fills in. The other checks the results
 * when signed out or unconfigured. Every call is read through DataResult, so failures surface as
 * Error values.
 */
package com.norvonix.shared.data.repository

import com.norvonix.shared.data.signUpNewUser
import com.norvonix.shared.data.useCloudStandIn
import com.norvonix.shared.data.withoutSupabase
import com.norvonix.shared.util.Fingerprint
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupabaseClipboardRepositoryTest {
    private val repo = SupabaseClipboardRepository("phone-1")

    @Before
    fun setUp() = runBlocking<Unit> { useCloudStandIn() }

    @Test
    fun savesFindsBumpsAndSoftDeletes() = runBlocking {
        signUpNewUser()
        // The quote and newline test the JSON escaping of renderData, the 5000 extra characters
        // push the text past the searchText cut, and the UUID makes the fingerprint new on every
        // run.
        val text = "a\"b\n" + "x".repeat(5000) + UUID.randomUUID()
        val fingerprint = Fingerprint.compute(text)
        assertTrue(repo.save(text, "com.app") is DataResult.Success)
        val item = repo.findByFingerprint(fingerprint).getOrThrow()!!
        // Ids are expected as digits, an underscore, then exactly six digits.
        assertTrue(item.id.matches(Regex("\\d+_\\d{6}")))
        assertEquals("text-preview", item.renderType)
        assertEquals(text, Json.parseToJsonElement(item.renderData!!).jsonObject["text"]!!.jsonPrimitive.content)
        // searchText keeps only the first 5000 characters, while contentLength counts all of them.
        assertEquals(text.take(5000), item.searchText)
        assertEquals(text.length, item.contentLength)
        assertEquals("phone-1", item.sourceDeviceId)

        // The same text again only moves updated_at.
        repo.save(text, "com.app")
        val again = repo.getById(item.id).getOrThrow()!!
        assertNotEquals(item.updatedAt, again.updatedAt)
        // Only updatedAt may differ, so the second save changes no other field of the first row.
        assertEquals(item, again.copy(updatedAt = item.updatedAt))

        // Soft delete: the row stays, lookups by fingerprint skip it, and saving makes a new row.
        repo.delete(item.id).getOrThrow()
        assertNotNull(repo.getById(item.id).getOrThrow()!!.deletedAt)
        assertNull(repo.findByFingerprint(fingerprint).getOrThrow())
        repo.save(text, null)
        assertNotEquals(item.id, repo.findByFingerprint(fingerprint).getOrThrow()!!.id)
    }

    @Test
    fun signedOutOrUnconfiguredGivesErrorResults() = runBlocking {
        // Signed out, save fails with this message, while a lookup is a plain Success(null).
        assertEquals("User not logged in", (repo.save("x", null) as DataResult.Error).exception.message)
        assertEquals(DataResult.Success(null), repo.findByFingerprint(Fingerprint.compute("x")))
        withoutSupabase {
            val error = repo.getById("1") as DataResult.Error
            assertTrue(error.exception.message!!.contains("not configured"))
        }
    }
}
