/*
 * Carries a quick-search query with paging, a param value and secret-based authentication, plus
 * the inherited language and city. The search text is also exposed through getSearchString.
 */
package ua.com.velladex.velladex.request;

public class SpeedSearchRequest extends BaseRequest {

    int per_page;
    int offset;
    String search_string;
    String param;
    String device_id;
    String secret;
    String date_time;

    public SpeedSearchRequest(String search_string, int per_page, int offset, String param, String device_id, String secret, String date_time) {
        this.per_page = per_page;
        this.offset = offset;
        this.search_string = search_string;
        this.param = param;
        this.device_id = device_id;
        this.secret = secret;
        this.date_time = date_time;
    }
    /**
     * per_page is not assigned here, so it stays 0 for callers that do not give a page size.
     */
    public SpeedSearchRequest(String search_string, int offset, String param, String device_id, String secret, String date_time) {
        this.offset = offset;
        this.search_string = search_string;
        this.param = param;
        this.device_id = device_id;
        this.secret = secret;
        this.date_time = date_time;
    }

    public String getSearchString(){
        return search_string;
    }

}
