// Stand-in for the VK Android SDK (can't be had here): the named parameters of a VK API call,
// in the order given.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** Builds parameters from name, value, name, value, ... */
    public static VKParameters from(Object... nameValuePairs) {
        if (nameValuePairs.length % 2 != 0) {
            throw new IllegalArgumentException("parameters must come in name/value pairs");
        }
        VKParameters parameters = new VKParameters();
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            parameters.put(String.valueOf(nameValuePairs[i]), nameValuePairs[i + 1]);
        }
        return parameters;
    }
}
