/*
 * Keeps one string under "theImage" in the "holiday_image" preferences and returns "" when nothing
 * is stored. The lazily created single instance uses double-checked locking, and the preferences
 * come from the first caller's context. setImage writes asynchronously with apply.
 */
package com.teltenex.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;

public class HolidayImageStore {

    private static HolidayImageStore instance;
    private static SharedPreferences prefs;

    private HolidayImageStore(){

    }

    public static HolidayImageStore getInstance(Context context){
        if(instance==null){
            synchronized (HolidayImageStore.class){
                if(instance==null){
                    prefs = context.getSharedPreferences("holiday_image", Context.MODE_PRIVATE);
                    instance = new HolidayImageStore();
                }
            }
        }
        return instance;
    }

    public String getImage(){
        return prefs.getString("theImage","");
    }

    public void setImage(String theImage){
        prefs.edit().putString("theImage",theImage).apply();
    }

}
