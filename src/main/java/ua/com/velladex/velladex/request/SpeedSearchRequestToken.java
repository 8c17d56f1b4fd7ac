/*
 * Carries the token-authenticated form of the quick search, with the same query, paging and param
 * fields as the secret-based request.
 */
package ua.com.velladex.velladex.request;

public class SpeedSearchRequestToken extends BaseRequest {

    int per_page;
    int offset;
    String search_string;
    String param;
    String device_id;
    String token;

    public SpeedSearchRequestToken(String search_string, int per_page, int offset, String param, String device_id, String token) {
        this.per_page = per_page;
        this.offset = offset;
        this.search_string = search_string;
        this.param = param;
        this.device_id = device_id;
        this.token = token;
    }
    /**
     * per_page is not assigned here, so it stays at its default of 0.
     */
    public SpeedSearchRequestToken(String search_string, int offset, String param, String device_id, String token) {
        this.offset = offset;
        this.search_string = search_string;
        this.param = param;
        this.device_id = device_id;
        this.token = token;
    }

    public String getSearchString(){
        return search_string;
    }

}
