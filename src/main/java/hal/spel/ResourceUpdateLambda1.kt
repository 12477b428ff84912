/*
 * Applying this to a Link sends a PATCH whose KotON body is serialized to JSON on each call, with
 * params converted through toList into spread varargs.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers
import com.helpchoice.kotlin.koton.KotON

class ResourceUpdateLambda1(private val aspect: Aspect, private val headers: Headers, private val body: KotON<Any>, private val params: Parameters): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.PATCH(*params.toList().toTypedArray(), headers = headers, body = body.toJson())
	}

}
