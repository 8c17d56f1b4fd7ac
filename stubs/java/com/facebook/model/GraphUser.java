// Stand-in for the Facebook Android SDK 3.x (can't be had here): the signed-in user as the Graph
// "me" request answers it.
package com.facebook.model;

public class GraphUser {

    private final String id;
    private final String firstName;
    private final String lastName;

    public GraphUser(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
