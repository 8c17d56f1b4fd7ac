/*
 * Holds a single status flag with no accessor. The constructor unboxes a Boolean, so passing null
 * throws NullPointerException.
 */
package ua.com.velladex.velladex.model;

public class ResponceResumed {
    boolean status;

    public ResponceResumed(Boolean status){
        this.status=status;
    }

}
