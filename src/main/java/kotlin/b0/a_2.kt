package kotlin.b0

import java.lang.reflect.Method

open class a_2 {

    private object a_3 {
        @JvmField
        val a: Method?

        init {
            // Looked up reflectively; stays null when the runtime lacks addSuppressed, making a()
            // a no-op.
            val throwableMethods = Throwable::class.java.methods

            var m : Method? = null
            for (it in throwableMethods) {
                if (it.name == "addSuppressed" && it.parameterTypes.first() == Throwable::class.java) {
                    m = it
                    break
                }
            }
            a = m

            for (it in throwableMethods) {
                if (it.name == "getSuppressed") {
                    break
                }
            }
        }
    }
    
    /**
     * Attaches exception as suppressed to cause when possible, otherwise silently drops it.
     */
    open fun a(cause: Throwable, exception: Throwable) {
        a_3.a?.invoke(cause, exception)
    }
}
