/*
 * Wraps one service name, which get reads and put replaces; nothing here sets id.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class Services implements Serializable{
    int id;
    private String name;
    public Services(String name) {
        this.name = name;
    }
    public String get(){
        return name;
    }
    public void put(String first){
        name = first;
    }
}
