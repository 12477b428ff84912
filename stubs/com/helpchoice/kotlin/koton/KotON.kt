// Stand-in for the KotON library (JSON values for Kotlin), which no registry here serves:
// only what hal.spel calls, with Jackson doing the JSON work.
package com.helpchoice.kotlin.koton

import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Wraps a plain value: maps for JSON objects, lists for arrays, and strings, numbers, booleans or null.
 */
class KotON<T>(private val value: T?) {

    /**
     * The value under the keys, one object level each; absent keys give a KotON of null.
     */
    operator fun get(vararg keys: String): KotON<Any> =
            KotON(keys.fold(value as Any?) { node, key -> (node as? Map<*, *>)?.get(key) })

    operator fun invoke(): T? = value

    operator fun invoke(key: String): Any? = get(key)()

    fun toJson(): String = mapper.writeValueAsString(value)

    companion object {
        private val mapper = ObjectMapper()

        fun parse(json: String): KotON<Any> = KotON(mapper.readValue(json, Any::class.java))
    }
}
