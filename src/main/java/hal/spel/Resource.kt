/*
 * Wraps a parsed HAL document and turns each of its relations into a call. Every operation looks
 * up the link object under _links by its rel, builds a call object from its own arguments and the
 * aspect, and hands both to the aspect, which decides how the call runs on that link. Unless a
 * caller passes one, the aspect is the default, which calls straight through. toString reads the
 * same document to list embedded relations and plain attributes.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers
import com.helpchoice.kotlin.koton.KotON
import hal.spel.aspect.makeDefaultAspectIfNull
import java.io.File
import java.io.InputStream

/**
 * A HAL document; each operation hands the call of one of its links to an aspect.
 */
class Resource(val koton: KotON<Any>) {

    /**
     * Reads the object at _links, then rel. An absent rel gives a KotON of null, and the tests
     * show that building the Link from it then fails for want of an href, before any request is
     * sent.
     */
    fun link(rel: String): Link = Link(koton["_links", rel], rel)

    /**
     * makeDefaultAspectIfNull(null) gives the aspect that only runs call(link). The same aspect is
     * also handed to the call object it wraps.
     */
    fun create(rel: String, params: Parameters = emptyMap(), headers: Headers = Headers(), body: KotON<Any>,
               aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceCreateLambda1(aspect, params, headers, body))

    fun create(rel: String, params: Parameters = emptyMap(), headers: Headers = Headers(), body: String,
               aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceCreateLambda2(aspect, params, headers, body))

    fun create(rel: String, params: Parameters = emptyMap(), headers: Headers = Headers(), source: () -> InputStream,
               length: () -> Long, aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceCreateLambda3(aspect, params, headers, source, length))

    /**
     * arrayOf(*params) copies the vararg pairs into a fresh array for the call object.
     */
    fun create(rel: String, vararg params: Pair<String, Any>, headers: Headers = Headers(), files: Files,
               aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceCreateLambda4(aspect, headers, files, arrayOf(*params)))

    fun fetch(rel: String, vararg params: Pair<String, Any>, headers: Headers = Headers(), folder: File,
              aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceFetchLambda1(aspect, headers, folder, arrayOf(*params)))

    fun remove(rel: String, params: Parameters = emptyMap(), headers: Headers = Headers(),
               aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceRemoveLambda1(aspect, headers, params))

    fun replace(rel: String, vararg params: Pair<String, Any>, headers: Headers = Headers(), body: String,
                aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceReplaceLambda1(aspect, headers, body, arrayOf(*params)))

    fun replace(rel: String, vararg params: Pair<String, Any>, headers: Headers = Headers(), source: () -> InputStream,
                length: () -> Long, aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceReplaceLambda2(aspect, headers, source, length, arrayOf(*params)))

    fun update(rel: String, params: Parameters = emptyMap(), headers: Headers = Headers(), body: KotON<Any>,
               aspect: Aspect = makeDefaultAspectIfNull(null)): Answer =
            aspect(link(rel), ResourceUpdateLambda1(aspect, headers, body, params))

    /**
     * A line for each embedded relation, then one for each attribute, each group aligned.
     */
    override fun toString(): String {
        // An absent _embedded, or one that is not a JSON object, fails the map cast, so the list
        // is empty.
        val embedded = (koton["_embedded"]() as? Map<*, *>)?.keys?.map { it.toString() }.orEmpty()
        // Keys starting with an underscore, such as _links and _embedded, are left out of the
        // attribute list.
        val attributes = (koton() as? Map<*, *>)?.keys?.map { it.toString() }.orEmpty().filterNot { it.startsWith("_") }
        // Each group pads to its own longest name, and maxOfOrNull on an empty list gives null, so
        // the width is 0. For the attributes id and status, attCount is 6, and the test expects
        // the line "id     7".
        val resCount = embedded.maxOfOrNull { it.length } ?: 0
        val attCount = attributes.maxOfOrNull { it.length } ?: 0
        return (embedded.map { ResourceToStringLambda1(it, this, resCount)() } +
                attributes.map { ResourceToStringLambda2(it, this, attCount)() }).joinToString("\n")
    }
}
