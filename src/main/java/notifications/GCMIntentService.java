/*
 * Handles incoming push messages on the service's worker thread. onHandleIntent accepts only
 * non-empty data messages; canLaunchNotification checks them against the user's saved notification
 * preferences; generateNotification then posts a notification that opens EventFicheActivity for
 * the event. A message passes only if notifications are switched on, its region is among the
 * selected regions, and at least one of its theme ids is among the selected themes. Promotion
 * messages are checked against a separate theme list. The wake lock held for the incoming intent
 * is released at the end of every onHandleIntent, whether or not a notification was shown.
 */
package notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lordenex.EventFicheActivity;
import com.lordenex.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Arrays;

import metiers.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Service that take the Notification received and generate a notification
 *
 */
public class GCMIntentService extends IntentService {
	
	/**
	 * Every post uses the same id, so a new notification replaces the one already shown instead of
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String TAG = IntentService.class.getSimpleName();

    private SharedPreferences sharedPreferences;
    /**
     * Set to the service itself and used to read preferences and string resources.
     */
    private Context mContext;

    /**
     * The properties value is a JSON text holding a numeric region and a themes array of objects
     * that each carry an id.
     */
    private static final String KEY_RESPONSE_EVENT_PROPERTIES = "proprietes";
    private static final String KEY_RESPONSE_EVENT_PROPERTIES_REGION = "region";
    private static final String KEY_RESPONSE_EVENT_PROPERTIES_THEMES = "themes";
    private static final String KEY_RESPONSE_EVENT_PROPERTIES_THEMES_ID = "id";

    private static final String KEY_RESPONSE_TICKER = "ticker";
    private static final String KEY_RESPONSE_TITLE = "titre";
    private static final String KEY_RESPONSE_ORGANISATEUR = "organisateur";
    private static final String KEY_RESPONSE_EVENT_TYPE = "type";
    private static final String KEY_RESPONSE_EVENT_COUVERTURE = "couverture";
    private static final String KEY_RESPONSE_EVENT_ID = "id";

	public GCMIntentService() {
		super(TAG);
        mContext = this;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	    Bundle extras = intent.getExtras();
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver
	    String messageType = gcm.getMessageType(intent);

        Log.e(TAG, "Receive message");
        Log.e(TAG, messageType);
	    
	    // Messages of any other type, and messages without extras, are ignored; the wake lock is
	    // still released below.
	    if(extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        {
            //Create notification
            if(canLaunchNotification(extras))
            {
                generateNotification(extras);
            }
	    }
	    
	    //Allows the device to sleep again by releasing the lock
	    GCMBroadcastReceiver.completeWakefulIntent(intent);
	}



    private boolean canLaunchNotification(Bundle extras)
    {
        // Both flags start false, so every path that skips a check, including notifications being
        // switched off, rejects the message.
        boolean flag_region = false;
        boolean flag_theme = false;

        if(extras != null)
        {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);


            // SharedPreferences for notifications
            boolean stateNotifications = sharedPreferences.getBoolean(mContext.getResources().getString(R.string.notifications_key_notifs_state), false);

            //if notifications are enabled by the user
            if(stateNotifications)
            {
                // The saved selections join ids with this token, and split reads it as a regex,
                // which matches it literally because it holds no special characters. The default
                // value is the token alone, and splitting it returns an empty array. With nothing
                // saved, the length checks below therefore fail and the message is rejected.
                String separator = "@separator@";

                String eventProperties = null;
                String eventType = null;

                if(extras.containsKey(KEY_RESPONSE_EVENT_PROPERTIES) && extras.getString(KEY_RESPONSE_EVENT_PROPERTIES) != null)
                    eventProperties = extras.getString(KEY_RESPONSE_EVENT_PROPERTIES);

                if(extras.containsKey(KEY_RESPONSE_EVENT_TYPE) && extras.getString(KEY_RESPONSE_EVENT_TYPE) != null)
                    eventType = extras.getString(KEY_RESPONSE_EVENT_TYPE);

                // Without properties, neither the region nor the themes can match.
                if(eventProperties == null)
                    return false;

                try
                {
                    JSONObject jsonObjectProperties = new JSONObject(eventProperties);

                    // A message with no region is treated as region 0, so it passes only if "0" is
                    // among the selected regions.
                    int currentRegionId = 0;
                    if(jsonObjectProperties.has(KEY_RESPONSE_EVENT_PROPERTIES_REGION))
                        currentRegionId = jsonObjectProperties.getInt(KEY_RESPONSE_EVENT_PROPERTIES_REGION);

                    //Check region
                    String[] listRegionsSelected = sharedPreferences.getString(mContext.getResources().getString(R.string.notifications_key_regions), separator).split(separator);
                    if(listRegionsSelected.length > 0)
                    {
                        //if regions are selected, available or not
                        for(String currentRegion : listRegionsSelected){
                            // Example: a saved value "3@separator@7" splits into ["3","7"], so a
                            // message with region 7 sets the region flag.
                            if(currentRegion.equals(String.valueOf(currentRegionId))){
                                //if selected region equals to currentRegion
                                flag_region = true;
                                break;
                            }
                        }
                    }


                    //Check theme
                    String[] listThemesSelected;

                    //PROMOTION OR NOT
                    if(eventType != null && eventType.equals(Promotion.getType()))
                    {
                        //if promotion, we take the promo themes
                        listThemesSelected = sharedPreferences.getString(mContext.getResources().getString(R.string.notifications_key_themes_promos), separator).split(separator);
                    }
                    else
                    {
                        //if not promotion, we take the event themes
                        listThemesSelected = sharedPreferences.getString(mContext.getResources().getString(R.string.notifications_key_themes_sorties), separator).split(separator);
                    }

                    JSONArray jsonArrayCurrentThemes;
                    if(jsonObjectProperties.has(KEY_RESPONSE_EVENT_PROPERTIES_THEMES))
                        jsonArrayCurrentThemes = jsonObjectProperties.getJSONArray(KEY_RESPONSE_EVENT_PROPERTIES_THEMES);
                    else
                        jsonArrayCurrentThemes = null;

                    // Theme ids are collected as strings so that they compare with the split
                    // preference strings. getString also turns numeric ids into text. Theme
                    // objects without an id are skipped.
                    final ArrayList<String> listCurrentThemes = new ArrayList<String>();
                    if(jsonArrayCurrentThemes != null && jsonArrayCurrentThemes.length() > 0)
                    {
                        //if themes for the notifications
                        for(int i=0; i<jsonArrayCurrentThemes.length(); i++)
                        {
                            //get theme
                            JSONObject currentTheme = jsonArrayCurrentThemes.getJSONObject(i);
                            //add the id in the list
                            if(currentTheme.has(KEY_RESPONSE_EVENT_PROPERTIES_THEMES_ID))
                                listCurrentThemes.add(currentTheme.getString(KEY_RESPONSE_EVENT_PROPERTIES_THEMES_ID));
                        }
                    }

                    if(listThemesSelected.length > 0 && listCurrentThemes.size() > 0)
                    {
                        for(String currentThemeId : listCurrentThemes)
                        {
                            // Example: selected themes ["2","5"] and message themes ["4","5"]
                            // match on "5". The first match is enough.
                            if(Arrays.asList(listThemesSelected).contains(currentThemeId))
                            {
                                flag_theme = true;
                                break;
                            }
                        }
                    }
                }
                catch(JSONException e)
                {
                    // Properties that are not a JSON object, a non-numeric region or a theme entry
                    // that is not an object all end here and reject the message.
                    Log.e(TAG, "JSONException", e);
                    flag_region = false;
                    flag_theme = false;
                }
            }
        }

        // The region check and the theme check must both pass.
        return (flag_region && flag_theme);
    }
	
	/**
	 * Each field falls back to an empty string, null or 0 when its key is missing, so a partial
	 * payload still produces a notification.
	 */
	private void generateNotification(Bundle extras) {
        String ticker = "";
        String title = "";
        String organisateur = "";
        String eventType = null;
        String couverture = null;
        int eventId = 0;

        if(extras.containsKey(KEY_RESPONSE_TICKER) && extras.getString(KEY_RESPONSE_TICKER) != null)
            ticker = extras.getString(KEY_RESPONSE_TICKER);

        if(extras.containsKey(KEY_RESPONSE_TITLE) && extras.getString(KEY_RESPONSE_TITLE) != null)
            title = extras.getString(KEY_RESPONSE_TITLE);

        if(extras.containsKey(KEY_RESPONSE_ORGANISATEUR) && extras.getString(KEY_RESPONSE_ORGANISATEUR) != null)
            organisateur = extras.getString(KEY_RESPONSE_ORGANISATEUR);

        if(extras.containsKey(KEY_RESPONSE_EVENT_TYPE) && extras.getString(KEY_RESPONSE_EVENT_TYPE) != null)
            eventType = extras.getString(KEY_RESPONSE_EVENT_TYPE);

        if(extras.containsKey(KEY_RESPONSE_EVENT_COUVERTURE) && extras.getString(KEY_RESPONSE_EVENT_COUVERTURE) != null)
            couverture = extras.getString(KEY_RESPONSE_EVENT_COUVERTURE);

        // Payload values arrive as strings, so the event id is parsed; text that is not a number
        // makes parseInt throw NumberFormatException.
        if(extras.containsKey(KEY_RESPONSE_EVENT_ID) && extras.getString(KEY_RESPONSE_EVENT_ID) != null)
            eventId = Integer.parseInt(extras.getString(KEY_RESPONSE_EVENT_ID));


        Intent notificationIntent = new Intent(this, EventFicheActivity.class);
        notificationIntent.putExtra("event_type", eventType);
        notificationIntent.putExtra("eid", eventId);
        notificationIntent.putExtra("couverture", couverture);
        // The current time cast to int gives each notification its own request code. With flags 0,
        // a PendingIntent matching an earlier one would be returned unchanged with its old extras.
        // Intents that differ only in extras count as matching, so the request code keeps each
        // event's extras.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent pIntent = PendingIntent.getActivity(this, requestID, notificationIntent, 0);

        // The organiser is shown as the title and the event title as the body text.
        Notification noti = new NotificationCompat.Builder(this)
                .setTicker(ticker)
                .setContentTitle(organisateur)
                .setContentText(title)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pIntent).build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped; DEFAULT_SOUND plays the
        // default notification sound.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.defaults |= Notification.DEFAULT_SOUND;// Ajout du son
		
		notificationManager.notify(NOTIFICATION_ID, noti);
		
		WakeLocker.acquire(this);
		WakeLocker.release();
	    
	}

}
