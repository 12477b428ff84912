/*
 * Lets formatters chain, so that each one builds on the aspect of the formatter it follows.
 */
package hal.spel.aspect

import hal.spel.Answer
import hal.spel.Link

abstract class AspectFormatter(private val followed: AspectFormatter? = null) {

    open fun makeAspect(aspect: ((Link, (Link) -> Answer) -> Answer)? = null): (Link, (Link) -> Answer) -> Answer {
        // If neither a follower nor an aspect exists, a default aspect is made.
        return makeDefaultAspectIfNull(followed?.makeAspect(aspect) ?: aspect)
    }
}
