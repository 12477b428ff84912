/*
 * Applying this to a Link sends a PUT streamed from a Body source, with the spread param pairs and
 * headers; the length supplier is handed on uncalled.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers

class ResourceReplaceLambda2(private val aspect: Aspect, private val headers: Headers, private val source: Body, private val length: () -> Long, private val params: Array<Pair<String, Any>>): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.PUT(*params, headers = headers, source = source, length = length)
	}

}
