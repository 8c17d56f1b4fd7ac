/*
 * Declares an empty type with no fields or methods.
 */
package ua.com.velladex.velladex.model;

public class RestoranDetails {
}
