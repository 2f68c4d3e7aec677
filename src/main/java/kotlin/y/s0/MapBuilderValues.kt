package kotlin.y.s0

/**
 * Values view over a MapBuilder map; every operation reads or writes the backing map, so changes
 * through this view change the map.
 */
class MapBuilderValues<V>(backing: MapBuilder<*, V>) : AbstractMutableCollection<V>(), MutableCollection<V> {
    private val backing: MapBuilder<*, V> = backing

    /**
     * One value per entry, so equal values stored under different keys are counted separately.
     */
    override val size: Int get() = backing.size

    /**
     * Adding a bare value has no key to store it under, so add and addAll always throw.
     */
    override fun add(element: V): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()

    override fun clear() = backing.clear()

    override fun contains(element: V): Boolean = backing.containsValue(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    /**
     * The iterator comes from the backing map, so removing through it changes the map.
     */
    override fun iterator(): MutableIterator<V> = backing.valuesIterator()

    override fun remove(element: V): Boolean {
        return backing.removeValue(element)
    }

    override fun removeAll(elements: Collection<V>): Boolean {
        // Calls backing.checkIsMutable() before delegating to the inherited bulk removal, which
        // removes through the iterator.
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    /**
     * This uses the same guard as removeAll and runs it first, so the check happens even when no
     * element ends up removed.
     */
    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
