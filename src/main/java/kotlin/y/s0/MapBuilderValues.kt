package kotlin.y.s0

/**
 * Values view over a c_2 map; every operation reads or writes the backing map, so changes through
 * this view change the map.
 */
class f_2<V>(backing: c_2<*, V>) : kotlin.y.c_2<V>(), MutableCollection<V> {
    private val a: c_2<*, V> = backing

    override fun a(): Int = a.size

    /**
     * Adding a bare value has no key to store it under, so add and addAll always throw.
     */
    override fun add(element: V): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()

    override fun clear() = a.clear()

    override fun contains(element: V): Boolean = a.containsValue(element)

    override fun isEmpty(): Boolean = a.isEmpty()

    override fun iterator(): MutableIterator<V> = a.N()

    override fun remove(element: V): Boolean {
        return a.M(element)
    }

    override fun removeAll(elements: Collection<V>): Boolean {
        // Calls a.m() before delegating to the inherited bulk removal, which removes through the
        // iterator.
        a.m()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        a.m()
        return super.retainAll(elements)
    }
}
