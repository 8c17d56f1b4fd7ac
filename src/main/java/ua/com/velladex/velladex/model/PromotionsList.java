/*
 * Serializable wrapper around one list of PromotionDetails; the list stays null unless
 * same-package code or reflection sets it.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;
import java.util.List;

public class PromotionsList implements Serializable {
    List<PromotionDetails>promotions;

    public List<PromotionDetails> getPromotions() {
        return promotions;
    }
}
