/*
 * Prints text before and after each call for every report part, writing to the given PrintWriter.
 * The pre-call hook prints and passes the link through unchanged, and the post-call hook prints
 * the answer. makeAspect passes these hooks and the chosen parts to makeReporterAspect.
 */
package hal.spel.aspect

import hal.spel.Answer
import hal.spel.Link
import java.io.PrintWriter

/**
 * This is a implementation of [AspectFormatter] that prints structured text.
 */
class ADocTagFormatter(private val reporter: PrintWriter,
                       val parts: Array<ReportPart>,
                       followed: AspectFormatter? = null) : AspectFormatter(followed) {

    /**
     * Every ReportPart gets an entry here, even ones not listed in parts.
     */
    private val formatters: Map<ReportPart, Pair<(Link) -> Link, (Answer) -> Unit>> =
            mutableMapOf<ReportPart, Pair<(Link) -> Link, (Answer) -> Unit>>()
                    .apply {
                        ReportPart.values().forEach { part ->
                            this[part] =
                                    Pair({
                                        // A part missing from preADocTagFormatter prints nothing,
                                        // because the lookup yields null.
                                        preADocTagFormatter[part]?.invoke(it, reporter::println)
                                        it
                                    }, {
                                        postADocTagFormatter[part]?.invoke(it, reporter::println)
                                    })
                        }
                    }


    /**
     * The base aspect, including any followed formatter, is built first and passed in as the inner
     * aspect.
     */
    override fun makeAspect(aspect: ((Link, (Link) -> Answer) -> Answer)?): (Link, (Link) -> Answer) -> Answer {
        return makeReporterAspect(formatters, *parts,
                aspect = super.makeAspect(aspect))
    }
}
