/*
 * Tests Link against a local HAL service that echoes each request back as a HAL document. Each
 * test reads the echoed fields, such as method, accept and text, to see what Fuel actually sent.
 * The one exception is the error test, which builds a failed Fuel result by hand.
 */
package hal.spel

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.HttpException
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.helpchoice.kotlin.koton.KotON
import hal.service.HalService
import java.io.File
import java.net.URL
import java.util.Locale
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class LinkTest {
    private val service = HalService()
    private val orders = Link("${service.url}/orders")

    /**
     * Stops the server after each test so its port is released.
     */
    @AfterTest
    fun stop() = service.close()

    /**
     * Reads one top-level key of the answer's HAL document, such as the echoed method.
     */
    private fun Answer.field(key: String) = resource.koton(key)

    @Test
    fun urlExpandsTemplatedHrefOnly() {
        val link = Link("/orders/{id}{?page}", templated = true)
        assertEquals("/orders/7?page=2", link.url("id" to 7, "page" to 2))
        assertEquals("/orders/7", link.url(mapOf("id" to 7)))
        // Conveyed values act as defaults. In the next line, the explicit id 9 wins over the
        // conveyed 8, while the conveyed page 1 fills in the query.
        link.run { "id" conveys 8; "page" conveys 1 }
        assertEquals("/orders/9?page=1", link.url("id" to 9))
        // Without templated = true, the href comes back unexpanded.
        assertEquals("/orders/{id}", Link("/orders/{id}").url("id" to 7))
    }

    @Test
    fun linkIsReadFromHalLinkObject() {
        // hreflang "en-GB" must come out as Locale.UK, and deprecation() gives a Link to "/old". A
        // link object without an href fails with the message checked below.
        val link = Link(KotON.parse("""{"href": "/a{?x}", "templated": true, "title": "A", "deprecation": "/old", "hreflang": "en-GB"}"""), "item")
        assertEquals(Link("/a{?x}", templated = true, title = "A", deprecation = "/old", hreflang = Locale.UK, rel = "item"), link)
        assertEquals(Link("/old"), link.deprecation())
        assertNull(Link("/a").deprecation())
        val error = assertFailsWith<Exception> { Link(KotON.parse("""{"title": "A"}""")) }
        assertEquals("The \"href\" field is required for Link.", error.message)
    }

    @Test
    fun getSendsTypeAsAcceptUnlessHeadersHoldOne() {
        val link = Link("${service.url}/orders", type = "application/hal+json")
        val headers = Headers().set("X-Trace", "1")
        val answer = link.GET(headers = headers)
        assertEquals(200, answer.status)
        assertEquals("application/hal+json", answer.field("accept"))
        assertEquals(setOf("X-Trace"), headers.keys)
        assertEquals("text/plain", link.GET(headers = Headers().set("Accept", "text/plain")).field("accept"))
    }

    @Test
    fun bodiesReachTheService() {
        // 8 is the byte length of "streamed".
        val source = { "streamed".byteInputStream() }
        val length = { 8L }
        val post = orders.POST(body = """{"item": "book"}""")
        // A JSON body comes back merged into the document, and POST alone is answered with 201.
        assertEquals(listOf(201, "POST", "book"), listOf(post.status, post.field("method"), post.field("item")))
        val answers = listOf(orders.POST(source = source, length = length), orders.PUT(body = "text"),
                orders.PUT(source = source, length = length), orders.PATCH(body = "text"),
                orders.PATCH(source = source, length = length))
        // Non-JSON bodies come back whole under text. PATCH is read from the override header the
        // service checks.
        assertEquals(listOf("POST" to "streamed", "PUT" to "text", "PUT" to "streamed", "PATCH" to "text", "PATCH" to "streamed"),
                answers.map { it.field("method") to it.field("text") })
    }

    @Test
    fun uploadSendsEachFileUnderItsPartName() {
        val file = File.createTempFile("invoice", ".txt").apply { writeText("paper"); deleteOnExit() }
        // A multipart body is not JSON, so it returns as text holding the part name and the file
        // content.
        val text = orders.UPLOAD(files = mapOf(file to "invoice")).field("text") as String
        assertContains(text, "name=\"invoice\"")
        assertContains(text, "paper")
    }

    @Test
    fun downloadWritesTheBodyToTheFile() {
        val file = File.createTempFile("order", ".json").apply { deleteOnExit() }
        orders.DOWNLOAD(file = file)
        assertEquals("GET", KotON.parse(file.readText())("method"))
    }

    @Test
    fun deleteReachesTheService() {
        assertEquals("DELETE", orders.DELETE().field("method"))
    }

    @Test
    fun errorAnswerKeepsItsBody() {
        // A 404 response carrying a body, wrapped in a FuelError, checks that Answer takes its
        // body from the error's response data.
        val response = Response(URL(orders.href), 404, "Not Found", body = DefaultBody.from({ """{"error": "gone"}""".byteInputStream() }, null))
        val failure = Result.error(FuelError.wrap(HttpException(404, "Not Found"), response))
        assertEquals("gone", Answer(Triple(orders.href.httpGet(), response, failure)).resource.koton("error"))
    }
}
