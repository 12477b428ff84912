package hal.spel

import com.helpchoice.kotlin.koton.KotON

/**
 * A HAL document.
 */
class Resource(val koton: KotON<Any>)
