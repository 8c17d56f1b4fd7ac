/*
 * Builds the JSON body of a booking once, in the constructor, and hands it out through getJson. It
 * sends the booking details plus authentication fields chosen by the shared token.
 */
package ua.com.velladex.velladex.request;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Booking;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class BookingRequestMaker {

    Booking booking;

    public BookingRequestMaker(Booking booking) {
        this.booking = booking;
        prepareJson();
    }

    private JSONObject jsonObject;

    private void prepareJson(){
        // If a JSONException occurs, it is swallowed, and jsonObject keeps only the keys put
        // before it.
        try {
            jsonObject = new JSONObject();
                // An empty token sends device_id with a secret and date_time taken from
                // QueryBuilder at build time; otherwise device_id goes with the token.
                if(AppController.token.equals("")) {
                    jsonObject.put("device_id", AppController.deviceId);
                    jsonObject.put("secret", QueryBuilder.getSecret());
                    jsonObject.put("date_time", QueryBuilder.getDateTime());
                }else{
                    jsonObject.put("device_id", AppController.deviceId);
                    jsonObject.put("token", AppController.token);
                }

                jsonObject.put("persons", booking.getCount());
                jsonObject.put("comments", booking.getComments());
                jsonObject.put("first_name", booking.getPerson().getFirst_name());
                jsonObject.put("last_name", booking.getPerson().getLast_name());
                jsonObject.put("phone", booking.getPerson().getPhone());
                jsonObject.put("email", booking.getPerson().getEmail());
                jsonObject.put("order_date", booking.getOrder_date());
                jsonObject.put("order_time", booking.getOrder_time());
                jsonObject.put("company_id", booking.getCompany_id());

        } catch (JSONException e) {
        }
    }


    /**
     * Returns the object built in the constructor, so later changes to the Booking do not show up
     * in it.
     */
    public JSONObject getJson(){
        return jsonObject;
    }
}
