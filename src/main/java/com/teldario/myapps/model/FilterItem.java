/*
 * Manages a user-editable list of package filters stored as one JSON array string in default
 * SharedPreferences. Each FilterItem holds a pattern text, an enabled flag and a flag marking it
 * as one of the built-in TEMPLATES. loadList and saveListToPref round-trip the editable list,
 * while loadPatterns reads the same preference and compiles only the enabled entries into regular
 * expressions. FilterSettable lets a screen receive an edited list.
 */
package com.teldario.myapps.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterItem {

    private static final String DEBUG = "DEBUG";
    private static final String SYSTEM = "SYSTEM";
    private static final String GOOGLE_PLAY = "GOOGLE_PLAY";
    private static final String COM_ANDROID = "com.android.*";
    private static final String COM_GOOGLE_ANDROID = "com.google.android.*";

    /**
     * Default entries: three name app types and get their own text in getText, and two are package
     * regexes in which '.' matches any character.
     */
    public static final String[] TEMPLATES = {SYSTEM, DEBUG, GOOGLE_PLAY, COM_ANDROID, COM_GOOGLE_ANDROID };

    private static final String KEY_PREF_PATTERNS = "KEY_PREFS_PATTERN_0";

    private String pattern;
    private boolean enabled;
    /**
     * True for entries that came from TEMPLATES; getJSONStringFromList writes the enabled and
     * default keys only for these.
     */
    private boolean def;

    public String getPattern() {
        return pattern;
    }

    public boolean getDefault(){
        return def;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FilterItem(String pattern, boolean enabled, boolean def) {
        this.pattern = pattern;
        this.enabled = enabled;
        this.def = def;
    }

    public String getText(){
        String out;
        // The three type names get fixed text, and any other pattern is shown raw after a prefix.
        switch (pattern){
            case SYSTEM: out = "SYSTEM Apps"; break;
            case DEBUG: out = "DEBUG Apps"; break;
            case GOOGLE_PLAY: out = "Google Play Apps"; break;
            default: out = "Package pattern:  " + pattern;
        }
        return out;
    }

    // STATIC METHODS

    public static List<FilterItem> loadList(Context context){
        List<FilterItem> list = new ArrayList<>();

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing preference gives the templates as default entries, switched off.
            String json_str = prefs.getString(KEY_PREF_PATTERNS, null);
            if (json_str == null) {
                for (String template : TEMPLATES) {
                    list.add(new FilterItem(template, false, true));
                }
                return list;
            }

            // A malformed array string is caught below and yields an empty list, while a bad
            // single element is skipped and the rest still load.
            JSONArray json_arr = new JSONArray(json_str);

            for(int i = 0; i < json_arr.length(); i++) {
                try {
                    JSONObject obj = json_arr.getJSONObject(i);

                    // A missing enabled key reads as true and a missing default key as false,
                    // which matches how non-default items are written.
                    FilterItem item = new FilterItem(obj.getString("pattern"),
                            obj.optBoolean("enabled", true),
                            obj.optBoolean("default", false));
                    list.add(item);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    @SuppressWarnings("ThrowablePrintedToSystemOut")
    public static String getJSONStringFromList(List<FilterItem> list){
        JSONArray array = new JSONArray();

        for (FilterItem item : list){
            try {
                JSONObject obj = new JSONObject();
                obj.put("pattern", item.pattern);
                // Non-default items are written with the pattern alone, so on reload they come
                // back enabled and non-default whatever their enabled flag was.
                if (item.def) {
                    obj.put("enabled", item.enabled);
                    obj.put("default", item.def);
                }
                array.put(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    /**
     * Replaces the whole stored array; apply writes asynchronously.
     */
    public static void saveFilterToPrefs(Context context, String filter){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREF_PATTERNS, filter);
        editor.apply();
    }

    public static void saveListToPref(Context context, List<FilterItem> list){
        String str_to_save = getJSONStringFromList(list);
        saveFilterToPrefs(context, str_to_save);
    }

    /** Load Patterns */
    public static List<Pattern> loadPatterns(Context context){
        List<Pattern> list = new ArrayList<>();

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Unlike loadList, a missing preference gives no patterns rather than the templates.
            String json_str = prefs.getString(KEY_PREF_PATTERNS, "[]");

            JSONArray json_arr = new JSONArray(json_str);

            for(int i = 0; i < json_arr.length(); i++) {
                try {

                    JSONObject obj = json_arr.getJSONObject(i);
                    boolean enabled = obj.optBoolean("enabled", true);
                    String pattern = obj.getString("pattern");
                    // Each enabled entry is compiled as a regex, including the type names such as
                    // SYSTEM; a pattern that fails to compile is skipped by the inner catch.
                    if (enabled) {
                        list.add(Pattern.compile(pattern));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Implemented by whatever receives an edited filter list.
     */
    public interface FilterSettable {
        void setNewFilter(List<FilterItem> newFilter);
    }

}
