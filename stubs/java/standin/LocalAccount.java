// Part of the VK and Facebook SDK stand-ins (those SDKs can't be had here): the local account that
// their sign-in, requests and sharing answer with, read once from the class-path resource
// /social_accounts.json.
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

public final class LocalAccount {

    public static final String RESOURCE = "/social_accounts.json";

    private static Map<String, LocalAccount> accounts;

    public String id;
    public int userId;
    public String firstName;
    public String lastName;
    public String email;
    public String accessToken;

    /** The account of the network ("vk" or "facebook") in the data file, or null. */
    public static synchronized LocalAccount load(String network) {
        if (accounts == null) {
            accounts = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                    .fromJson(new InputStreamReader(LocalAccount.class.getResourceAsStream(RESOURCE),
                                    Charset.forName("UTF-8")),
                            new TypeToken<Map<String, LocalAccount>>() { }.getType());
        }
        return accounts.get(network);
    }
}
