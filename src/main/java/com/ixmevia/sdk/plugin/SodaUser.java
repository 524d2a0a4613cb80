/*
 * Singleton holding two string lists filled from package.json by init, which must run after
 * AppContext.packageConfig is set; before that both lists are empty.
 */
package com.ixmevia.sdk.plugin;

import com.elvorix.AppContext;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The user plugin: the permissions the game asks for and the SDK methods the channel supports,
 * both read from package.json when the plugin initializes.
 */
public class SodaUser {

    private static final SodaUser instance = new SodaUser();

    private final List<String> permissions = new ArrayList<>();
    private final List<String> supports = new ArrayList<>();

    private SodaUser() {
    }

    public static SodaUser getInstance() {
        return instance;
    }

    public void init() {
        read("permissions", permissions);
        read("support", supports);
    }

    private void read(String key, List<String> into) {
        // Cleared first, so a repeated init replaces the lists instead of adding to them.
        into.clear();
        JSONArray array = AppContext.packageConfig == null ? null : AppContext.packageConfig.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString turns a non-string element into its text, e.g. 5 into "5".
            into.add(array.optString(i));
        }
    }

    public String[] getPermissionArray() {
        return permissions.toArray(new String[0]);
    }

    public boolean isSupport(String method) {
        // Exact, case-sensitive match of the whole method name.
        return supports.contains(method);
    }
}
