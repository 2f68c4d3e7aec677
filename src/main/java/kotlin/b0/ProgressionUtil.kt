package kotlin.b0

/**
 * Calculates the final element of a bounded arithmetic progression.
 *
 * @param start first element of the progression
 * @param end ending bound for the progression
 * @param step increment, or difference of successive elements in the progression
 * @return the final element of the progression
 */
public fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // Example: start 0, end 10, step 3 gives 10 - 1 = 9.
    step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
    // Example: start 10, end 0, step -3 gives 0 + 1 = 1.
    step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
    else -> throw IllegalArgumentException("Step is zero.")
}

private fun differenceModulo(a: Int, b: Int, modulus: Int): Int {
    // Subtracting residues rather than a - b avoids Int overflow.
    return mod(mod(a, modulus) - mod(b, modulus), modulus)
}

private fun mod(a: Int, b: Int): Int {
    // Kotlin % keeps the dividend's sign: mod(-1, 3) gives -1, corrected to 2.
    val mod = a % b
    return if (mod >= 0) mod else mod + b
}
