/*
 * The same paging parameters as the secret-based company list request, but authenticated by a
 * token instead of a secret and date-time.
 */
package ua.com.velladex.velladex.request;

public class CompaniesRequestToken extends BaseRequest {
    String device_id;
    String token;
    int offset;
    int count;

    public CompaniesRequestToken(String device_id, String token, int offset, int count) {
        this.device_id = device_id;
        this.token = token;
        this.offset = offset;
        this.count = count;
    }

    public CompaniesRequestToken() {
    }
}
