/*
 * Shows the detail screen of one event or promotion. onCreate reads the id, type and cover URL
 * from the launching intent, fetches the event as JSON through the application's Volley queue, and
 * renderUI fills the views from the response. The cover extra decides, before super.onCreate, both
 * the theme and whether the layout gets a fading header image. The event field is set only by
 * renderUI, cleared when rendering fails, and checked by the share menu and onRestart. Requests
 * are tagged with the activity so onStop can cancel them, and Facebook login results reach
 * SimpleFacebook through onActivityResult.
 */
package com.lordenex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.manuelpeinado.fadingactionbar.extras.actionbarcompat.FadingActionBarHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import metiers.Event;
import metiers.Organisateur;
import metiers.Photo;
import metiers.Promotion;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DevelopperUtils;
import utils.Tools;
import utils.TypeFaceHelper;

import views.SquareImageView;

public class EventFicheActivity extends ActionBarActivity {

    private static final String TAG = EventFicheActivity.class.getSimpleName();

    /**
     * Query parameter names appended by getUrl.
     */
    private static final String KEY_REQUEST_PARAM_ID = "id";
    private static final String KEY_REQUEST_PARAM_EVENT_TYPE = "eventType";

    /**
     * Response keys read by renderUI; each is read only when present, but a response without titre
     * is ignored and one without date_debut or date_fin is treated as a data error.
     */
    private static final String KEY_JSON_TITRE = "titre";
    private static final String KEY_JSON_DESC = "description";
    private static final String KEY_JSON_COUVERTURE = "couverture";
    private static final String KEY_JSON_ORGANISATEUR_ID = "organisateur_id";
    private static final String KEY_JSON_ORGANISATEUR = "organisateur";
    private static final String KEY_JSON_ORGANISATEUR_LOGO = "logo";
    private static final String KEY_JSON_ORGANISATEUR_REGION = "organisateur_region";
    private static final String KEY_JSON_ORGANISATEUR_COUVERTURE = "organisateur_couverture";
    private static final String KEY_JSON_DATE_DEBUT = "date_debut";
    private static final String KEY_JSON_DATE_FIN = "date_fin";
    private static final String KEY_JSON_LATITUDE = "latitude";
    private static final String KEY_JSON_LONGITIUDE = "longitude";
    /**
     * The photos array and its per-photo size keys are parsed only when the event is a Promotion.
     */
    private static final String KEY_JSON_ORG_PHOTO = "photos";
    private static final String KEY_JSON_ORG_MINIATURE = "miniature";
    private static final String KEY_JSON_ORG_MEDIUM = "medium";
    private static final String KEY_JSON_ORG_HIGH = "high";

    /**
     * Prefix compared with the package names of activities that accept a plain-text send.
     */
    private static final String TWITTER_APP_PACKAGE = "com.twitter.android";

    private RequestQueue mRequestQueue;

    /**
     * Both point at this activity so anonymous listeners can reach it, where this would mean the
     * listener.
     */
    private Context mContext = this;
    private Activity mActivity = this;

    private SimpleFacebook mSimpleFacebook;

    private ProgressBar progressBar;
    private LinearLayout layoutContent;

    private ImageView imageCouverture;

    private TextView tvTitre;

    private TextView tvDescription;

    private TextView tvOrganisateur, tvOrganisateurRegion;
    private ImageView logo;

    private TextView tvDateDebutTitre, tvDateDebut;

    private TextView tvDateFinTitre, tvDateFin;

    private RelativeLayout btnMap;

    private LinearLayout blocOrganisateur;

    private LinearLayout blocImages;
    private LinearLayout layoutGallery;

    /**
     * Set from the intent extras in onCreate; idEvent stays 0 when the eid extra is missing or
     * zero, and eventType falls back to Event.getType().
     */
    private String eventType;
    private int idEvent;
    private String couverture;

    /**
     * Null until renderUI runs and reset to null when rendering throws; the share menu and
     * onRestart test it.
     */
    private Event event;

    /**
     * Loads the cover, the organiser logo and the gallery thumbnails into their ImageViews.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Extras are read before super.onCreate because setTheme only takes effect before the window
     * content is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Intent intent = getIntent();

        final Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("event_type") && extras.getString("event_type") != null) {
                eventType = extras.getString("event_type");
            }

            // getInt yields 0 for a missing key, so an absent or zero eid leaves idEvent at its
            // default and the request then asks for id=0.
            if (extras.containsKey("eid") && extras.getInt("eid") != 0) {
                idEvent = extras.getInt("eid");
            }

            if (extras.containsKey("couverture") && extras.getString("couverture") != null) {
                couverture = extras.getString("couverture");
            }
        }

        eventType = (eventType != null) ? eventType : Event.getType();

        // Only a non-empty cover URL selects the translucent action bar theme that the fading
        // header layout in initialiseUI is drawn under.
        if (couverture != null && !couverture.equals("")) {
            setTheme(R.style.Theme_Move_TranslucentActionBar);
        }

        super.onCreate(savedInstanceState);

        // The views must be looked up before the request is sent, since renderUI writes into them
        // when the response arrives.
        initialiseUI();

        CustomApplication customApplication = (CustomApplication) getApplication();

        // The queue belongs to the application and outlives this activity, which is why requests
        // are tagged and cancelled by tag in onStop.
        mRequestQueue = customApplication.getVolleyRequestQueue();

        // Set here too, as a recreated activity gets the login result before onResume.
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        getInfosFromRequest();
    }

    /**
     * Configures the action bar, picks the content layout, then looks up the views renderUI fills;
     * the lookups must follow setContentView in both branches, because findViewById searches the
     * content set there.
     */
    private void initialiseUI() {
        getSupportActionBar().setIcon(R.drawable.ic_actionbar);

        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        // Inflated with no parent; it is attached to the screen only when it becomes the fading
        // header below.
        imageCouverture = (ImageView) getLayoutInflater().inflate(R.layout.event_fiche_couverture, null);

        if (couverture != null && !couverture.equals("")) {
            // With a cover, event_fiche is placed under imageCouverture as a scrolling header, and
            // the solid action bar background fades in over it.
            FadingActionBarHelper helper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.ab_solid_move)
                    .headerView(imageCouverture)
                    .allowHeaderTouchEvents(true)
                    .contentLayout(R.layout.event_fiche);

            setContentView(helper.createView(this));

            // Called after setContentView so the helper can bind to this activity's action bar.
            helper.initActionBar(this);
        } else {
            setContentView(R.layout.event_fiche);
        }

        if (couverture != null && !couverture.equals("")) {
            if (imageCouverture != null) {
                // The header takes 30% of the screen height, e.g. a 1920 px tall screen gives 576
                // px.
                imageCouverture.getLayoutParams().height = Math.round((Tools.getScreenHeight(this) * 30) / 100);

                imageCouverture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery opens with a single image: the cover URL from the intent
                        // extra, not the one from the response.
                        ArrayList<String> list = new ArrayList<String>();

                        list.add(couverture);

                        Intent intent = new Intent(mContext, GalleryActivity.class);

                        intent.putStringArrayListExtra("listImages", list);

                        startActivity(intent);
                    }
                });
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        layoutContent = (LinearLayout) findViewById(R.id.content);

        tvTitre = (TextView) findViewById(R.id.titre);

        tvDescription = (TextView) findViewById(R.id.desc);

        tvOrganisateur = (TextView) findViewById(R.id.organisateur);

        tvOrganisateurRegion = (TextView) findViewById(R.id.organisateur_region);

        logo = (ImageView) findViewById(R.id.logo);

        tvDateDebutTitre = (TextView) findViewById(R.id.date_debut_titre);

        tvDateDebut = (TextView) findViewById(R.id.date_debut);

        tvDateFinTitre = (TextView) findViewById(R.id.date_fin_titre);

        tvDateFin = (TextView) findViewById(R.id.date_fin);

        btnMap = (RelativeLayout) findViewById(R.id.btn_map);

        blocOrganisateur = (LinearLayout) findViewById(R.id.bloc_organisateur);

        blocImages = (LinearLayout) findViewById(R.id.bloc_images);
        layoutGallery = (LinearLayout) findViewById(R.id.gallery);

    }

    /**
     * Builds a GET URL with the values appended as they are, e.g. idEvent 42 and eventType T give
     * "cm_getEventInfo.php?id=42&eventType=T" after the script base URL.
     */
    private String getUrl () {
        String url = DevelopperUtils.getScriptUrl() + "cm_getEventInfo.php";

        url += "?" + KEY_REQUEST_PARAM_ID + "=" + idEvent + "&" + KEY_REQUEST_PARAM_EVENT_TYPE + "=" + eventType;

        return url;
    }

    private void getInfosFromRequest() {
        Log.e(TAG, getUrl());

        // A null request body makes Volley send the request as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                getUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "response = " + response.toString());

                        try {
                            // A response without titre renders nothing and leaves event unchanged,
                            // so the progress bar stays up and onRestart will ask again if event
                            // is still null.
                            if (response.has(KEY_JSON_TITRE)) {
                                renderUI(response);
                            }
                        } catch (JSONException | IllegalArgumentException e) {
                            Log.e(TAG, "JSONException", e);

                            // An event that could not be rendered is not shared either.
                            event = null;

                            Crouton.makeText(mActivity, getResources().getString(R.string.error_data), Style.ALERT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "VolleyError", error);

                        // A network error leaves event as it was, so onRestart can retry when it
                        // is still null.
                        Crouton.makeText(mActivity, getResources().getString(R.string.error_network), Style.ALERT).show();
                    }
                }
        );

        // Tagging the request with this activity lets onStop drop it through cancelAll(this). Any
        // response that comes after that is never delivered to the listeners; onRestart asks again.
        jsonObjectRequest.setTag(this);

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the model first (Event or Promotion, then the organiser) and only then fills the
     * views. Views are written in order and the content is revealed only in the last step, so a
     * throw part-way leaves the title and organiser views filled while the progress bar stays
     * visible.
     */
    private void renderUI(JSONObject jsonObj) throws JSONException {
        // The type from the extras, not the response, decides whether a Promotion is built.
        if (eventType.equals(Promotion.getType())) {
            this.event = new Promotion();
        } else {
            this.event = new Event();
        }

        /** Event */
        if (jsonObj.has(KEY_JSON_TITRE)) {
            this.event.setTitre(jsonObj.getString(KEY_JSON_TITRE));
        }

        if (jsonObj.has(KEY_JSON_DESC)) {
            this.event.setDescription(jsonObj.getString(KEY_JSON_DESC));
        }

        if (jsonObj.has(KEY_JSON_COUVERTURE)) {
            this.event.setCouverture(jsonObj.getString(KEY_JSON_COUVERTURE));
        }

        if (jsonObj.has(KEY_JSON_DATE_DEBUT)) {
            this.event.setDateDebut(jsonObj.getString(KEY_JSON_DATE_DEBUT));
        }

        if (jsonObj.has(KEY_JSON_DATE_FIN)) {
            this.event.setDateFin(jsonObj.getString(KEY_JSON_DATE_FIN));
        }

        if (jsonObj.has(KEY_JSON_LATITUDE)) {
            // org.json getDouble also accepts a numeric string and throws JSONException for
            // anything it cannot turn into a number.
            this.event.setLatitude(jsonObj.getDouble(KEY_JSON_LATITUDE));
        }

        if (jsonObj.has(KEY_JSON_LONGITIUDE)) {
            this.event.setLongitude(jsonObj.getDouble(KEY_JSON_LONGITIUDE));
        }

        if (this.event instanceof Promotion) {
            if (jsonObj.has(KEY_JSON_ORG_PHOTO)) {
                JSONArray jsonArrayPhotos = jsonObj.getJSONArray(KEY_JSON_ORG_PHOTO);

                // An empty photos array leaves the promotion's photo list unset, and the gallery
                // block then stays hidden.
                if (jsonArrayPhotos.length() > 0) {
                    ArrayList<Photo> listPhotos = new ArrayList<Photo>();

                    for (int i = 0; i < jsonArrayPhotos.length(); i++) {
                        // Each element must be an object or getJSONObject throws; a missing size
                        // key leaves that size unset on the Photo.
                        JSONObject objPhoto = jsonArrayPhotos.getJSONObject(i);

                        Photo photo = new Photo();

                        if (objPhoto.has(KEY_JSON_ORG_MINIATURE)) {
                            photo.setMiniature(objPhoto.getString(KEY_JSON_ORG_MINIATURE));
                        }

                        if (objPhoto.has(KEY_JSON_ORG_MEDIUM)) {
                            photo.setMedium(objPhoto.getString(KEY_JSON_ORG_MEDIUM));
                        }

                        if (objPhoto.has(KEY_JSON_ORG_HIGH)) {
                            photo.setHigh(objPhoto.getString(KEY_JSON_ORG_HIGH));
                        }

                        listPhotos.add(photo);
                    }

                    ((Promotion)this.event).setListPhotos(listPhotos);
                }
            }
        }

        /** Organisateur */
        final Organisateur organisateur = new Organisateur();

        if (jsonObj.has(KEY_JSON_ORGANISATEUR_ID)) {
            // getInt throws JSONException when organisateur_id is present but not numeric, which
            // aborts the whole render.
            organisateur.setId(jsonObj.getInt(KEY_JSON_ORGANISATEUR_ID));
        }

        if (jsonObj.has(KEY_JSON_ORGANISATEUR)) {
            organisateur.setName(jsonObj.getString(KEY_JSON_ORGANISATEUR));
        }

        if (jsonObj.has(KEY_JSON_ORGANISATEUR_LOGO)) {
            organisateur.setLogo(jsonObj.getString(KEY_JSON_ORGANISATEUR_LOGO));
        }

        if (jsonObj.has(KEY_JSON_ORGANISATEUR_REGION)) {
            organisateur.setRegion(jsonObj.getString(KEY_JSON_ORGANISATEUR_REGION));
        }

        if (jsonObj.has(KEY_JSON_ORGANISATEUR_COUVERTURE)) {
            organisateur.setCouverture(jsonObj.getString(KEY_JSON_ORGANISATEUR_COUVERTURE));
        }

        /** Rendu UI */
        if (imageCouverture != null  && this.event.getCouverture() != null  && !this.event.getCouverture().equals("")) {
            imageLoader.displayImage(this.event.getCouverture(), imageCouverture);
        }

        // Captures the local organiser built above; the next screen receives its id and its cover
        // URL as extras.
        blocOrganisateur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, OrganisateurFicheActivity.class);

                intent.putExtra("id_organisateur", organisateur.getId());

                intent.putExtra("couverture", organisateur.getCouverture());

                startActivity(intent);
            }
        });

        tvOrganisateur.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));

        tvOrganisateur.setText(organisateur.getName());

        tvOrganisateurRegion.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));

        // The region is inserted into a format string resource; a region never set gives the text
        // "null" there.
        tvOrganisateurRegion.setText(String.format(getResources().getString(R.string.event_fiche_region), organisateur.getRegion()));

        if (logo != null) {
            imageLoader.displayImage(organisateur.getLogo(), logo);
        }

        tvTitre.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));

        tvTitre.setText(this.event.getTitre());

        // Both dates must match "yyyy-MM-dd HH:mm:ss". The display drops the year and the seconds,
        // so "yyyy-MM-dd HH:mm:ss" becomes "dd/MM HH:mm". A missing date is a data error, as is one
        // in another pattern (IllegalArgumentException).
        if (this.event.getDateDebut() == null || this.event.getDateFin() == null) {
            throw new JSONException("date_debut or date_fin missing");
        }

        // Both formatters use only numeric fields, so the locale does not change the output;
        // parsing and printing share the default time zone, so the hours carry over as written.
        final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.FRANCE);

        final DateTimeFormatter formatterOutput = DateTimeFormat.forPattern("dd/MM HH:mm").withLocale(Locale.FRANCE);

        tvDateDebutTitre.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));

        DateTime dateDebut = formatter.parseDateTime(this.event.getDateDebut());

        String strDateDebut = formatterOutput.print(dateDebut);

        tvDateDebut.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));

        tvDateDebut.setText(strDateDebut);

        tvDateFinTitre.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));

        DateTime dateFin = formatter.parseDateTime(this.event.getDateFin());

        String strDateFin = formatterOutput.print(dateFin);

        tvDateFin.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));

        tvDateFin.setText(strDateFin);

        // Reads the event field when clicked rather than a captured copy; no adresse key is read
        // from the response here, so the snippet extra depends only on what Event returns.
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyMapActivity.class);

                intent.putExtra("lat", event.getLatitude());

                intent.putExtra("lgt", event.getLongitude());

                intent.putExtra("map_title", event.getTitre());

                if (event.getAdresse() != null && !event.getAdresse().equals("")) {
                    intent.putExtra("map_snippet", event.getAdresse());
                }

                startActivity(intent);
            }
        });

        tvDescription.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));

        tvDescription.setText(this.event.getDescription());

        if (this.event instanceof Promotion) {
            final ArrayList<Photo> listPhotos = ((Promotion)this.event).getListPhotos();

            if (listPhotos != null && listPhotos.size() > 0) {
                for (final Photo photo : listPhotos) {
                    // The cast holds because getImageToGallery always builds a SquareImageView;
                    // thumbnails use the medium URL while the full-screen gallery gets the high
                    // URLs.
                    SquareImageView imageView = (SquareImageView) getImageToGallery(photo.getMedium());

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> list = new ArrayList<String>();

                            for (Photo p : listPhotos) {
                                list.add(p.getHigh());
                            }

                            // indexOf gives the position of the first matching photo; -1 and 0
                            // both map to 0, e.g. the third photo opens the gallery at index 2.
                            int currentPosition = (listPhotos.indexOf(photo) > 0) ? listPhotos.indexOf(photo) : 0;

                            Intent intent = new Intent(mContext, GalleryActivity.class);

                            intent.putStringArrayListExtra("listImages", list);

                            intent.putExtra("currentPosition", currentPosition);

                            startActivity(intent);
                        }
                    });

                    layoutGallery.addView(imageView);
                }

                // The images block is revealed only when at least one thumbnail was added.
                blocImages.setVisibility(View.VISIBLE);
            }
        }

        // Reached only if nothing above threw, so content is shown only for a fully rendered
        // event.
        progressBar.setVisibility(View.GONE);

        layoutContent.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one thumbnail for layoutGallery: 30% of the screen width (e.g. 324 px on a 1080 px
     * wide screen), height wrapping its content, 5 dp margins on every side, cropped to fill, with
     * the image loaded asynchronously.
     */
    private View getImageToGallery (String path) {
        SquareImageView squareImageView = new SquareImageView(mContext);

        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(Math.round((Tools.getScreenWidth(mActivity)* 30)/100), LinearLayout.LayoutParams.WRAP_CONTENT);

        int margin = Tools.convertDensityToPixel(5, mContext);

        paramsImage.setMargins(margin, margin, margin, margin);

        squareImageView.setLayoutParams(paramsImage);

        squareImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageLoader.displayImage(path, squareImageView);

        return squareImageView;

    }

    /**
     * Parses the start date with the same pattern as renderUI and builds "Weekday D Month" from
     * French names with ucFirst capitalising the weekday and month; the day has no leading zero. A
     * date in another pattern throws IllegalArgumentException here.
     */
    private String getShareContent (String title, String date) {
        final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.FRANCE);

        DateTime dateDebut = formatter.parseDateTime(date);

        String mDate = Tools.ucFirst(dateDebut.dayOfWeek().getAsText(Locale.FRENCH)) + " " + String.valueOf(dateDebut.getDayOfMonth()) + " " + Tools.ucFirst(dateDebut.monthOfYear().getAsText(Locale.FRENCH));

        return String.format(getResources().getString(R.string.event_fiche_share), title, mDate);
    }

    /**
     * Publishing waits for login: the feed is built and posted only in onLogin, with the cover as
     * picture when it is non-empty and as plain text otherwise. The other login callbacks are
     * empty, so a refused or failed login shows nothing.
     */
    private void shareToFacebook (final String title, final String date, final String couverture) {
        OnLoginListener onLoginListener =  new OnLoginListener() {
            @Override
            public void onLogin() {
                Feed feed;

                if (couverture != null && !couverture.equals("")) {
                    feed = new Feed.Builder()
                            .setMessage(getShareContent (title, date))
                            .setPicture(couverture)
                            .build();
                } else {
                    feed = new Feed.Builder()
                            .setMessage(getShareContent (title, date))
                            .build();
                }

                mSimpleFacebook.publish(feed, new OnPublishListener() {
                    @Override
                    public void onThinking() {
                        Toast.makeText(mContext, getResources().getString(R.string.event_fiche_share_facebook_thinking), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(String postId) {
                        Toast.makeText(mContext, getResources().getString(R.string.event_fiche_share_facebook_success), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {

            }

            @Override
            public void onThinking() {

            }

            @Override
            public void onException(Throwable throwable) {

            }

            @Override
            public void onFail(String s) {

            }
        };

        // On a recreated activity the login result arrives through onActivityResult, which is why
        // mSimpleFacebook is also set in onCreate.
        mSimpleFacebook.login(onLoginListener);
    }

    /**
     * Asks the package manager for activities that take a plain-text send and targets the first
     * whose package starts with TWITTER_APP_PACKAGE; when none matches, done stays false and
     * nothing is started or shown.
     */
    private void shareToTwitter (String title, String date) {
        boolean done = false;

        Intent tweetIntent = new Intent(Intent.ACTION_SEND);

        tweetIntent.putExtra(Intent.EXTRA_TEXT, getShareContent(title, date));

        tweetIntent.setType("text/plain");

        PackageManager packManager = getPackageManager();

        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for(ResolveInfo resolveInfo : resolvedInfoList){
            if(resolveInfo.activityInfo.packageName.startsWith(TWITTER_APP_PACKAGE)){
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                done=true;
                break;
            }
        }

        if(done){
            startActivity(tweetIntent);
        }
    }

    private void shareToEmail (String titre, String date) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // The message/rfc822 type limits the chooser to mail clients; the subject is the bare
        // title while the body holds the full share text.
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titre);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareContent(titre, date));

        // Without a mail client nothing is started, as for Twitter.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException", e);
        }
    }

    private void shareToMessage (String titre, String date) {
        // The data URI comes from a format resource filled with an empty argument, and the body
        // extra's key is also read from a resource.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getResources().getString(R.string.event_fiche_share_sms), "")));

        smsIntent.putExtra(getResources().getString(R.string.event_fiche_share_sms_body), getShareContent(titre, date));

        // Without a messaging app nothing is started, as for Twitter.
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fiche_event, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every share needs a rendered event with a title and start date; Facebook also needs a
     * non-null cover, though an empty one still publishes text only. It returns true for every
     * item, including unknown ones, so none is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                break;

            case R.id.share_facebook:
                if (event !=null && event.getTitre() != null && event.getDateDebut() != null && event.getCouverture() != null) {
                    shareToFacebook(event.getTitre(), event.getDateDebut(), event.getCouverture());
                }

                break;

            case R.id.share_twitter:
                if (event !=null && event.getTitre() != null && event.getDateDebut() != null ) {
                    shareToTwitter(event.getTitre(), event.getDateDebut());
                }

                break;

            case R.id.share_message:
                if (event !=null && event.getTitre() != null && event.getDateDebut() != null) {
                    shareToMessage(event.getTitre(), event.getDateDebut());
                }

                break;

            case R.id.share_email:
                if (event !=null && event.getTitre() != null && event.getDateDebut() != null) {
                    shareToEmail(event.getTitre(), event.getDateDebut());
                }

                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result so a Facebook login started by shareToFacebook can complete and call
        // onLogin.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the SimpleFacebook instance to this activity each time it comes to the front.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onStop cancelled the request, so it is sent again while no event has been rendered.
        if (event == null) {
            getInfosFromRequest();
        }
    }

    @Override
    public void onStop() {
       // Cancels by the tag set in getInfosFromRequest before the activity stops.
       mRequestQueue.cancelAll(this);

       super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes croutons still queued for this activity so none is shown after it is gone.
        Crouton.clearCroutonsForActivity(mActivity);

        super.onDestroy();
    }
}
