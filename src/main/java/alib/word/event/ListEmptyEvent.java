package alib.word.event;

/**
 * Posted when a bookmark or known-word list has no rows left.
 */
public class ListEmptyEvent {
}
