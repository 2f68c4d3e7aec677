/*
 * An Rx Action0 that, when called, hands its stored PlayRemoteEvent to an EventSubscriber's
 * onPlayRemoteEvent, so playback can be started on a scheduler.
 */
package alib.word.activity;

import alib.word.event.PlayRemoteEvent;

import rx.functions.Action0;

public final class PlayRemoteAction implements Action0 {
public PlayRemoteEvent event;
public final TtsActivity.EventSubscriber subscriber;

        public PlayRemoteAction(TtsActivity.EventSubscriber subscriber, PlayRemoteEvent event) {
        this.subscriber = subscriber;
        this.event = event;
        }

@Override
public final void call() {
        subscriber.onPlayRemoteEvent(this.event);
        }
        }
