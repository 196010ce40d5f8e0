package com.lordenex;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

/**
 * Process-wide setup, done once before any activity starts. It covers the Volley queue, the image
 * cache, location updates and the Facebook SDK.
 */
public class CustomApplication extends Application {

    public static final String TAG = CustomApplication.class.getSimpleName();
    private RequestQueue mVolleyRequestQueue;

    // CONSTANTS
    public static final String FACEBOOK_APP_NAMESPACE = "Corsica Move";
    public static final String PACKAGE_NAME = "com.lordenex";

    @Override
    public void onCreate() {
        super.onCreate();

        // getVolleyRequestQueue returns null until this line has run.
        initialiseVolley();
        initialiseImageLoader();
        initialiseLocationLibrary();
        initialiseSimpleFacebook();
    }

    /**
     * Création et démarrage de la file de requêtes Volley
     */
    private void initialiseVolley(){

        this.mVolleyRequestQueue = Volley.newRequestQueue(getApplicationContext());
        this.mVolleyRequestQueue.start();

    }

    /**
     * Ajout du système de cache de l'image
     */
    private void initialiseImageLoader(){

        // Resetting the view before loading clears a reused view, so it does not keep showing the
        // previous image while the new one loads. Images are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        // MD5 turns each image URL into a fixed-length name that is always valid as a disk cache
        // file name.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .defaultDisplayImageOptions(options)
            .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // génère un nom de fichier en md5 a la fin du lien de l'image
            .build();
        ImageLoader.getInstance().init(config);

    }

    private void initialiseLocationLibrary(){
        // turn on debug output of the library - but you may want to switch this off when you publish your app
        LocationLibrary.showDebugOutput(true);
        // On a device with no location providers, initialisation throws. The exception is only
        // logged, so the app still starts, just without location updates.
        try {
            // the library needs to know who it's constants file is - use you're own packageName to ensure you get broadcasts
            LocationLibrary.initialiseLibrary(getBaseContext(), PACKAGE_NAME);

        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "UnsupportedOperationException thrown - the device doesn't have any location providers");
        }

    }

    /**
     * Nous devons entrer certaines informations propre à notre application afin de creer le Sdk
     */
    private void initialiseSimpleFacebook(){
        // méthode pour donner les permissions à l'app
        Permission[] permissions = new Permission[] {
                Permission.EMAIL,
                Permission.PUBLISH_ACTION
        };

        // The app id is read from a string resource. The namespace reuses FACEBOOK_APP_NAMESPACE,
        // and the permissions requested are email and publishing.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getResources().getString(R.string.key_facebook_app)) // Enfin nous devons utiliser notre clé d'application pour lier le SDK à notre appli
                .setNamespace(FACEBOOK_APP_NAMESPACE)
                .setPermissions(permissions)
                .build();

        // enfin pour l'initialiser il suffit d'appeler :
        SimpleFacebook.setConfiguration(configuration);
    }

    public RequestQueue getVolleyRequestQueue(){
        return this.mVolleyRequestQueue;
    }

    /**
     * Android does not call onTerminate on production devices, so stopping the queue here only
     * happens in emulated processes.
     */
    @Override
    public void onTerminate() {
        this.mVolleyRequestQueue.stop();
        super.onTerminate();
    }
}
