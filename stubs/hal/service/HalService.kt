// Stand-in for a HAL web service, which no registry serves, for the tests and the example:
// it answers every request with a HAL document built from that request. The method is the one an
// X-HTTP-Method-Override header names, as Fuel sends PATCH, else the request's own.
package hal.service

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class HalService : AutoCloseable {
    private val mapper = ObjectMapper()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    /**
     * The JSON object of the body (other bodies, whole, as "text"), with the method, the Accept header,
     * the query and its own URL as the self link; 201 for POST, else 200.
     */
    private fun answer(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val document = (runCatching { mapper.readValue(text, Map::class.java) }.getOrNull()?.toMutableMap()
                ?: if (text.isEmpty()) mutableMapOf() else mutableMapOf<Any?, Any?>("text" to text))
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod
        document["method"] = method
        document["accept"] = exchange.requestHeaders.getFirst("Accept")
        exchange.requestURI.rawQuery?.let { document["query"] = it }
        val links = (document["_links"] as? Map<*, *>).orEmpty().toMutableMap()
        links["self"] = mapOf("href" to url + exchange.requestURI)
        document["_links"] = links
        val bytes = mapper.writeValueAsBytes(document)
        exchange.responseHeaders.add("Content-Type", "application/hal+json")
        exchange.sendResponseHeaders(if (method == "POST") 201 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
