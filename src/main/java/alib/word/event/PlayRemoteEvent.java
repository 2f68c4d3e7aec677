package alib.word.event;

/**
 * Asks the screen's media player to play the audio at the url.
 */
public class PlayRemoteEvent {

    /**
     * The url is carried as given; nothing here checks or encodes it.
     */
    public final String url;

    public PlayRemoteEvent(String url) {
        this.url = url;
    }
}
