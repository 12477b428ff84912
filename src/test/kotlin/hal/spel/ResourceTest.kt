/*
 * Tests Resource on the /orders document of a local HAL service. Its self link points back at the
 * same URL, so every call through "self" reaches the echoing endpoint. Each test checks the method
 * and body fields the service returns, or the text of toString.
 */
package hal.spel

import com.helpchoice.kotlin.koton.KotON
import hal.service.HalService
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ResourceTest {
    private val service = HalService()
    /**
     * The document is fetched once per test instance, and it holds the self link that every
     * operation below follows.
     */
    private val resource = Link("${service.url}/orders").GET().resource
    private val source = { "streamed".byteInputStream() }
    private val length = { 8L }

    @AfterTest
    fun stop() = service.close()

    /**
     * Reads several top-level keys of the answer's document, in the order given.
     */
    private fun Answer.fields(vararg keys: String) = keys.map { resource.koton(it) }

    @Test
    fun createPostsEachKindOfBody() {
        assertEquals(listOf(201, "POST", "book"), resource.create("self", body = KotON<Any>(mapOf("item" to "book"))).let {
            listOf(it.status) + it.fields("method", "item")
        })
        assertEquals("pen", resource.create("self", body = """{"item": "pen"}""").fields("item").single())
        // A streamed body is not JSON, so the service returns it under text.
        assertEquals("streamed", resource.create("self", source = source, length = length).fields("text").single())
        val file = File.createTempFile("invoice", ".txt").apply { writeText("paper"); deleteOnExit() }
        val text = resource.create("self", files = mapOf(file to "invoice")).fields("text").single() as String
        assertContains(text, "name=\"invoice\"")
        assertContains(text, "paper")
    }

    @Test
    fun replaceAndUpdateSendTheirBodies() {
        assertEquals(listOf("PUT", "text"), resource.replace("self", body = "text").fields("method", "text"))
        assertEquals(listOf("PUT", "streamed"), resource.replace("self", source = source, length = length).fields("method", "text"))
        // The JSON count stays a number, 2, after the round trip.
        assertEquals(listOf("PATCH", 2), resource.update("self", body = KotON<Any>(mapOf("count" to 2))).fields("method", "count"))
    }

    @Test
    fun removeDeletesThroughTheRelation() {
        assertEquals("DELETE", resource.remove("self").fields("method").single())
        // archive is absent from _links, so the call fails while building the Link.
        val error = assertFailsWith<Exception> { resource.remove("archive") }
        assertEquals("The \"href\" field is required for Link.", error.message)
    }

    @Test
    fun fetchWritesTheAnswerToTheFile() {
        val file = File.createTempFile("order", ".json").apply { deleteOnExit() }
        resource.fetch("self", folder = file)
        assertEquals("GET", KotON.parse(file.readText())("method"))
    }

    @Test
    fun toStringListsEmbeddedThenAttributes() {
        val document = Resource(KotON.parse("""{"_links": {}, "_embedded": {"items": [1, 2], "owner": {}}, "id": 7, "status": "new"}"""))
        // Embedded entries show their values first, [2] and empty, then attributes are padded to 6
        // characters, the length of status.
        assertEquals("items [2]\nowner \nid     7\nstatus \"new\"", document.toString())
    }

    @Test
    fun aspectWrapsTheCall() {
        val seen = mutableListOf<Any?>()
        // The aspect records the rel before the call and the status after it, which proves it
        // wraps the single request.
        val answer = resource.remove("self", aspect = { link, call -> seen += link.rel; call(link).also { seen += it.status } })
        assertEquals(listOf<Any?>("self", 200), seen)
        assertEquals("DELETE", answer.fields("method").single())
    }
}
