package ua.com.velladex.velladex.response;

/**
 * Reply of login_social: {"token": String}.
 */
public class SocialTokenResponce {
    private String token;

    public String getToken() {
        return token;
    }
}
