package kotlin.z

/**
 * Base of the comparisons facade c_2; it holds nothing itself.
 */
open class b_2
