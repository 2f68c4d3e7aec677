/*
 * Builds SQL helper values with RxJava 1 observables that run to completion on the calling thread.
 */
package alib.word.db;

import alib.word.model.Category;

import androidx.annotation.NonNull;

import rx.Observable;
import rx.observables.StringObservable;

import java.util.Set;

import lib.page.core._old.config.UsingRxJava;

public class QueryUtils {

    @UsingRxJava
    public static String aliasColumns(@NonNull String table, @NonNull String columns){
        return StringObservable.join(
                        Observable.from(columns.split("\\s*,\\s*"))
                                .map(col -> String.format("%s.%s AS %s_%s", table, col, table, col)),
                        ","
                )
                .toBlocking().single();
    }

    @UsingRxJava
    public static int getCategoryMask( Set<Category> categories ) {
        return Observable.from(categories).reduce(
                0, (Integer acc, Category category) -> acc | category.mask
        ).toBlocking().single();
    }

}
