/*
 * Static checks for form input: phone length, email shape, letters-only names and numeric strings,
 * plus an instance variant that flags an EditText with an error.
 */
package ua.com.velladex.velladex.validator;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator
{
     String MobilePattern = "[0-9]{10}";

    public static boolean isValidMobile(String phone)
     {
        boolean check;
        // Only the length is tested, so any 10 characters pass, e.g. "abcdefghij".
        if (phone.length() < 10 || phone.length() > 10)
        {
            check = false;

        }
        else
         {
         check = true;
     }
  return check;

}

    public static boolean isValidMail(String email)
    {

        String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(EMAIL_STRING);
        Matcher m = p.matcher(email);
        return m.matches();
    }


    /**
     * Checks the EditText's current text and shows the error on that field when it fails.
     */
    private boolean isOnlyAphabet(EditText editText, String email)
    {
        boolean check;
        Pattern ps = Pattern.compile("^[a-zA-Zа-яА-Я ]+$");
        Matcher ms = ps.matcher(editText.getText().toString());
        check = ms.matches();

        if (!check)
        {
            editText.setError("Не корректный Email");
        }
        return check;
    }

    public static boolean isOnlyAphabet(String name)
    {
        // Allows Latin, Russian Cyrillic, the Ukrainian letters і, ї, є, ґ, and spaces; an empty
        // string fails because "+" needs one character.
        Pattern ps = Pattern.compile("^[a-zA-Zа-яА-ЯёЁіІїЇєЄґҐ ]+$");
        Matcher ms = ps.matcher(name);
        return ms.matches();
    }

    public static boolean isNumeric(String value) {
        boolean valid = false;
        try {
            // parseDouble also accepts forms such as "1e3", "NaN", "Infinity" and surrounding
            // whitespace, so these return true.
            Double.parseDouble(value);
            valid = true;
        } catch (NumberFormatException nfe) {
        }
        return valid;
    }
}
