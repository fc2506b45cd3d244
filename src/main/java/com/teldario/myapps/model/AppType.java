/*
 * Classifies apps by origin and keeps a process-wide on/off flag for each type, backed by default
 * SharedPreferences and keyed by each constant's name. getFilter loads the map on first use,
 * loadFilter rebuilds it from preferences, and saveFilter writes the current map back.
 */
package com.teldario.myapps.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.EnumMap;

public enum AppType {
    UNKNOWN,
    SYSTEM,
    DEBUG,
    GOOGLE_PLAY,
    SAMSUNG,
    AMAZON,
    SLIDE_ME;

    private static EnumMap<AppType, Boolean> sTypeFilter;

    /**
     * Only the four market constants get a display name; UNKNOWN, SYSTEM and DEBUG give an empty
     * string.
     */
    public String getShortStr(){
        String res;

        switch (this){
            case GOOGLE_PLAY: res = "Google Play"; break;
            case SAMSUNG:     res = "Samsung Apps"; break;
            case AMAZON:      res = "Amazon Appstore"; break;
            case SLIDE_ME:    res = "Slide ME"; break;
            default:          res = "";
        }
        return res;
    }

    // ---------- STATIC ------------------------------------------

    public static void loadFilter(Context context){
        sTypeFilter = new EnumMap<>(AppType.class);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        for (AppType tt : AppType.values()){
            loadValue(tt, sp, sTypeFilter);
        }
    }

    public static EnumMap<AppType, Boolean> getFilter(Context context){
        if (sTypeFilter == null){
            loadFilter(context);
        }
        return sTypeFilter;
    }

    public static void saveFilter(Context context){
        // Does nothing if the map was never loaded; apply writes asynchronously.
        if (sTypeFilter != null){

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();

            for (AppType typ : AppType.values()){
                editor.putBoolean(typ.toString(), sTypeFilter.get(typ));
            }
            editor.apply();
        }
    }

    private static void loadValue(AppType typ, SharedPreferences sp, EnumMap<AppType, Boolean> map){
        // A type that was never saved reads as true, so before any save every type maps to true.
        boolean value = sp.getBoolean(typ.toString(), true);
        map.put(typ, value);
    }
}
