package alib.word.event;

import java.util.Locale;

/**
 * Asks the device's text-to-speech to read the text in the given English accent.
 */
public class TtsEvent {

    public enum Accent { US, UK }

    public final String text;
    public final Accent accent;

    public TtsEvent(String text, Accent accent) {
        this.text = text;
        this.accent = accent;
    }

    /**
     * Any accent other than UK, null included, is read with the US locale.
     */
    public Locale getLocale() {
        return accent == Accent.UK ? Locale.UK : Locale.US;
    }
}
