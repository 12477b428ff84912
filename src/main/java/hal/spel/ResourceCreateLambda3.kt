/*
 * Applying this to a Link POSTs from a Body source; the length supplier is passed on, not called
 * here.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers

class ResourceCreateLambda3(private val aspect: Aspect, private val params: Parameters, private val headers: Headers, private val source: Body, private val length: () -> Long): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.POST(params, headers, source, length)
	}

}
