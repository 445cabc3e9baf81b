/*
 * Two UI helpers. pushActivity starts an activity from a context, passing string extras and
 * playing a push-left transition. getLetteralTime turns a timestamp into a localized "time ago"
 * phrase by choosing among manageLanguage keys.
 */
package manage.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravato.vnp2.R;

import java.util.HashMap;

import manage.Utility;
import manage.manageLanguage;

public class Helper {
    public static final String UUID = "uuid";
    public static void pushActivity (Context context,Class c, HashMap<String,String> extras){
        // A request code of -1 means no result is wanted, so startActivity is used.
        pushActivity (context,c,extras,-1);
    }

    public static void pushActivity (Context context,Class c, HashMap<String,String> extras,int requestCode) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity)context;
        Intent intent = new Intent(activity,c);
        if (extras != null){
            for (String k : extras.keySet ()){
                // A failure while adding one extra is swallowed, so the remaining extras are still
                // added.
                try{
                    String o    = extras.get (k);
                    intent.putExtra (k,o);
                } catch (Exception e){

                }
            }
        }
        if (requestCode != -1){
            activity.startActivityForResult(intent, requestCode);
        }else{
            activity.startActivity(intent);
        }
        // The transition is set right after the start call so it applies to this launch.
        activity.overridePendingTransition (R.anim.push_left_in,R.anim.push_left_out);
    }


    /**
     * The age is current minus _timestamp, in getCurrentTimestamp's units, split into bands at 60,
     * 3600, 86400 and 2592000. Example: an age of 5400 falls in the hour band, 5400/3600 = 1.5
     * rounds to 2, and "miss_hours" is filled with 2. Any age below 60, including a negative one,
     * gives "miss_minute".
     */
    public static String getLetteralTime(int _timestamp) {
        int current = Utility.getCurrentTimestamp();
        String date ;
        int time    = current - _timestamp;
        if (time < 60){
            date    = manageLanguage.getInstance().getTranslate("miss_minute");
        }else if (time < 60*60){
            // Math.round on a float: 90 gives 1.5, which rounds to 2. The minute band has no
            // special case for 1, so ages from 60 to 89 use "miss_minutes" with 1.
            int minuti = Math.round(time / 60F);
            date    = manageLanguage.getInstance().replace("miss_minutes", minuti);
        }
        else if (time < 60*60*24){
            int ore = Math.round(time / (60*60F));
            if (ore == 1)
            date = manageLanguage.getInstance().getTranslate("miss_hour");
            else date = manageLanguage.getInstance().replace("miss_hours", ore);
        }else if (time < 60*60*24*30){
            int giorni = Math.round(time / (60*60*24F));
            if (giorni == 1)
                date = manageLanguage.getInstance().getTranslate("miss_day");

            else {
                date = String.format("%d giorni fa", giorni);
                date = manageLanguage.getInstance().replace("miss_days", giorni);
            }
            }
        else{
            // Months are 30-day periods: an age of 4000000 gives 1.54, which rounds to 2 months.
            int mesi = Math.round(time / (60*60*24*30F));
            if (mesi == 1)
                date = manageLanguage.getInstance().getTranslate("miss_month");
            else date = manageLanguage.getInstance().replace("miss_months", mesi);
        }

        return date;
    }
}
