/*
 * Builds one listing line for an embedded item: its name padded to resCount, then its element
 * count when the embedded value is a collection.
 */
package hal.spel

class ResourceToStringLambda1(private val item: String, private val resource: Resource, private val resCount: Int): () -> String {
	override fun invoke(): String {
		val sub = resource.koton["_embedded", item]()
		// For example, "orders" with resCount 8 and three elements gives "orders   [3]"; a value
		// that is not a collection leaves only the trailing space.
		return item.padEnd(resCount) + " " + if (sub is Collection<*>) "[${sub.size}]" else ""
	}

}
