// Part of the stand-in for the Facebook Android SDK 3.x (can't be had here): the local Facebook
// account that sign-in, the "me" request and sharing answer with, read once from the class-path
// resource /social_accounts.json (its "facebook" object).
package com.facebook;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class FacebookStandInAccount {

    public static final String RESOURCE = "/social_accounts.json";

    private static FacebookStandInAccount loaded;

    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public String accessToken;

    private static final class AccountsFile {
        FacebookStandInAccount facebook;
    }

    /** The account from the data file, or null when the file or its "facebook" entry is missing. */
    public static synchronized FacebookStandInAccount load() {
        if (loaded != null) {
            return loaded;
        }
        InputStream in = FacebookStandInAccount.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(in, "UTF-8");
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
            AccountsFile file = gson.fromJson(reader, AccountsFile.class);
            if (file != null && file.facebook != null && file.facebook.accessToken != null) {
                loaded = file.facebook;
            }
            return loaded;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                } else {
                    in.close();
                }
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
