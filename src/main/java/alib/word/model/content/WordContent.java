/*
 * Word item content parsed by Gson. Its helpers shorten the grammar list and slice the multi-line
 * solve and example texts into groups of lines for display.
 */
package alib.word.model.content;

import android.text.TextUtils;

import com.google.common.base.Joiner;

import rx.Observable;
import rx.observables.StringObservable;

import java.util.ArrayList;
import java.util.List;

public class WordContent extends ItemContent {
    public String word;
    public String display;
    public String korean_display;
    public String content;
    public String example;

    public static int EXAMPLE_LINE_2 = 2;
    public static int EXAMPLE_LINE_3 = 3;

    public static int MAX_EXAMPLE = 10;

    public String voice_usa;
    public String voice_eng;
    public String explanation;

    public String grammer;
    public String concise;
    public String solve;
    public String url;

    private String conciseGrammer = null;

    public String conciseForDisplay() {
        return concise;
    }

    public String conciseGrammer() {

        // Caches the first two trimmed comma-separated parts, so noun , verb, adj gives noun,
        // verb. An empty grammer leaves the cache null, so each call returns null and checks
        // again.
        if (conciseGrammer == null) {
            if (!TextUtils.isEmpty(grammer)) {
                conciseGrammer = StringObservable.join(
                        Observable.from(grammer
                                .split(","))
                                .map(String::trim)
                                .take(2),
                        ", ").toBlocking().single();
            }
        }


        return conciseGrammer;
    }

    public String SolvePerLines(final int offset, final int maxLines, boolean isSpace) {

        if (TextUtils.isEmpty(solve)) {
            return "";
        }

        if (maxLines == 0) {
            return "";
        }

        // maxLines counts groups of offset lines, not single lines. With solve holding lines a to
        // e, offset 2 and maxLines 2, the groups are a,b and c,d, and the result is a, b, c, d on
        // four lines. With isSpace, a blank line also separates the lines inside each group.
        List<String> lines = new ArrayList<>(maxLines * offset);

        // The Observable has no scheduler, so every subscribe runs synchronously and lines is
        // filled before the join below reads it.
        Observable.from(solve
                .split("\n"))
                .window(offset)
                .take(maxLines)
                .map(group -> StringObservable.join(group, isSpace ? "\n\n" : "\n"))
                .subscribe(joined -> joined.subscribe(lines::add));

        return Joiner.on("\n").join(lines);
    }


    public String examplesPerLines(final int offset, final int maxLines, boolean isSpace) {

        if (TextUtils.isEmpty(example)) {
            return "";
        }

        if (maxLines == 0) {
            return "";
        }

        // Uses the same grouping as SolvePerLines, applied to example instead of solve.
        List<String> lines = new ArrayList<>(maxLines * offset);

        Observable.from(example
                .split("\n"))
                .window(offset)
                .take(maxLines)
                .map(group -> StringObservable.join(group, isSpace ? "\n\n" : "\n"))
                .subscribe(joined -> joined.subscribe(lines::add));

        return Joiner.on("\n").join(lines);
    }

    public String examples(int maxExample, boolean isSpace) {
        // Examples are taken in groups of EXAMPLE_LINE_2 lines, so maxExample caps the number of
        // two-line groups, not single lines.
        return examplesPerLines(EXAMPLE_LINE_2, maxExample, isSpace);
    }

    @Override
    public boolean bookmarkable() {
        return true;
    }

    @Override
    public boolean vocable() {
        return true;
    }
}
