/*
 * Event object that flags a crash; crashed starts out true when constructed.
 */
package com.seltetra.mytube.activity.event;

public class EventCrash {
    public boolean crashed = true;
}
