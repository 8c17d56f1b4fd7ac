/*
 * Serializable record of one review: its ids, five ratings stored as doubles, positive and
 * negative text, a creation date and author name kept as strings, and a raw JSONArray. Each value
 * is set and read only through plain setters and getters, and there is no validation or
 * conversion. The JSONArray is transient, so it does not survive Java serialization.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

import org.json.JSONArray;

public class Comment implements Serializable {
    private int id;
    private int company_id;
    private int user_id;
    private int comment_id;
    private double middle_rate;
    private double service_rate;
    private double atm_rate;
    private double price_rate;
    private String positive_comment;
    private String negative_comment;
    private String create_date;
    private String user_name;
    private double food_rate;
    /**
     * Transient, so it is skipped when the object is serialized and is null after deserialization.
     */
    private transient JSONArray json;

    /**
     * Food rating sits outside the other rating accessors, and its setter parameter is named
     * food_rating.
     */
    public double getFoodRate() {
        return food_rate;
    }
    public void setFoodRate(double food_rating) {
        this.food_rate = food_rating;
    }
    public JSONArray getJson() {
        return json;
    }
    public void setJson(JSONArray json) {
        this.json = json;
    }
    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The getter keeps the underscore name while the matching setter is setCompanyId.
	 */
	public int getCompany_id() {
		return company_id;
	}
	public void setCompanyId(int company_id) {
		this.company_id = company_id;
	}
    public int getCommentId() {
		return comment_id;
	}
	public void setCommentId(int comment_id) {
		this.comment_id = comment_id;
	}
	public int getUserId() {
		return user_id;
	}
	public void setUserId(int user_id) {
		this.user_id = user_id;
	}
    public double getMiddleRate() {
		return middle_rate;
	}
	public void setMiddleRate(double middle_rate) {
		this.middle_rate = middle_rate;
	}
    public double getServiceRate() {
		return service_rate;
	}
	public void setServiceRate(double service_rate) {
		this.service_rate = service_rate;
	}
    public double getAtmRate() {
		return atm_rate;
	}
	public void setAtmRate(double atm_rate) {
		this.atm_rate = atm_rate;
	}
    public double getPriceRate() {
		return price_rate;
	}
	public void setPriceRate(double price_rate) {
		this.price_rate = price_rate;
	}
    public String getPositiveComment() {
		return positive_comment;
	}
	public void setPositiveComment(String positive_comment) {
		this.positive_comment = positive_comment;
	}
    public String getNegativeComment() {
		return negative_comment;
	}
	public void setNegativeComment(String negative_comment) {
		this.negative_comment = negative_comment;
	}
    public String getCreateDate() {
		return create_date;
	}
	public void setCreateDate(String create_date) {
		this.create_date = create_date;
	}
    public String getUserName() {
		return user_name;
	}
	public void setUserName(String user_name) {
		this.user_name = user_name;
	}

}
