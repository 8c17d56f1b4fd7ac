/*
 * Declares an empty class with no fields or methods.
 */
package ua.com.velladex.velladex.utils;

public class RequestSecret
{
}
