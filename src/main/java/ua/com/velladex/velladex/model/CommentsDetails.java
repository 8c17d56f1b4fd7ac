/*
 * Serializable bag of review fields with boxed Double ratings, so a missing rating stays null
 * instead of 0.0. There are no accessors, so only same-package code or reflection can read or set
 * them.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class CommentsDetails implements Serializable {
    int id;
    int company_id;
    int user_id;
    int comment_id;
    Double middle_rate;
    Double service_rate;
    Double atm_rate;
    Double price_rate;
    Double food_rate;
    String positive_comment;
    String negative_comment;
    String create_date;
    String user_name;



}
