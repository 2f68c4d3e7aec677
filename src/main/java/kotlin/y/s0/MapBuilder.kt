package kotlin.y.s0

/**
 * Map builder over an insertion-ordered map; values is the live view MapBuilderValues.
 */
class MapBuilder<K, V> private constructor(private val map: LinkedHashMap<K, V>) : MutableMap<K, V> by map {
    constructor() : this(LinkedHashMap())

    override val values: MutableCollection<V> get() = MapBuilderValues(this)

    /**
     * Checks that the map may still be changed. Nothing freezes this builder, so it always may.
     */
    fun checkIsMutable() {}

    fun valuesIterator(): MutableIterator<V> = map.values.iterator()

    /**
     * Removes the first entry holding the value; false when there is none.
     */
    fun removeValue(element: V): Boolean {
        checkIsMutable()
        val iterator = map.values.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == element) {
                iterator.remove()
                return true
            }
        }
        return false
    }
}
