package ua.com.velladex.velladex.response;

import java.util.List;

import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.model.CompanyDetails;

/**
 * Reply of company: {"company": {...}, "companies": [...]}. "companies" holds the recommended
 * companies shown under the details.
 */
public class CompanyResponce {
    private CompanyDetails company;
    private List<Companies> companies;

    public CompanyDetails getCompany() {
        return company;
    }

    public List<Companies> getCompanies() {
        return companies;
    }
}
