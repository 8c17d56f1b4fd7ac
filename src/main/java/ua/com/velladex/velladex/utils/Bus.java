/*
 * Holds one eagerly created Bus shared through getInstance.
 */
package ua.com.velladex.velladex.utils;

public class Bus {
    private static final Bus BUS = new Bus();
    public static Bus getInstance() {
        return BUS;
    }
}
