/*
 * Applying this to a Link POSTs the stored params and headers with the string body as given.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers

class ResourceCreateLambda2(private val aspect: Aspect, private val params: Parameters, private val headers: Headers, private val body: String): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.POST(params, headers, body)
	}

}
