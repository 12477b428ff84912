/*
 * Builds one listing line: the attribute name padded to attCount, a space, then that attribute's
 * value as JSON.
 */
package hal.spel

class ResourceToStringLambda2(private val item: String, private val resource: Resource, private val attCount: Int): () -> String {
	override fun invoke(): String {
		return item.padEnd(attCount)  + " " + resource.koton[item].toJson()
	}

}
