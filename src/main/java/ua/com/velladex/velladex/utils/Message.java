package ua.com.velladex.velladex.utils;

/**
 * A typed text posted on the Otto bus. PreferencesActivity uses type 0 for "birthday ok" and
 * type 1 for "birthday invalid".
 */
public class Message {

    private int type;
    private String message;

    public Message(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
