package ua.com.velladex.velladex.response;

import java.io.Serializable;
import java.util.List;

import ua.com.velladex.velladex.model.Companies;

/**
 * Reply of companies, speed_search and closest_companies: {"code": int, "companies": [...]}.
 * Serializable, so a whole response can be put into an Intent extra.
 */
public class CompaniesResponce implements Serializable {
    private int code;
    private List<Companies> companies;

    public int getCode() {
        return code;
    }

    public List<Companies> getCompanies() {
        return companies;
    }
}
