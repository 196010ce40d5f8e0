/*
 * Registers or unregisters the device for push messages in two stages. First a background
 * AsyncTask calls Google Cloud Messaging. If that succeeds, manageDeviceFromRequest posts the
 * registration id, device name and app version to the app's server through the application's
 * Volley queue. The caller follows progress through OnRegistrationListener: onStart when a call
 * begins, then onSuccess or onError with the isRegister flag. The registration id is loaded
 * through NotificationsUtils at construction, replaced by the background task, and saved back
 * after every server reply. It is emptied after an unregister. closeRequest cancels the running
 * task and any queued request that carries this manager's tag.
 */
package notifications;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lordenex.CustomApplication;
import com.lordenex.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DevelopperUtils;
import utils.Tools;

public class GCMManager
{
    private static final String TAG = GCMManager.class.getSimpleName();

    // API keys & codes
    private static final String KEY_REQUEST_ACTION_REGISTER = "register";
    private static final String KEY_REQUEST_ACTION_UNREGISTER = "unregister";
    private final static String KEY_REQUEST_REG_ID = "regId";
    private final static String KEY_REQUEST_DEVICE_NAME = "device_name";
    private static final String KEY_REQUEST_APP_VERSION = "app_version";


    // UI elements
    private Context context;
    /**
     * Used for the connectivity check and to reach the application object.
     */
    private Activity activity;

    private RequestQueue mRequestQueue;
    private CustomApplication customApplication;

    private OnRegistrationListener mListener;
    /**
     * At most one task is kept: starting a new one cancels the previous one.
     */
    private RegisterInBackground mRegisterTask;

    private GoogleCloudMessaging gcm;
    /**
     * An empty string means no stored registration; registerDevice relies on this.
     */
    private String regid = "";

    /**
     * Both the AsyncTask result and Volley responses are delivered on the main thread, so these
     * callbacks run there.
     */
    public interface OnRegistrationListener
    {
        void onStart();
        void onSuccess(boolean isRegister, String success);
        void onError(boolean isRegister, String error);
    }


    public GCMManager(Context context, Activity activity, OnRegistrationListener listener)
    {
        this.context = context;
        this.activity = activity;
        this.mListener = listener;

        this.gcm = GoogleCloudMessaging.getInstance(this.context);
        this.regid = NotificationsUtils.getRegistrationId(this.context);

        // The activity's application must be a CustomApplication, or this cast throws
        // ClassCastException.
        this.customApplication = (CustomApplication) activity.getApplication();
        this.mRequestQueue = customApplication.getVolleyRequestQueue();
    }


    public void registerDevice()
    {
        if(mListener != null) mListener.onStart();
        // A device that already holds an id is reported through onError with an empty message, and
        // no network call is made.
        if(regid.equals(""))
        {
            if (mRegisterTask != null) mRegisterTask.cancel(true);
            if (Tools.isConnected(activity))
            {
                mRegisterTask = new RegisterInBackground(true);
                mRegisterTask.execute();
            }
            else
            {
                if(mListener != null) mListener.onError(true, context.getResources().getString(R.string.error_network));
            }
        }
        else
        {
            if(mListener != null) mListener.onError(true, "");
        }
    }

    public void unregisterDevice()
    {
        if(mListener != null) mListener.onStart();
        // Unregistering goes ahead whatever the stored id is.
        if(mRegisterTask != null) mRegisterTask.cancel(true);

        if(Tools.isConnected(activity))
        {
            mRegisterTask = new RegisterInBackground(false);
            mRegisterTask.execute();
        }
        else
        {
            if(mListener != null) mListener.onError(false, context.getResources().getString(R.string.error_network));
        }
    }

    /**
     * Method used to manage registerDevice and unregisterDevice
     */
    private void manageDeviceFromRequest(final boolean isRegister)
    {
        final String url = DevelopperUtils.getScriptUrl() + "notifications/manageDevice.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.e(TAG, "response = " + response);

                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    // The listener hears back when success is true with a message, or false with
                    // an error. Parse errors and network errors reach onError too; other replies
                    // call no listener method.
                    if (jsonObj.has("success"))
                    {
                        boolean success = jsonObj.getBoolean("success");
                        if (success)
                        {
                            if (jsonObj.has("message"))
                            {
                                if (mListener != null) mListener.onSuccess(isRegister, jsonObj.getString("message"));
                            }
                        }
                        else
                        {
                            if (jsonObj.has("error"))
                            {
                                if (mListener != null) mListener.onError(isRegister, jsonObj.getString("error"));
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "JSONException", e);
                    if (mListener != null) mListener.onError(isRegister, context.getResources().getString(R.string.error_data));
                }

                // This runs after every reply that reaches onResponse, including error replies and
                // unreadable ones. A register stores the id returned by the background task even
                // when the server reports an error; an unregister stores an empty id.
                if(!isRegister) regid = "";
                NotificationsUtils.storeRegistrationId(context, regid);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e(TAG, "VolleyError", error);
                // Network failures leave the stored id unchanged.
                if (mListener != null) mListener.onError(isRegister, context.getResources().getString(R.string.error_network));
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", isRegister ? KEY_REQUEST_ACTION_REGISTER : KEY_REQUEST_ACTION_UNREGISTER);
                params.put(KEY_REQUEST_REG_ID, String.valueOf(regid));
                params.put(KEY_REQUEST_DEVICE_NAME, String.valueOf(NotificationsUtils.getDeviceName()));
                params.put(KEY_REQUEST_APP_VERSION, DevelopperUtils.getVersionName(context));

                return params;
            }
        };
        // The tag lets closeRequest's cancelAll(this) remove only this manager's requests.
        request.setTag(this);
        mRequestQueue.add(request);
    }


    public void closeRequest()
    {
        // stop register request
        if(mRegisterTask != null) mRegisterTask.cancel(true);

        // Stop current request(s)
        if(mRequestQueue != null) mRequestQueue.cancelAll(this);
    }


    /**
     * Task that makes the device registration on GCM android servers
     */
    private class RegisterInBackground extends AsyncTask<Void, Void, String>
    {
        private boolean isRegister = false;

        public RegisterInBackground(boolean isRegister)
        {
            this.isRegister = isRegister;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String error = null;
            // A task cancelled before it starts skips the call to Google Cloud Messaging.
            if(!isCancelled())
            {
                try
                {
                    if (gcm == null) gcm = GoogleCloudMessaging.getInstance(context);

                    if(isRegister)
                    {
                        // To register the app into the Google Cloud Messaging service
                        // sender id is the Project number to get from google api console
                        regid = gcm.register("YOUR_GCM_SENDER_ID");
                    }
                    else
                    {
                        // To unregister the app from the Google Cloud Messaging service
                        gcm.unregister();
                    }
                }
                catch (IOException ex)
                {
                    Log.e(TAG, "IOException", ex);
                    error = ex.getMessage();
                }
            }
            return error;
        }

        @Override
        protected void onPostExecute(String error)
        {
            // Clears the reference so that later calls do not try to cancel a finished task.
            mRegisterTask = null;
            if(error == null)
            {
                // The server is contacted only after the Google Cloud Messaging step succeeded.
                manageDeviceFromRequest(isRegister);
            }
            else
            {
                if(mListener != null) mListener.onError(isRegister, error);
            }
        }

        @Override
        protected void onCancelled() {}
    }
}
