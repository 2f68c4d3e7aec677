/*
 * Adds a suppressed exception to another through Throwable.addSuppressed, which is found by
 * reflection once when ReflectThrowable is first touched, so callers work on runtimes with or
 * without that method; subclasses may override addSuppressed.
 */
package kotlin.b0

import java.lang.reflect.Method

open class PlatformImplementations {

    private object ReflectThrowable {
        @JvmField
        val addSuppressed: Method?

        init {
            // Looked up reflectively; stays null when the runtime lacks addSuppressed, making
            // addSuppressed() a no-op.
            val throwableMethods = Throwable::class.java.methods

            var m : Method? = null
            for (it in throwableMethods) {
                // Matches by name and first parameter type, keeping the first hit.
                if (it.name == "addSuppressed" && it.parameterTypes.first() == Throwable::class.java) {
                    m = it
                    break
                }
            }
            addSuppressed = m

            for (it in throwableMethods) {
                if (it.name == "getSuppressed") {
                    break
                }
            }
        }
    }
    
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ReflectThrowable.addSuppressed?.invoke(cause, exception)
    }
}
