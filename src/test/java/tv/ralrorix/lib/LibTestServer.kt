package tv.ralrorix.lib

import android.os.Looper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import rx.Observable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A local HTTP server answering every request with (status, body) from [answer]; it keeps what it received. */
class LibTestServer(private val answer: (HttpExchange) -> Pair<Int, String>) : AutoCloseable {
    val requests = CopyOnWriteArrayList<HttpExchange>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add(ex)
            val (status, body) = answer(ex)
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
}

/** Subscribes and runs the main looper until the observable ends; the value or the error. */
fun <T> Observable<T>.await(): Result<T> {
    var result: Result<T>? = null
    subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
    val end = System.currentTimeMillis() + 10_000
    while (result == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return result ?: error("no answer")
}
