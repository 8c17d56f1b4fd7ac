/*
 * Builds request secrets by MD5-hashing the current minute, a device id and a fixed salt, so both
 * sides can recompute the same hash within one minute.
 */
package ua.com.velladex.velladex.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import ua.com.velladex.velladex.app.AppController;

public class QueryBuilder {

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, or "" if MD5 is
     * unavailable.
     */
    public static final String md5(String test) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(test.getBytes());

            // left-pad the hex digest to 32 characters
            String md5 = new BigInteger(1, md.digest()).toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDateTime() {
        Calendar c = Calendar.getInstance();
        // "hh" is a 12-hour clock with no AM/PM marker, so 09:15 and 21:15 format the same.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        return df.format(c.getTime());
    }

    public static String getSecret(String deviceId) {
        return md5(getDateTime() + deviceId + "YOUR_SECRET_SALT");
    }
    /**
     * Same as getSecret(String), using the device id stored in AppController.
     */
    public static String getSecret() {
        return md5(getDateTime() + AppController.deviceId + "YOUR_SECRET_SALT");
    }

}
