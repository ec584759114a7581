package com.cylaza.yidingexpert.events;

/**
 * TakeThreadsFragment clears its list and reloads page 0 when this arrives.
 */
public class TakeThreadEvent {
    // This class is intentionally empty. It is posted on the EventBus as
    // a message to notify TakeThread fragment to reload data.
    public TakeThreadEvent(){}
}
