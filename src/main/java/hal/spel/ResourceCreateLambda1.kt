/*
 * Applying this to a Link POSTs the stored params and headers with the KotON body, serialized to
 * JSON on each call.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers
import com.helpchoice.kotlin.koton.KotON

class ResourceCreateLambda1(private val aspect: Aspect, private val params: Parameters, private val headers: Headers, private val body: KotON<Any>): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.POST(params, headers, body.toJson())
	}

}
