package ua.com.velladex.velladex.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a backend date into a readable Russian one.
 */
public class DateParser {

    /**
     * Month names in the genitive case, as used after a day number.
     */
    private static final String[] MONTHS = new String[]{
            "января", "февраля", "марта", "апреля", "мая", "июня",
            "июля", "августа", "сентября", "октября", "ноября", "декабря"};

    /**
     * "yyyy-MM-dd", optionally followed by " HH:mm" or " HH:mm:ss".
     */
    private static final Pattern BACKEND_DATE =
            Pattern.compile("^\\s*(\\d{4}-\\d{1,2}-\\d{1,2})(?:[ T]\\d{1,2}:\\d{2}(?::\\d{2})?)?\\s*$");

    /**
     * Formats "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" as e.g. "5 марта 2015"; the time part is
     * dropped. Anything that doesn't parse, including null, is returned unchanged. The context is
     * not needed for the hard-coded month names.
     */
    public static String date(String input, Context context) {
        if (input == null) {
            return null;
        }
        Matcher matcher = BACKEND_DATE.matcher(input);
        if (!matcher.matches()) {
            return input;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(matcher.group(1));
        } catch (ParseException e) {
            return input;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH) + " "
                + MONTHS[calendar.get(Calendar.MONTH)] + " "
                + calendar.get(Calendar.YEAR);
    }
}
