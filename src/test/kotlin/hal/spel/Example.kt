/*
 * Runs one session against a local HAL service. It reads the first page of orders, creates an
 * order through a reporting aspect that prints every part, updates that order, and fetches it into
 * a temporary file. Every answer passes through checked, so a failing status stops the run.
 */
package hal.spel

import com.helpchoice.kotlin.koton.KotON
import hal.service.HalService
import hal.spel.aspect.ADocTagFormatter
import hal.spel.aspect.ReportPart
import java.io.File
import java.io.PrintWriter

/**
 * Reads, creates, updates and fetches orders on the HAL service stand-in, printing what comes back.
 */
fun main() {
    // use closes the service when the block ends, even if a check throws.
    HalService().use { service ->
        val orders = Link("${service.url}/orders{?page}", templated = true, type = "application/hal+json")
        val resource = orders.GET("page" to 1).checked().resource
        println(resource)

        // ReportPart.values() chooses every part, so the create call prints its link, request,
        // status, headers and body.
        val report = ADocTagFormatter(PrintWriter(System.out, true), ReportPart.values()).makeAspect()
        val created = resource.create("self", body = KotON<Any>(mapOf("item" to "book", "count" to 1)), aspect = report)
        val order = created.checked().resource
        // No aspect is given here, so the default one sends the call unreported.
        println(order.update("self", body = KotON<Any>(mapOf("count" to 2))).checked().resource)

        val file = File.createTempFile("order", ".json").apply { deleteOnExit() }
        order.fetch("self", folder = file).checked()
        println(file.readText())
    }
}

/**
 * check throws IllegalStateException with the status and body for any status outside 200..299.
 */
private fun Answer.checked(): Answer = apply { check(status in 200..299) { "$status: $body" } }
