package kotlin.y.s0

/**
 * Map builder over an insertion-ordered map; values is the live view f_2.
 */
class c_2<K, V> private constructor(private val map: LinkedHashMap<K, V>) : MutableMap<K, V> by map {
    constructor() : this(LinkedHashMap())

    override val values: MutableCollection<V> get() = f_2(this)

    /**
     * Checks that the map may still be changed. Nothing freezes this builder, so it always may.
     */
    fun m() {}

    fun N(): MutableIterator<V> = map.values.iterator()

    /**
     * Removes the first entry holding the value; false when there is none.
     */
    fun M(element: V): Boolean {
        m()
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
