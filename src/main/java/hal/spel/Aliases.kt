package hal.spel

import java.io.File
import java.io.InputStream

/**
 * Wraps the call of a link, as the makeAspect of an AspectFormatter gives it.
 */
typealias Aspect = (Link, (Link) -> Answer) -> Answer

typealias Parameters = Map<String, Any>

typealias Body = () -> InputStream

/**
 * Each file with its form part name.
 */
typealias Files = Map<File, String>
