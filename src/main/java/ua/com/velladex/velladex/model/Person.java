package ua.com.velladex.velladex.model;

/**
 * The guest a booking is made for. The request makers copy these values into the neworder JSON.
 */
public class Person {

    private String first_name;
    private String last_name;
    private String email;
    private String phone;

    public Person(String first_name, String last_name, String email, String phone) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.phone = phone;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
