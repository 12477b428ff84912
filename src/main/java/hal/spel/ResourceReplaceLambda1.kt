/*
 * Applying this to a Link sends a PUT with the spread param pairs, the headers and the string
 * body.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers

class ResourceReplaceLambda1(private val aspect: Aspect, private val headers: Headers, private val body: String, private val params: Array<Pair<String, Any>>): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.PUT(*params, headers = headers, body = body)
	}

}
