package com.cylaza.yidingexpert.events;

/**
 * ThreadsFragment reloads from page 0 when this arrives; ThreadsHistoryFragment ignores it.
 */
public class ReplyEvent {
    // This class is intentionally empty. It is posted on the EventBus as
    // a message to notify subscribers to reload data.
    public ReplyEvent(){}
}
