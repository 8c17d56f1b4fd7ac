/*
 * Has one package-private flag, status, which starts as true.
 */
package ua.com.velladex.velladex.event;

public class SuccessComment {
    boolean status = true;
}
