/*
 * Mutable holder for profile fields. Every setter stores its argument as given, with no checks or
 * normalisation, and every getter returns the stored value. Nothing is required. A new instance
 * has null in every String field and 0 in vkId, so readers must handle both.
 */
package ua.com.velladex.velladex.utils;

/**
 * The user's profile as collected by the login and preferences screens. It travels to
 * PreferencesService as Gson text in an Intent extra. The last name is set with setLastName and
 * read with getSecondName.
 */
public class UserProfile {

    private String firstName;
    private String lastName;
    private String email;
    private String gender;
    private String city;
    private String birthDay;
    /**
     * Any token stored here travels inside the serialised profile text together with the other
     * fields.
     */
    private String token;
    /**
     * An int, so an id that was never set reads as 0 rather than null and is still written out
     * when serialised.
     */
    private int vkId;
    private String vkToken;
    private String fbToken;
    /**
     * Kept as a String, unlike vkId, so an unset Facebook id stays null.
     */
    private String fbId;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVkId() {
        return vkId;
    }

    public void setVkId(int vkId) {
        this.vkId = vkId;
    }

    public String getVkToken() {
        return vkToken;
    }

    public void setVkToken(String vkToken) {
        this.vkToken = vkToken;
    }

    public String getFbToken() {
        return fbToken;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }
}
