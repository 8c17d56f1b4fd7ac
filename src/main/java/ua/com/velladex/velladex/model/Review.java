/*
 * Serializable holder for one review's texts, ids and four rates, with no methods.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class Review implements Serializable {
    String user_name,create_date,positive_comment,negative_comment;
    int id,comment_id,user_id,company_id;
    double middle_rate,service_rate,atm_rate,price_rate;
}
