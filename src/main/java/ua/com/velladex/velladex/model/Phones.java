/*
 * Built with an id and a name, but only the name can be read, through get, and put replaces it.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class Phones implements Serializable {
    private String name;
    private int id;


    public Phones(int id,String name){
        this.name=name;
        this.id=id;
    }
    public String get(){
        return this.name;
    }
    public void put(String name){
        this.name=name;
    }
}
