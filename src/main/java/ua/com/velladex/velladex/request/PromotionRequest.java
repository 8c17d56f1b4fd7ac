/*
 * Carries paging parameters for promotions (count, offset) with device id, secret and date-time;
 * it has only the full constructor.
 */
package ua.com.velladex.velladex.request;

public class PromotionRequest extends BaseRequest {

    String device_id;
    String secret;
    String date_time;
    int count;
    int offset;

    public PromotionRequest(String device_id, String secret, String date_time, int count, int offset) {
        this.device_id = device_id;
        this.secret = secret;
        this.date_time = date_time;
        this.count = count;
        this.offset = offset;
    }
}
