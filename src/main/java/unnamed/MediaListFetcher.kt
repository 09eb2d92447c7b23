package unnamed

import android.content.Context
import android.provider.MediaStore
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Maps switchingId to a MediaStore collection: 0 queries all external files, 2 queries Images, and
 * 1 or any other id queries Downloads. Any thrown error becomes a three-element list instead of
 * propagating.
 */
class MediaListFetcher(
    private val contextSource: ContextSource,
    private val queryParams: QueryParams,
    private val resultCallback: ResultCallback,
    private val switchingId: Int
) {
    // Reports a single-element list on success, or [code, message, details] on failure.
    suspend fun fetch() {
        resultCallback.onResult(try {
            listOf(when (switchingId) {
                // Id 1 runs the Downloads query on the caller's dispatcher, without the IO switch
                // or the null-context check below.
                1 -> (contextSource as AndroidContextSource).fetch(queryParams)
                else -> {
                    // The error code is used only when the context is null; for example, id 5
                    // gives "DownloadsError" with kind 1.
                    val (errorCode, kind) = when (switchingId) {
                        0 -> "NoContext" to 0
                        2 -> "GalleryError" to 2
                        else -> "DownloadsError" to 1
                    }
                    val context = (contextSource as AndroidContextSource).context
                        ?: throw FetchException(errorCode, "Context is unavailable", null)
                    // The blocking ContentResolver query runs on the IO dispatcher.
                    withContext(Dispatchers.IO) { FetchMediaAction(context, queryParams, kind).action() }
                }
            })
        } catch (t: Throwable) {
            // Other errors, such as a failed cast of contextSource, report the class's simple
            // name, its text and its stack trace.
            when (t) {
                is FetchException -> listOf(t.code, t.message, t.extra)
                else -> listOf(t.javaClass.simpleName, t.toString(), "Cause: ${t.cause}, Stacktrace: ${Log.getStackTraceString(t)}")
            }
        })
    }
}

interface ContextSource

class AndroidContextSource(val context: Context?) : ContextSource {
    fun fetch(queryParams: QueryParams) = FetchMediaAction(context!!, queryParams, 1).action()
}

class QueryParams(val projection: Array<String>? = null)

class FetchException(val code: String, message: String, val extra: Any?) : Exception(message)

fun interface ResultCallback {
    fun onResult(result: List<Any?>)
}

class FetchMediaAction(private val context: Context, private val queryParams: QueryParams, private val kind: Int) {
    /**
     * A null cursor throws here, and use closes the cursor after reading. Each row advances the
     * cursor once and maps every column name to its string value.
     */
    fun action() = context.contentResolver.query(when (kind) {
        1 -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        2 -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }, queryParams.projection, null, null, null)!!.use { c ->
        List(c.count) { c.moveToNext(); c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) } }
    }
}
