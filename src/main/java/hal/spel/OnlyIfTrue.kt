package hal.spel

import com.github.kittinunf.fuel.core.Headers

/**
 * The header that [make] gives, kept only when [condition] holds.
 */
class OnlyIfTrue(condition: Boolean, make: () -> Pair<String, Any>) {
    val header = if (condition) make() else null
}

/**
 * A copy of these headers with the header of [item], if it holds one.
 */
operator fun Headers.plus(item: OnlyIfTrue): Headers =
        Headers.from(this).apply { item.header?.let { append(it.first, it.second) } }
