/*
 * Gson target for TALK item content; unlike the base class, it reports itself as not expandable.
 */
package alib.word.model.content;

public class TalkContent extends ItemContent {
    public String explanation;
    public String concise;
    public String korean_display;
    public String voice;
    public String words;
    public String example;

    @Override
    public boolean expandable() {
        return false;
    }
}
