/*
 * Checks StorageRepository's uploads and downloads under Robolectric, signing up a new user before
 * each test. The expected paths fix the naming: the signed-in user's id, or a given cachedUserId,
 * serves as the folder. Inside it comes the id joined to a cleaned file name, or followed by an
 * image extension.
 */
package com.norvonix.shared.data.repository

import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.signUpNewUser
import com.norvonix.shared.data.useCloudStandIn
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.test.assertFails

@RunWith(RobolectricTestRunner::class)
class StorageRepositoryTest {
    private val storage = StorageRepository()

    @Before
    fun setUp() = runBlocking {
        useCloudStandIn()
        signUpNewUser()
    }

    @Test
    fun uploadsFilesAndImagesToTheBucketAndDownloadsThemBack() = runBlocking {
        val userId = AuthRepository().currentUserId
        val path = storage.uploadFile("ab", "x/y\\z\u0000.txt", "hello".toByteArray())
        assertEquals("$userId/ab_x_y_z.txt", path)
        // Uploads overwrite: the same name again replaces the bytes.
        storage.uploadFile("ab", "x/y\\z\u0000.txt", "again".toByteArray())
        assertArrayEquals("again".toByteArray(), storage.downloadFile(path))
        // Reading with the Supabase client straight from the clipboard-files bucket shows the
        // bytes are stored there.
        assertArrayEquals("again".toByteArray(), SupabaseProvider.client.storage.from("clipboard-files").downloadAuthenticated(path))

        val png = storage.uploadImage("cd", byteArrayOf(1, 2, 3), format = "png")
        // Format "webp" is expected to be stored under a .jpeg name, while "png" keeps its own
        // extension.
        val jpeg = storage.uploadImage("cd", byteArrayOf(4, 5), cachedUserId = "cached", format = "webp")
        assertEquals("$userId/cd.png", png)
        assertEquals("cached/cd.jpeg", jpeg)
        assertArrayEquals(byteArrayOf(1, 2, 3), storage.downloadFile(png))
        assertArrayEquals(byteArrayOf(4, 5), storage.downloadFile(jpeg))
    }

    @Test
    fun downloadingAMissingObjectFails() = runBlocking {
        assertFails { storage.downloadFile("${AuthRepository().currentUserId}/missing.png") }
        // assertFails returns the Throwable, so this Unit makes the test method return nothing, as
        // JUnit requires.
        Unit
    }
}
