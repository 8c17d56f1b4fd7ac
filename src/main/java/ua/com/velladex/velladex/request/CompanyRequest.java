/*
 * Carries parameters to fetch one company by id with a related value, authenticated by device id,
 * secret and date-time.
 */
package ua.com.velladex.velladex.request;

public class CompanyRequest extends BaseRequest {
    String device_id;
    String secret;
    String date_time;
    int company_id;
    int related;

    public CompanyRequest(String device_id, String secret, String date_time, int company_id, int related) {
        this.device_id = device_id;
        this.secret = secret;
        this.company_id = company_id;
        this.related = related;
        this.date_time = date_time;
    }

    public CompanyRequest() {
    }
}
