/*
 * Builds a pre-booking JSON body once, in the constructor, from a Booking. It puts free_space 1
 * and the booking details first, then authentication fields chosen by the shared token, and
 * getJson returns the result.
 */
package ua.com.velladex.velladex.request;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Booking;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class PreBookingRequestMaker {

    Booking booking;

    public PreBookingRequestMaker(Booking booking) {
        this.booking = booking;
        prepareJson();
    }

    private JSONObject jsonObject;

    /**
     * If a JSONException occurs, it is swallowed, and jsonObject keeps only the keys put before
     * it.
     */
    private void prepareJson(){
        try{
            jsonObject = new JSONObject();
            jsonObject.put("free_space",1);
            jsonObject.put("persons",booking.getCount());
            jsonObject.put("comments",booking.getComments());
            jsonObject.put("first_name",booking.getPerson().getFirst_name());
            jsonObject.put("last_name",booking.getPerson().getLast_name());
            jsonObject.put("phone",booking.getPerson().getPhone());
            jsonObject.put("email",booking.getPerson().getEmail());
            jsonObject.put("order_date",booking.getOrder_date());
            jsonObject.put("order_time",booking.getOrder_time());
            jsonObject.put("company_id",booking.getCompany_id());
            // An empty token sends device_id with a secret and date_time from QueryBuilder; any
            // other token sends device_id and the token.
            if(AppController.token.equals("")) {
                jsonObject.put("device_id", AppController.deviceId);
                jsonObject.put("secret", QueryBuilder.getSecret());
                jsonObject.put("date_time", QueryBuilder.getDateTime());
            }else{
                jsonObject.put("device_id", AppController.deviceId);
                jsonObject.put("token", AppController.token);
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Returns the object built in the constructor; later changes to the Booking are not reflected
     * in it.
     */
    public JSONObject getJson(){
        return jsonObject;
    }
}
