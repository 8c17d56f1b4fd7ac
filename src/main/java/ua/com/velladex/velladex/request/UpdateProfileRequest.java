package ua.com.velladex.velladex.request;

/**
 * Body of update_user_info, serialised with Gson, so the JSON keys are the field names. Null
 * values are left out by Gson.
 */
public class UpdateProfileRequest {

    String device_id;
    String first_name;
    String last_name;
    String gender;
    String email;
    String city;
    String birthday;
    String token;

    public UpdateProfileRequest(String device_id, String first_name, String last_name, String gender,
                                String email, String city, String birthday, String token) {
        this.device_id = device_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.gender = gender;
        this.email = email;
        this.city = city;
        this.birthday = birthday;
        this.token = token;
    }
}
