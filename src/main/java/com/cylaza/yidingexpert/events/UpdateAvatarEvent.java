/*
 * Event carrying one file name, fixed at construction, for bus subscribers.
 */
package com.cylaza.yidingexpert.events;

public class UpdateAvatarEvent {
    private String fileName;

    public UpdateAvatarEvent(String fileName){
        this.fileName = fileName;
    }

    public String getFileName(){
        return this.fileName;
    }
}
