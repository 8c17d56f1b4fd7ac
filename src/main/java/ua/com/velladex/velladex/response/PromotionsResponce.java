/*
 * Response holder for an integer code and a list of Promotions, with a getter and a setter for
 * each. It implements Serializable, so an instance can go wherever Java serialization is needed,
 * provided the list and its elements serialize too.
 */
package ua.com.velladex.velladex.response;

import java.io.Serializable;
import java.util.List;

import ua.com.velladex.velladex.model.Promotions;

public class PromotionsResponce implements Serializable {
    private int code;
    private List<Promotions> promotions;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Promotions> getPromotions() {
        return promotions;
    }

    /**
     * Replaces the promotions list.
     */
    public void setPromotions(List<Promotions> promotions) {
        // Only the reference is stored, so later changes the caller makes to the same list show up
        // here.
        this.promotions = promotions;
    }


}
