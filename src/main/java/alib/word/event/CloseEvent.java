package alib.word.event;

/**
 * Closes the word card shown over the lock screen.
 */
public class CloseEvent {
}
