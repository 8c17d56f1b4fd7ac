/*
 * Immutable pair of two strings, from and type; note the constructor takes from first.
 */
package ua.com.velladex.velladex.model;

public class ResponceError {
    String from;
    String type;

    public ResponceError(String from,String type){
        this.type=type;
        this.from=from;
    }
    public String getType(){
        return type;
    }

    public String getFrom() {
        return from;
    }
}
