/*
 * Holds a single public int id, set by whoever creates the event.
 */
package ua.com.velladex.velladex.event;

public class CityChangeEvent {
    public int id;
}
