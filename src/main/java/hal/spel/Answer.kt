package hal.spel

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.helpchoice.kotlin.koton.KotON

/**
 * What a Link call gives; a 4xx or 5xx answer still carries its body, which Fuel holds in the error.
 */
class Answer(triple: Triple<Request, Response, Result<String, FuelError>>) {
    val request = triple.first
    val response = triple.second
    val status get() = response.statusCode
    val body: String = triple.third.fold({ it }, { String(it.response.data) })

    /**
     * The HAL document of the body, read when first asked for.
     */
    val resource by lazy { Resource(KotON.parse(body)) }
}
