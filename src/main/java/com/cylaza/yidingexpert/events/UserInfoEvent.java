package com.cylaza.yidingexpert.events;

/**
 * Holds no state, so every posted instance means the same thing.
 */
public class UserInfoEvent {
    // This class is intentionally empty. It is posted on the EventBus as
    // a message to notify subscribers to reload user info.
    public UserInfoEvent(){}
}
