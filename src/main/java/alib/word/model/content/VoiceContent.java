/*
 * Gson target for VOICE item content, filled from JSON fields that match its public field names;
 * expandable returns false.
 */
package alib.word.model.content;

public class VoiceContent extends ItemContent {

    public String korean_display;
    public String pronunciation;
    public String vowel;
    public String sound_url;
    public String words;
    public String example;
    public String explanation;

    @Override
    public boolean expandable() {
        return false;
    }
}
