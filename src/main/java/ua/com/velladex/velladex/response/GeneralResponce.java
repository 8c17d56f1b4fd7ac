/*
 * Generic holder for an integer code and a package-private list of T values, with no accessors.
 */
package ua.com.velladex.velladex.response;

import java.util.List;

public class GeneralResponce<T,V> {
    int code;
    List<T> name;
}
