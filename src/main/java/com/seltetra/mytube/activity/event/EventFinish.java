/*
 * Event object that carries one action string, which stays null until assigned.
 */
package com.seltetra.mytube.activity.event;

public class EventFinish {

    public String action;
}
