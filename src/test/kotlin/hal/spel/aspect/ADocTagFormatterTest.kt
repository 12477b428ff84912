/*
 * Tests the AsciiDoc tag reporting aspect against a local HAL service. Each part prints between
 * tag and end lines in the writer of its formatter. A followed formatter reports into its own
 * writer, and the call still runs once.
 */
package hal.spel.aspect

import hal.service.HalService
import hal.spel.Link
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertSame

class ADocTagFormatterTest {
    private val service = HalService()
    private val link = Link("${service.url}/orders", rel = "orders")
    /**
     * Each formatter in a chain gets its own writer, so the output of each can be checked apart.
     */
    private val first = StringWriter()
    private val second = StringWriter()

    @AfterTest
    fun stop() = service.close()

    @Test
    fun reportsTheChosenPartsInTags() {
        val parts = arrayOf(ReportPart.LINK, ReportPart.REQUEST, ReportPart.STATUS, ReportPart.BODY)
        val answer = ADocTagFormatter(PrintWriter(first), parts).makeAspect()(link) { it.GET() }
        val expected = listOf("// tag::link[]", "orders ${link.href}", "// end::link[]",
                "// tag::request[]", "GET ${link.href}", "// end::request[]",
                "// tag::status[]", "200 OK", "// end::status[]",
                "// tag::body[]", answer.body, "// end::body[]")
        // The output ends with a line break, so lines() gives a trailing empty entry that is
        // dropped.
        assertEquals(expected, first.toString().lines().dropLast(1))
        assertEquals("GET", answer.resource.koton("method"))
    }

    @Test
    fun followedFormatterReportsTooAndTheCallIsSentOnce() {
        var calls = 0
        val aspect = ADocTagFormatter(PrintWriter(first), arrayOf(ReportPart.HEADERS),
                ADocTagFormatter(PrintWriter(second), arrayOf(ReportPart.STATUS))).makeAspect()
        // calls counts how often the chain runs the request, which must be exactly once.
        aspect(link) { calls++; it.GET() }
        assertEquals(1, calls)
        // Header names may differ in case, hence IGNORE_CASE. Content-type must appear among the
        // headers, which lie between the tag lines.
        assertContains(first.toString(), Regex("^// tag::headers\\[]\n(.+\n)*Content-type: application/hal\\+json\n(.+\n)*// end::headers\\[]\n$", RegexOption.IGNORE_CASE))
        assertEquals("// tag::status[]\n200 OK\n// end::status[]\n", second.toString())
    }

    @Test
    fun chainWithoutPartsPassesTheCallThrough() {
        val answer = link.GET()
        // With no parts chosen, the same Answer instance passes through and neither writer gets
        // any text.
        assertSame(answer, ADocTagFormatter(PrintWriter(first), arrayOf(), ADocTagFormatter(PrintWriter(second), arrayOf())).makeAspect()(link) { answer })
        assertEquals("", first.toString() + second.toString())
    }
}
