/*
 * Inserts one row titled "a" through the Robolectric application's content resolver into external
 * image media, then checks that the fetcher, asked only for the title column, hands that row to
 * its collecting callback.
 */
package unnamed

import android.content.ContentValues
import android.provider.MediaStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication

@RunWith(RobolectricTestRunner::class)
class MediaListFetcherTest {
    @Test
    fun fetchListsMediaRows() = runBlocking {
        val values = ContentValues().apply { put("title", "a") }
        getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val results = mutableListOf<List<Any?>>()
        MediaListFetcher(AndroidContextSource(getApplication()), QueryParams(arrayOf("title")), { results += it }, 2).fetch()
        // Comparing string forms pins both the nesting of the collected results and the row's
        // key=value formatting.
        assertEquals("[[[{title=a}]]]", "$results")
    }
}
