/*
 * Carries paging parameters for a company list (offset, count) with device id, secret and
 * date-time, plus the inherited language and city.
 */
package ua.com.velladex.velladex.request;

public class CompaniesRequest extends BaseRequest {

    String device_id;
    String secret;
    int offset;
    int count;
    String date_time;

    public CompaniesRequest(String device_id, String secret, String date_time, int offset, int count) {
        this.device_id = device_id;
        this.secret = secret;
        this.offset = offset;
        this.count = count;
        this.date_time = date_time;
    }

    public CompaniesRequest() {
    }
}
