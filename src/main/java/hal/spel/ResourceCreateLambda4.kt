/*
 * Applying this to a Link runs an UPLOAD of the stored files, spreading the param pairs as varargs
 * alongside the headers.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers

class ResourceCreateLambda4(private val aspect: Aspect, private val headers: Headers, private val files: Files, private val params: Array<Pair<String, Any>>): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.UPLOAD(*params, headers = headers, files = files )
	}

}
