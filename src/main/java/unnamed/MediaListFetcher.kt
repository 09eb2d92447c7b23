package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaListFetcher(
    private val contextSource: ContextSource,
    private val queryParams: QueryParams,
    private val resultCallback: ResultCallback,
    private val switchingId: Int
) {
    // Reports a single-element list on success, or [code, message, details] on failure.
    suspend fun fetch() {
        // A failed cast or missing context still reaches the callback as a failure list.
        resultCallback.onResult(try {
            listOf(when (switchingId) {
                1 -> (contextSource as AndroidContextSource).fetch(queryParams)
                else -> {
                    // Ids other than 0, 1 or 2 fall through to DownloadsError with kind 1; for
                    // example, id 5 gives ("DownloadsError", 1).
                    val (errorCode, kind) = when (switchingId) {
                        0 -> "NoContext" to 0
                        2 -> "GalleryError" to 2
                        else -> "DownloadsError" to 1
                    }
                    val context = (contextSource as AndroidContextSource).context
                        ?: throw FetchException(errorCode, "Context is unavailable", null)
                    // Only this branch switches to the IO dispatcher; id 1 runs on the caller's
                    // dispatcher.
                    withContext(Dispatchers.IO) { FetchMediaAction(context, queryParams, kind).action() }
                }
            })
        } catch (t: Throwable) {
            when (t) {
                is FetchException -> listOf(t.code, t.message, t.extra)
                else -> listOf(t.javaClass.simpleName, t.toString(), "Cause: ${t.cause}, Stacktrace: ${Log.getStackTraceString(t)}")
            }
        })
    }
}
