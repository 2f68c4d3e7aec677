/*
 * TOEIC item content that can render its newline-separated answer choices with the correct one
 * marked.
 */
package alib.word.model.content;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import rx.Observable;
import rx.observables.StringObservable;

public class ToeicContent extends ItemContent {
    public String question;
    public String answer;
    public String explanation;
    public String choice;

    private String markAnswer(String line) {

        // A line is marked when it contains the answer in parentheses. With answer B, the line (B)
        // went becomes (B) went followed by three spaces and <= 정답.
        if (line.contains("(" + answer + ")")) {
            return String.format("%s   <= 정답", line);
        }

        return line;
    }

    @NonNull
    public String markedChoice() {
        if (TextUtils.isEmpty(choice)) {
            return "";
        }

        return StringObservable.join(
                Observable.from(choice.split("\n")).map(this::markAnswer),
                "\n"
                ).toBlocking().single();
    }
}
