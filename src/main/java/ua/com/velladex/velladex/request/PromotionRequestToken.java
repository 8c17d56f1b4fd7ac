/*
 * Carries promotion paging (count, offset), authenticated by device id and token instead of a
 * secret and date-time.
 */
package ua.com.velladex.velladex.request;

public class PromotionRequestToken extends BaseRequest {
    String device_id;
    String token;
    int count;
    int offset;

    public PromotionRequestToken(String device_id, String token, int count, int offset) {
        this.device_id = device_id;
        this.token = token;
        this.count = count;
        this.offset = offset;
    }
}
