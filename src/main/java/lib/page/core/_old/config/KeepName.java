package lib.page.core._old.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks members whose names are to be kept.
 */
@Target({
    ElementType.METHOD,
    ElementType.PARAMETER,
    ElementType.FIELD
})
public @interface KeepName {
}
