/*
 * Applying this to a Link sends a DELETE with the headers, converting params through toList into
 * an array so they spread as varargs.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers

class ResourceRemoveLambda1(private val aspect: Aspect, private val headers: Headers, private val params: Parameters): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.DELETE(*params.toList().toTypedArray(), headers = headers)
	}

}
