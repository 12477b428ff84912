/*
 * Applying this to a Link runs a DOWNLOAD with the spread param pairs and headers, giving the
 * folder as the file target.
 */
package hal.spel

import com.github.kittinunf.fuel.core.Headers
import java.io.File

class ResourceFetchLambda1(private val aspect: Aspect, private val headers: Headers, private val folder: File, private val params: Array<Pair<String, Any>>): (Link) -> Answer {
	override fun invoke(link: Link): Answer {
		return link.DOWNLOAD(*params, headers = headers, file = folder)
	}

}
