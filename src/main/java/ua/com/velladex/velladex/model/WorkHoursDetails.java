/*
 * A read-only view of one day's work hours as strings. The fields are package-private and have no
 * setters, so only code in this package can assign them.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class WorkHoursDetails implements Serializable{

    public String getDay() {
        return day;
    }

    public String getOption() {
        return option;
    }

    public String getStartTime() {
        return start_time;
    }

    public String getEndTime() {

        return end_time;
    }

    String day;
    String start_time;
    String end_time;
    String option;

}
