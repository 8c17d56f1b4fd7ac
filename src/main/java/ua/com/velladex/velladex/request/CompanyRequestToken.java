/*
 * Fetches one company by id with a related value, like the secret-based variant, but authenticated
 * by device id and token.
 */
package ua.com.velladex.velladex.request;

public class CompanyRequestToken extends BaseRequest {
    String device_id;
    String token;
    int company_id;
    int related;

    public CompanyRequestToken(String device_id, String token, int company_id, int related) {
        this.device_id = device_id;
        this.token = token;
        this.company_id = company_id;
        this.related = related;
    }

    public CompanyRequestToken() {
    }
}
