// Part of the stand-in for the VK Android SDK (can't be had here): the local VK account that
// sign-in and users.get answer with, read once from the class-path resource
// /social_accounts.json (its "vk" object).
package com.vk.sdk;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class VKStandInAccount {

    public static final String RESOURCE = "/social_accounts.json";

    private static VKStandInAccount loaded;

    public int userId;
    public String firstName;
    public String lastName;
    public String accessToken;

    private static final class AccountsFile {
        VKStandInAccount vk;
    }

    /** The account from the data file, or null when the file or its "vk" entry is missing. */
    public static synchronized VKStandInAccount load() {
        if (loaded != null) {
            return loaded;
        }
        InputStream in = VKStandInAccount.class.getResourceAsStream(RESOURCE);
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
            if (file != null && file.vk != null && file.vk.accessToken != null) {
                loaded = file.vk;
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
