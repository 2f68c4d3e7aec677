package kotlin.y

/**
 * Mutable collection whose size comes from a(); the bulk operations remove through the iterator.
 */
abstract class c_2<E> : AbstractMutableCollection<E>() {
    abstract fun a(): Int

    override val size: Int get() = a()
}
