/*
 * Holds a mutable name; the constructor never sets id, so it stays 0, and put replaces the name.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class Kitchens implements Serializable {
    private String name;
    int id;
    public Kitchens(String name){
        this.name=name;
    }
    public String get(){
        return this.name;
    }
    public void put(String name){
        this.name=name;
    }

}
