package lib.page.core._old.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks code that uses RxJava.
 */
@Target({
    ElementType.METHOD,
    ElementType.PARAMETER,
    ElementType.FIELD
})
public @interface UsingRxJava {
}
