package ua.com.velladex.velladex.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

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
     * Formats "yyyy-MM-dd", with or without a time after it, as e.g. "5 марта 2015". Anything that
     * doesn't parse, including null, is returned unchanged.
     */
    public static String date(String input, Context context) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(input));
            return calendar.get(Calendar.DAY_OF_MONTH) + " "
                    + MONTHS[calendar.get(Calendar.MONTH)] + " "
                    + calendar.get(Calendar.YEAR);
        } catch (Exception e) {
            return input;
        }
    }
}
