package stubs.update

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the app's update server, on this machine: serves /version.json
 * ({"latest_version": ..., "apk_url": ...}) and the apk file it names. Starting it points the
 * app's update setting, the system property braralio.update.host, at its version.json.
 */
class UpdateServer(latestVersion: String, apk: ByteArray) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val address = "http://127.0.0.1:${server.address.port}"

    /** Requests answered so far. */
    val hits = AtomicInteger()

    init {
        val json = """{"latest_version": "$latestVersion", "apk_url": "$address/braralio.apk"}"""
        server.createContext("/version.json") { send(it, "application/json", json.toByteArray()) }
        server.createContext("/braralio.apk") { send(it, "application/vnd.android.package-archive", apk) }
        server.start()
        System.setProperty(PROPERTY, "$address/version.json")
    }

    private fun send(exchange: HttpExchange, type: String, body: ByteArray) = exchange.run {
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(200, body.size.toLong())
        responseBody.use { it.write(body) }
        hits.incrementAndGet()
    }

    override fun close() {
        System.clearProperty(PROPERTY)
        server.stop(0)
    }

    companion object {
        const val PROPERTY = "braralio.update.host"
    }
}
