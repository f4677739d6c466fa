/*
 * Shows a non-cancellable rating prompt once the stored usage time passes the next multiple of
 * ConstantConfig.Star_Interval, and records the user's answer in preferences. Accepting sets the
 * have-star flag, which stops all later prompts, and opens this app's store page. Declining saves
 * how many intervals have passed, which pushes the next prompt to the following multiple.
 */
package com.solmetec.apps.dj99.util.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;

import es.dmoral.toasty.R;

public class StarUtils {
    private static AlertDialog mStarDialog;
    public static void showStarComment(Context context){
        if(SystemPrefrenceIO.getInstance().getBool("StrCtDj99ConfigGroup", ConstantConfig.STR_HAVE_STAR_KEY)){
            return;
        }
        final long cur_use_time = SystemPrefrenceIO.getInstance().getLong("StrCtDj99ConfigGroup", "StsRv19LbmRyrgLwd");
        long show_start_time =  SystemPrefrenceIO.getInstance().getLong("StrCtDj99ConfigGroup", ConstantConfig.STR_SHOW_STAR_COMMENT_TIMES_KEY);
        // Example with interval I: a stored count of 0 prompts at use time I; declining at 2.5I
        // stores 2.5I / I, which integer division makes 2, so the next prompt waits until 3I.
        if(cur_use_time >= ConstantConfig.Star_Interval*(show_start_time+1)){
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert);
            // With cancel disabled, one of the two buttons must be pressed, so every shown prompt
            // ends by writing preferences.
            builder.setCancelable(false);
            builder.setTitle("求五星好评");
            builder.setMessage("您的好评非常重要，会鼓励攻城狮哥哥加班加点改进用户体验哦~\n");
            builder.setPositiveButton("帮助一下", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemPrefrenceIO.getInstance().writeBool("StrCtDj99ConfigGroup", ConstantConfig.STR_HAVE_STAR_KEY, true);
                    MarketInstallUtils.marketDownAndInstall("com.solmetec.apps.dj99");
                    mStarDialog.dismiss();
                    mStarDialog = null;
                }
            });
            builder.setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemPrefrenceIO.getInstance().writeBool("StrCtDj99ConfigGroup", ConstantConfig.STR_HAVE_STAR_KEY,false);
                    SystemPrefrenceIO.getInstance().writeLong("StrCtDj99ConfigGroup",ConstantConfig.STR_SHOW_STAR_COMMENT_TIMES_KEY,cur_use_time / ConstantConfig.Star_Interval);
                    mStarDialog.dismiss();
                    mStarDialog =null;
                }
            });
            mStarDialog = builder.create();
            mStarDialog.show();
        }
    }
}
