package ua.com.velladex.velladex.model;

/**
 * A table booking or a free-places check, filled in by BookingActivity / ActivityPreBooking and
 * turned into JSON by BookingRequestMaker / PreBookingRequestMaker. The order date and time stay
 * null until set.
 */
public class Booking {

    private Person person;
    private String comments;
    private String order_date;
    private String order_time;
    private int company_id;
    private int count;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    /**
     * Number of guests.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
