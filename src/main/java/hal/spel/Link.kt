/*
 * Models a HAL-style hypermedia link that can be built from parsed JSON, expanded into a URL and
 * followed with HTTP verbs. Every verb method runs through the private communicate. It expands the
 * URL with url and lets the caller's lambda build a Fuel request. It then turns off redirects,
 * adds headers and wraps the request, response and string result in an Answer. The parameters map
 * is mutable state on the instance: a value set with conveys stays in every later url call and
 * request made through that link.
 */
package hal.spel

import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpDelete
import com.github.kittinunf.fuel.httpDownload
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPatch
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.httpPut
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.result.Result
import com.helpchoice.kotlin.koton.KotON
import io.micronaut.http.uri.UriTemplate
import java.io.File
import java.io.InputStream
import java.util.Locale

data class Link(val href: String,
                val templated: Boolean? = null,
                val type: String? = null,
                val deprecation: String? = null,
                val name: String? = null,
                val profile: String? = null,
                val title: String? = null,
                val hreflang: Locale? = null,
                val rel: String? = null) {

    /**
     * This is declared in the class body, so it is left out of the data class equals, hashCode and
     * copy, and a copy starts with an empty map.
     */
    private var parameters = mutableMapOf<String, Any?>()

    /**
     * A missing href throws; hreflang is read as a language tag; other fields are cast as-is and
     * throw ClassCastException if the JSON value has another type.
     */
    constructor(kotON: KotON<Any>, rel: String? = null) : this(
            (kotON["href"]() as String?) ?: throw Exception("The \"href\" field is required for Link."),
            kotON("templated") as Boolean?,
            kotON("type") as String?,
            kotON("deprecation") as String?,
            kotON("name") as String?,
            kotON("profile") as String?,
            kotON("title") as String?,
            (kotON("hreflang") as String?)?.let { Locale.forLanguageTag(it) },
            rel)

    /**
     * rel is not included, and null fields stay in the map as null entries.
     */
    fun toMap(): Map<String, Any?> = mapOf("href" to href,
            "templated" to templated,
            "type" to type,
            "deprecation" to deprecation,
            "name" to name,
            "profile" to profile,
            "title" to title,
            "hreflang" to hreflang)

    /**
     * Vararg pairs cannot carry null values, but the map overload below can.
     */
    fun url(vararg params: Pair<String, Any>): String {
        return url(params.toMap())
    }

    /**
     * For example, with href "/orders{?page}", templated true, page conveyed as 1 and page given
     * as 2, the expansion uses page 2.
     */
    fun url(params: Map<String, Any?>?): String {
        // Parameters are used only when templated is true; otherwise href is returned unchanged.
        // Conveyed parameters are used too; the given ones win on the same name.
        return (if (templated == true) UriTemplate(href).expand(parameters + params.orEmpty()) else href) ?: ""
    }

    /**
     * This is an extension declared inside Link, so it can only be called with a Link in scope,
     * such as inside with(link). Setting the same name again replaces the earlier value.
     */
    infix fun String.conveys(value: Any?) {
        parameters.put(this, value)
    }

    /**
     * The new Link's href is the deprecation text and all its other fields are null, so it is not
     * templated. Its url returns that text as it is.
     */
    fun deprecation(): Link? {
        return deprecation?.let {
            Link(deprecation)
        }
    }

    fun GET(vararg params: Pair<String, Any>, headers: Headers? = null): Answer {
        return GET(params.toMap(), headers)
    }

    /**
     * If params is null, only the conveyed parameters are used for expansion.
     */
    fun GET(params: Map<String, Any?>?, headers: Headers?): Answer {
        return Answer(communicate(params, headers) { it.httpGet() })
    }

    fun POST(vararg params: Pair<String, Any>, headers: Headers? = null, body: String): Answer {
        return POST(params.toMap(), headers, body)
    }

    fun POST(vararg params: Pair<String, Any>, headers: Headers? = null, source: () -> InputStream, length: () -> Long): Answer {
        return POST(params.toMap(), headers, source, length)
    }

    fun POST(params: Map<String, Any?>, headers: Headers? = null, body: String): Answer {
        return Answer(communicate(params, headers) { it.httpPost().body(body) })
    }

    fun POST(params: Map<String, Any?>, headers: Headers? = null, source: () -> InputStream, length: () -> Long): Answer {
        return Answer(communicate(params, headers) { it.httpPost().body(source, length) })
    }

    /**
     * PUT, PATCH, UPLOAD, DOWNLOAD and DELETE call the vararg communicate directly, skipping a map
     * overload of their own.
     */
    fun PUT(vararg params: Pair<String, Any>, headers: Headers? = null, body: String): Answer {
        return Answer(communicate(*params, headers = headers) { it.httpPut().body(body) })
    }

    fun PUT(vararg params: Pair<String, Any>, headers: Headers? = null, source: () -> InputStream, length: () -> Long): Answer {
        return Answer(communicate(*params, headers = headers) { it.httpPut().body(source, length) })
    }

    fun PATCH(vararg params: Pair<String, Any>, headers: Headers? = null, body: String): Answer {
        return Answer(communicate(*params, headers = headers) { it.httpPatch().body(body) })
    }

    fun PATCH(vararg params: Pair<String, Any>, headers: Headers? = null, source: () -> InputStream, length: () -> Long): Answer {
        return Answer(communicate(*params, headers = headers) { it.httpPatch().body(source, length) })
    }

    fun UPLOAD(vararg params: Pair<String, Any>, headers: Headers? = null, files: Map<File, String>): Answer {
        return Answer(communicate(*params, headers = headers) {
            // Each map entry becomes one upload part, made from that file and the string paired
            // with it.
            it.httpUpload().add(*files.map { FileDataPart(it.key, it.value) }.toTypedArray())
        })
    }

    fun DOWNLOAD(vararg params: Pair<String, Any>, headers: Headers? = null, file: File): Answer {
        // The destination lambda ignores its arguments, so the body is always written to the given
        // file.
        return Answer(communicate(*params, headers = headers) { it.httpDownload().fileDestination { _, _ -> file } })
    }

    fun DELETE(vararg params: Pair<String, Any>, headers: Headers? = null): Answer {
        return Answer(communicate(*params, headers = headers) { it.httpDelete() })
    }

    private inline fun communicate(vararg params: Pair<String, Any>, headers: Headers? = null, request: (String) -> Request): Triple<Request, Response, Result<String, FuelError>> {
        return communicate(params.toMap(), headers, request)
    }

    // Sends the request built for the expanded URL with redirects disabled; the link type becomes
    // the Accept header unless the given headers already carry one.
    private inline fun communicate(params: Map<String, Any?>?, headers: Headers? = null, request: (String) -> Request): Triple<Request, Response, Result<String, FuelError>> {
        try {
            // With type "application/hal+json" and null headers, a new Headers gets Accept set to
            // that type. OnlyIfTrue is passed false when Accept is already present. If type is
            // null, the headers pass through unchanged.
            val updatedHeaders = type?.let {
                (headers ?: Headers()).run { this + OnlyIfTrue(!containsKey("Accept")) { "Accept" to type } }
            } ?: headers

            return request(url(params)).also {
                // With redirects off, 3xx responses reach Answer as they are and are not followed.
                it.executionOptions.allowRedirects = false
                updatedHeaders?.apply { it.headers.putAll(this) }
            }.responseString()
        } catch (ex: Throwable) {
            // The message is printed and the same exception is rethrown, so callers still see the
            // failure.
            println(ex.localizedMessage)
            throw ex
        }
    }

}
