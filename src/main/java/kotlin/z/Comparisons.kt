package kotlin.z

internal open class Comparisons : ComparisonsBase() {
    companion object {

        /**
         * Returns the greater of two values.
         */
        @JvmStatic
        public fun <T : Comparable<T>> maxOf(a: T, b: T): T {
            // On a tie the first argument is returned, so for equal values the result is a.
            return if (a >= b) a else b
        }
    }
}
