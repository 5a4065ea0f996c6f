/*
 * Keeps rating-prompt counters and a few app flags in private SharedPreferences files,
 * "managerating" for the rating prompt and "manageapp" for the rest. Every method is static and
 * reads or writes its keys right away with apply(), so nothing is kept in memory between calls.
 */
package com.rensazo.cleaner;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingPrefs {

    /**
     * Counts one launch per call and returns true only when this call brings the count to exactly
     * 3 and the prompt has never been counted as shown. From a fresh state, calls 1 and 2 return
     * false, call 3 returns true and call 4 returns false. Any other call may bump "manage_show"
     * when "manage_no" is 3, or reset both launch counters once the global count reaches 3.
     */
    public static boolean shouldShowRatingDialog(final Context context)
    {
        boolean showDialog=false;
        SharedPreferences prefs=context.getSharedPreferences("managerating", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        int shownCount=prefs.getInt("manage_show",0);
        int noCount=prefs.getInt("manage_no",0);
        int globalLaunchCount=prefs.getInt("launch_count_global",0);
        int launchCount=prefs.getInt("launch_count_clean",0);
        launchCount++;
        // The incremented count is written before the check, so it persists even on calls that
        // return false.
        editor.putInt("launch_count_clean", launchCount).apply();
        if (launchCount==3 && shownCount==0){
            showDialog=true;}
        else{
            if(noCount==3){
                editor.putInt("manage_show", prefs.getInt("manage_show", 0)+1 ).apply();
            }
            if(globalLaunchCount>=3){
                editor.remove("launch_count_clean").apply();
                editor.remove("launch_count_global").apply();
            }
        }
        return showDialog;
    }

    /**
     * Stores the string under "admString" and returns false whatever was written.
     */
    public static boolean saveAdmString(Context context, String str) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("manageapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPrefs.edit();
        ed.putString("admString", str).apply();
        return false;
    }

    public static boolean isAdmStringMissing(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("manageapp", Context.MODE_PRIVATE);
        String admString = sharedPrefs.getString("admString", null);
        return admString==null;
    }

    /**
     * Returns true only the first time it is called for this preference file, because it flips the
     * stored flag to false on that call.
     */
    public static boolean consumeFirstAlarmFlag(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("manageapp", Context.MODE_PRIVATE);
        boolean first = sharedPrefs.getBoolean("alarMngFirst", true);
        if (first) {
            sharedPrefs.edit().putBoolean("alarMngFirst", false).apply();
        }
        return first;
    }
}
