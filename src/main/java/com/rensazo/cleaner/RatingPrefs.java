package com.rensazo.cleaner;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingPrefs {

    /**
     * Counts a launch on every call. Returns true only when this is the third launch and
     * "manage_show" is still 0.
     */
    public static boolean shouldShowRatingDialog(final Context context)
    {
        boolean apprating=false;
        SharedPreferences manageratingprefs=context.getSharedPreferences("managerating", Context.MODE_PRIVATE);
        SharedPreferences.Editor rateeditor=manageratingprefs.edit();
        int managshow=manageratingprefs.getInt("manage_show",0);
        int managno=manageratingprefs.getInt("manage_no",0);
        int launch_count_global=manageratingprefs.getInt("launch_count_global",0);
        int  launch_count_mng_app=manageratingprefs.getInt("launch_count_clean",0);
        launch_count_mng_app++;
        rateeditor.putInt("launch_count_clean", launch_count_mng_app).apply();
        if (launch_count_mng_app==3 && managshow==0){
            apprating=true;}
        else{
            // Once "manage_no" is 3, each call that doesn't show the dialog raises "manage_show",
            // which keeps the dialog off.
            if(managno==3){
                rateeditor.putInt("manage_show", manageratingprefs.getInt("manage_show", 0)+1 ).apply();
            }
            // A global count of 3 or more resets both counters, so the next call counts as launch
            // 1 again.
            if(launch_count_global>=3){
                rateeditor.remove("launch_count_clean").apply();
                rateeditor.remove("launch_count_global").apply();
            }
        }
        return apprating;
    }

    public static boolean saveAdmString(Context context, String str) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("manageapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPrefs.edit();
        ed.putString("admString", str).apply();
        return false;
    }

    public static boolean isAdmStringMissing(Context context) {
        SharedPreferences sptemp = context.getSharedPreferences("manageapp", Context.MODE_PRIVATE);
        String admStrTemp = sptemp.getString("admString", null);
        return admStrTemp==null;
    }

    public static boolean consumeFirstAlarmFlag(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("manageapp", Context.MODE_PRIVATE);
        // A missing key reads as true, so only the first call returns true; it then stores false.
        Boolean flat = sharedPrefs.getBoolean("alarMngFirst", true);
        if (flat) {
            sharedPrefs.edit().putBoolean("alarMngFirst", false).apply();
        }
        return flat;
    }
}
