/*
 * Builds the request body for a venue listing query. A caller sets paging, filters and flags
 * through setters, then prepareData copies them into a new plain JSONObject and adds a signature
 * and a timestamp. The signature is the MD5 of the current minute-level time string, the device id
 * and a fixed salt, so it changes each minute. The class extends JSONObject, but its own fields
 * never go into the superclass map, and lang and city are not sent by prepareData.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryJson extends JSONObject implements Serializable {

    String token;
    String device_id;
    int offset;
    int per_page;
    JSONArray stations;
    JSONArray services;
    JSONArray kitchens;
    JSONObject times;
    int types;
    int is_online;
    int is_closest;
    private String secret;
    String date_time;
    String lang;

    /**
     * Formats the current time in the default time zone as "yyyy-MM-dd hh:mm". Here hh is the
     * 12-hour hour with no AM/PM marker, so 14:05 and 02:05 both give "02:05". It also stores the
     * result in date_time.
     */
    public String getDateTime(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String formattedDate = df.format(cal.getTime());
        date_time=formattedDate;
        return date_time;
    }

    /**
     * Hashes the string's bytes in the platform default charset. BigInteger with signum 1 treats
     * the digest as positive, and toString(16) drops leading zeros, so the loop pads back to 32
     * hex digits; a digest starting 0x0a first prints as 31 digits beginning "a" and becomes
     * "0a…". A null s throws NullPointerException.
     */
    public static final String md5(final String s) {
        String hexString;
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());

            // Hex string, left-padded with zeros to 32 characters
            hexString = new BigInteger(1, digest.digest()).toString(16);
            while (hexString.length() < 32)
                hexString = "0" + hexString;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string is returned if MD5 is unavailable, so the request then carries an
            // empty secret.
            hexString = "";
        }
        return hexString;
    }

    public String getSecret(){
        // Computed fresh on every call, not read from the field. A null device id is concatenated
        // as the text "null".
        String secret = md5(getDateTime() + getDevice_id() + "API_SALT_PLACEHOLDER");
        return secret;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang){
        this.lang=lang;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city){
        this.city=city;
    }

    String city;

    /**
     * put with a primitive always writes a key, while putOpt skips null arrays and objects, so
     * unset stations, services, kitchens and times are left out. org.json's put with a null value
     * also removes the key, so an unset token or device_id is omitted too. The integer fields
     * default to 0 when never set.
     */
    public JSONObject prepareData() throws JSONException {
        JSONObject js=new JSONObject();
        js.put("device_id",this.getDevice_id());
        js.put("token",this.getToken());
        js.put("offset",this.getOffset());
        js.put("per_page",this.getPerPage());
        js.putOpt("stations",this.getStations());
        js.putOpt("services",this.getServices());
        js.putOpt("kitchens",this.getKitchens());
        js.put("types",this.getTypes());
        js.putOpt("times",this.getTimes());
        js.put("is_online",this.getIsOnline());
        js.put("is_closest",this.getIsClosest());
        // The secret and date_time each read the clock separately.
        js.put("secret",this.getSecret());
        js.put("date_time",this.getDateTime());
        return js;
    }

    public String getDevice_id(){
        return device_id;
    }

    public void setDevice_id(String id){
        this.device_id=id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token){
        this.token=token;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset){
        this.offset=offset;
    }

    public int getPerPage() {
        return per_page;
    }

    public void setPerPage(int per_page){
        this.per_page=per_page;
    }

    public JSONArray getStations() {
        return stations;
    }

    public void setStations(JSONArray stations) {
        this.stations = stations;
    }

    public JSONArray getServices() {
        return services;
    }

    public void setServices(JSONArray services) {
        this.services = services;
    }

    public JSONArray getKitchens() {
        return kitchens;
    }

    public void setKitchens(JSONArray kitchens) {
        this.kitchens = kitchens;
    }

    public JSONObject getTimes() {
        return times;
    }

    public void setTimes(JSONObject times) {
        this.times=times;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types=types;
    }

    public int getIsOnline() {
        return is_online;
    }

    public void setIsOnline(int is_online) {
        this.is_online=is_online;
    }

    public int getIsClosest() {
        return is_closest;
    }

    public void setIsClosest(int is_closest) {
        this.is_closest=is_closest;
    }

}
