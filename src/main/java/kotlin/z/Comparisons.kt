package kotlin.z

internal open class c_2 : b_2() {
    companion object {

        /**
         * Returns the greater of two values.
         */
        @JvmStatic
        public fun <T : Comparable<T>> b(a: T, b: T): T {
            // On a tie the first argument is returned, so for equal values the result is a.
            return if (a >= b) a else b
        }
    }
}
