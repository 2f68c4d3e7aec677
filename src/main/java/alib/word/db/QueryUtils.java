package alib.word.db;

import alib.word.model.Category;

import androidx.annotation.NonNull;

import g.a_2;
import g.l.c_2;

import java.util.Set;

import lib.page.core._old.config.UsingRxJava;

public class QueryUtils {

    @UsingRxJava
    public static String aliasColumns(@NonNull String table_, @NonNull String columns){
        return c_2.a(
                        a_2.l(columns.split("\\s*,\\s*"))
                                .p(col -> String.format("%s.%s AS %s_%s", table_, col, table_, col)),
                        ","
                )
                .E().c();
    }

    @UsingRxJava
    public static int getCategoryMask( Set<Category> categories ) {
        return a_2.k(categories).t(
                0, (Integer acc, Category category) -> acc | category.mask
        ).E().c();
    }

}
