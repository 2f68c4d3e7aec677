package kotlin.z

/**
 * Base of the comparisons facade Comparisons; it holds nothing itself.
 */
open class ComparisonsBase
