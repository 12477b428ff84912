package hal.spel.aspect

import hal.spel.Answer
import hal.spel.Aspect
import hal.spel.Link

/**
 * The parts of one exchange that a reporter can print.
 */
enum class ReportPart { LINK, REQUEST, STATUS, HEADERS, BODY }

fun makeDefaultAspectIfNull(aspect: Aspect?): Aspect = aspect ?: { link, call -> call(link) }

/**
 * Prints the lines as the AsciiDoc tagged region of the part, so that a document can include it by its tag.
 */
private fun printTagged(part: ReportPart, lines: List<String>, print: (String) -> Unit) {
    val tag = part.name.lowercase()
    print("// tag::$tag[]")
    lines.forEach(print)
    print("// end::$tag[]")
}

val preADocTagFormatter: Map<ReportPart, (Link, (String) -> Unit) -> Link?> = mapOf(
        ReportPart.LINK to { link, print -> printTagged(ReportPart.LINK, listOf("${link.rel} ${link.href}"), print); link })

val postADocTagFormatter: Map<ReportPart, (Answer, (String) -> Unit) -> Unit> = mapOf(
        ReportPart.REQUEST to { answer, print ->
            printTagged(ReportPart.REQUEST, listOf("${answer.request.method} ${answer.request.url}"), print)
        },
        ReportPart.STATUS to { answer, print ->
            printTagged(ReportPart.STATUS, listOf("${answer.status} ${answer.response.responseMessage}"), print)
        },
        ReportPart.HEADERS to { answer, print ->
            printTagged(ReportPart.HEADERS, answer.response.headers.map { "${it.key}: ${it.value.joinToString()}" }, print)
        },
        ReportPart.BODY to { answer, print -> printTagged(ReportPart.BODY, listOf(answer.body), print) })

/**
 * Runs the link side of the chosen parts, the call through [aspect], then the answer side, in the order of the parts.
 */
fun makeReporterAspect(formatters: Map<ReportPart, Pair<(Link) -> Link, (Answer) -> Unit>>, vararg parts: ReportPart,
                       aspect: Aspect): Aspect = { link, call ->
    parts.forEach { formatters[it]?.first?.invoke(link) }
    aspect(link, call).also { answer -> parts.forEach { formatters[it]?.second?.invoke(answer) } }
}
