/*
 * Shows the device's last known position on a Google map and, around it, markers for events,
 * promotions or establishments that Volley fetches from a URL the host LocalisationActivity builds
 * from that position. callLocation reads the position, resets the map, locks its gestures and
 * starts getListFromRequest. The response callback turns each JSON entry into a model object in
 * populateMap, and listMarkers maps each marker id to that object so that a tap can show a card
 * for it in layoutObject. The fragment must be hosted by LocalisationActivity. Pending requests
 * carry the fragment as their tag, so onStop and callLocation can cancel them.
 */
package localisation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordenex.CustomApplication;
import com.lordenex.EventFicheActivity;
import com.lordenex.OrganisateurFicheActivity;
import com.lordenex.OrganisateurListFragment;
import com.lordenex.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Hashtable;
import java.util.Locale;

import metiers.Event;
import metiers.Organisateur;
import metiers.Promotion;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Tools;
import utils.TypeFaceHelper;

import views.SquareImageView;

/**
 * Keeps the last position and the pending request in fields, so onResume can resend a cancelled
 * request with the same coordinates.
 */
public class LocalisationMapFragment extends Fragment {
    private static final String TAG = LocalisationMapFragment.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private JsonObjectRequest request;
    /**
     * Last position read by callLocation. getListFromRequest builds its URL from these two fields,
     * so a resent request uses the position of the first one.
     */
    private float latitude;
    private float longitude;
    /**
     * Gate for callLocation: while true, the next call that has location data loads the list and
     * sets this to false. After that, further calls do nothing until the field is set back to true
     * from outside.
     */
    public boolean loadingList = true;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private RelativeLayout blocLoading;
    private LinearLayout layoutObject;

    // Google Map
    private GoogleMap googleMap;
    private MapView mapView;

    /**
     * Maps a marker id to the Event, Promotion or Organisateur it was placed for. The
     * current-position marker is not in it, so tapping that marker shows no card.
     */
    private Hashtable<String, Object> listMarkers = new Hashtable<>();

    public LocalisationMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.localisation_map, container, false);

        layoutObject = (LinearLayout) rootView.findViewById(R.id.layout_object);

        blocLoading = (RelativeLayout) rootView.findViewById(R.id.bloc_loading);

        // Get a handle to the MapView
        mapView = (MapView) rootView.findViewById(R.id.map);
        // The MapView needs the fragment lifecycle forwarded to it (onCreate, onResume, onPause,
        // onLowMemory, onDestroy), or the map will not draw or release its resources.
        mapView.onCreate(savedInstanceState);

        // Gets to GoogleMap from the MapView and does initialization stuff
        MapsInitializer.initialize(getActivity());
        // Can be null. callLocation, addMarker and the response callbacks each check it before
        // use.
        googleMap = mapView.getMap();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* Volley */
        CustomApplication customApplication = (CustomApplication) getActivity()
                .getApplication();
        // The application's shared queue. Requests are added here and cancelled by the fragment
        // tag.
        mRequestQueue = customApplication.getVolleyRequestQueue();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // A request cancelled by onStop before its answer is sent again.
        if (request != null && request.isCanceled()) {
            getListFromRequest();
        }
        // Reads the location library's latest fix on each resume. Only the first call that finds
        // data while loadingList is true loads anything.
        callLocation(new LocationInfo(getActivity()));
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Either loads the list around the known position or, when no position has been received yet,
     * asks the location library for a fresh update and returns without loading.
     */
    public void callLocation(LocationInfo locationInfo) {
        if (locationInfo != null && loadingList) {
            if (locationInfo.anyLocationDataReceived()) {
                loadingList = false;
                latitude = locationInfo.lastLat;
                longitude = locationInfo.lastLong;
                Log.e(TAG, "Lat = " +latitude);
                Log.e(TAG, "Lgt = " +longitude);
                // Without a map nothing is drawn and no request is sent, but loadingList is
                // already false, so later calls will not retry.
                if (googleMap != null) {
                    // create marker
                    LatLng currentLatLgt = new LatLng(latitude, longitude);
                    // Removes the markers of any previous load before the position marker is drawn
                    // again.
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions()
                            .position(currentLatLgt)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                    // For zooming automatically to the location of the marker
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLgt, 10.0f));
                    // Gestures stay off while the list is loading. They are turned back on when
                    // the answer or the error arrives.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Only markers placed by populateMap are in listMarkers, so other taps
                            // leave the card area as it is.
                            if (listMarkers.size() > 0 && listMarkers.containsKey(marker.getId())) {
                                Object object = listMarkers.get(marker.getId());
                                // The card area holds one card at a time: the previous card is
                                // removed before the new one is added.
                                if (layoutObject.getChildCount() > 0) {
                                    layoutObject.removeAllViews();
                                }
                                if (object != null) {
                                    if (object instanceof Event) {
                                        final Event event = (Event) object;
                                        layoutObject.addView(createEventView(event));
                                    } else if (object instanceof Organisateur) {
                                        final Organisateur organisateur = (Organisateur) object;
                                        layoutObject.addView(createOrganisateurView(organisateur));
                                    }

                                    // An object of neither type leaves the area empty but shown.
                                    layoutObject.setVisibility(View.VISIBLE);
                                }
                            }
                            // Returning false keeps the map's default marker behaviour, which
                            // centres the camera on the marker and opens its info window.
                            return false;
                        }
                    });

                    // The card from an earlier selection stays hidden until the next marker tap.
                    layoutObject.setVisibility(View.GONE);
                    // Call data. An answer still due for the former filters would add its markers
                    // to the new ones, so it is dropped.
                    mRequestQueue.cancelAll(this);
                    getListFromRequest();
                }
            } else {
                LocationLibrary.forceLocationUpdate(getActivity());
            }
        }
    }

    /**
     * Needs latitude and longitude to have been set by callLocation. It shows the loading block,
     * which both callbacks hide again.
     */
    private void getListFromRequest() {
        // Start call
        String url = ((LocalisationActivity)getActivity()).getUrlWithoutLimit(latitude, longitude);
        Log.e(TAG, "url = " + url);
        blocLoading.setVisibility(View.VISIBLE);

        // Request for array of object
        request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        Log.e(TAG, "reponse = " + jsonObj.toString());
                        try {
                            JSONArray jArrayObjects;
                            // No error
                            if (jsonObj.has("count") && jsonObj.has("data")) {
                                int count = jsonObj.getInt("count");
                                // A count of zero or less shows the none-found message and adds no
                                // markers, even if data holds entries.
                                if (count > 0) {
                                    jArrayObjects = jsonObj.getJSONArray("data");
                                    // Populate map
                                    populateMap(jArrayObjects);
                                } else {
                                    Crouton.showText(getActivity(), getActivity().getResources().getString(R.string.localisation_none), Style.INFO);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException", e);
                            Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_data), Style.ALERT).show();
                        }

                        // Runs after success, an empty result and a parse error alike, so the map
                        // is unlocked once any answer has come.
                        if (googleMap != null) {
                            googleMap.getUiSettings().setAllGesturesEnabled(true);
                        }

                        blocLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "VolleyError", volleyError);
                Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_network), Style.ALERT).show();
                if (googleMap != null) {
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                }
                blocLoading.setVisibility(View.GONE);
            }
        });

        // The fragment tag lets cancelAll(this) in callLocation and onStop find the request. The
        // field keeps it so onResume can check isCanceled and send it again.
        request.setTag(this);
        mRequestQueue.add(request);
    }

    /**
     * Reads the object kind from the activity, with null meaning event, and builds one model per
     * entry. Event and promo entries read the same keys, with a Promotion made for promo, while
     * etablissement entries use OrganisateurListFragment's keys. Any other kind adds no markers. A
     * missing key or a value of the wrong type throws JSONException and stops the loop.
     */
    private void populateMap(JSONArray jsonArrayObjects) throws JSONException {
        String objectType = ((LocalisationActivity)getActivity()).objectType;
        if (objectType == null) {
            objectType = "event";
        }

        for (int i = 0 ; i < jsonArrayObjects.length() ; i++){
            JSONObject jsonObject = jsonArrayObjects.getJSONObject(i);

            if (objectType.equals("event") || objectType.equals("promo")) {
                Event event = new Event();
                if (objectType.equals("promo")) {
                    // A Promotion replaces the plain Event so the card's click handler can tell
                    // the two apart with instanceof.
                    event = new Promotion();
                }

                event.setId(jsonObject.getInt("id"));
                event.setTitre(jsonObject.getString("titre"));
                event.setMiniature(jsonObject.getString("miniature"));
                event.setCouverture(jsonObject.getString("couverture"));
                event.setDateDebut(jsonObject.getString("date_debut"));
                event.setDateFin(jsonObject.getString("date_fin"));
                event.setOrganisateurName(jsonObject.getString("organisateur"));
                event.setLatitude(jsonObject.getDouble("latitude"));
                event.setLongitude(jsonObject.getDouble("longitude"));

                Marker marker = addMarker(event.getLatitude(), event.getLongitude());
                // The marker id is the key the click listener looks up.
                listMarkers.put(marker.getId(), event);
            } else if (objectType.equals("etablissement")) {
                Organisateur org = new Organisateur();
                org.setId(jsonObject.getInt(OrganisateurListFragment.KEY_JSON_ID_ORG));
                org.setName(jsonObject.getString(OrganisateurListFragment.KEY_JSON_NOM_ORG));
                org.setDescription(jsonObject.getString(OrganisateurListFragment.KEY_JSON_DESC_ORG));
                org.setVille(jsonObject.getString(OrganisateurListFragment.KEY_JSON_VILLE));
                org.setLogo(jsonObject.getString(OrganisateurListFragment.KEY_JSON_LOGO_ORG));
                org.setCouverture(jsonObject.getString(OrganisateurListFragment.KEY_JSON_COUVERTURE_ORG));
                org.setLatitude(jsonObject.getDouble("latitude"));
                org.setLongitude(jsonObject.getDouble("longitude"));

                Marker marker = addMarker(org.getLatitude(), org.getLongitude());
                listMarkers.put(marker.getId(), org);
            }
        }
    }

    /**
     * Adds a marker in the default colour, unlike the azure one for the current position. Returns
     * null when there is no map.
     */
    private Marker addMarker(double latitude,  double longitude) {
        Marker marker = null;
        if (googleMap != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng));
        }
        return marker;
    }

    /**
     * Builds the card shown under the map for an event or promotion. Tapping it opens
     * EventFicheActivity with the type, id and cover image. Title, date and organiser are set only
     * when present, so missing fields keep the layout's defaults.
     */
    private View createEventView(final Event event) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.localisation_map_event_item, null);

        // UI
        TextView tvTitle = (TextView) v.findViewById(R.id.titre);
        TextView tvDate = (TextView) v.findViewById(R.id.date);
        TextView tvOrganisateur = (TextView) v.findViewById(R.id.organisateur);
        SquareImageView imgMiniature = (SquareImageView)v.findViewById(R.id.miniature);

        // update UI with data
        if (event != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra carries Promotion's type for promotions and Event's type
                    // otherwise, chosen by the object's class.
                    String s = Event.getType();
                    if (event instanceof Promotion)
                        s = Promotion.getType();

                    Intent ficheIntent = new Intent(getActivity(), EventFicheActivity.class);
                    ficheIntent.putExtra("event_type", s);
                    ficheIntent.putExtra("eid", event.getId());
                    ficheIntent.putExtra("couverture", event.getCouverture());
                    startActivity(ficheIntent);
                }
            });
            // update texts
            if (event.getTitre() != null) {
                tvTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
                tvTitle.setText(event.getTitre());
            }

            // Both dates must be non-empty. They are parsed as year-month-day, and a value in
            // another format makes parseLocalDate throw.
            if (event.getDateDebut() != null && !event.getDateDebut().equals("") && event.getDateFin() != null && !event.getDateFin().equals("")) {
                tvDate.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));

                // If multiple days event
                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale(Locale.FRANCE);
                LocalDate dateDebut = formatter.parseLocalDate(event.getDateDebut());
                LocalDate dateFin = formatter.parseLocalDate(event.getDateFin());

                String strDate = null;
                // Dates more than one day apart use the range format, with both days and short
                // month names: starting on the 3rd and ending on the 5th gives 2 days. Ending on
                // the 4th gives 1, so the single-day format shows the weekday, day and full month
                // of the start only.
                if (Days.daysBetween(dateDebut, dateFin).getDays() > 1) {
                    strDate = String.format(getActivity().getResources().getString(R.string.localisation_list_date_long_event),
                            String.valueOf(dateDebut.getDayOfMonth()), dateDebut.monthOfYear().getAsShortText(Locale.FRENCH),
                            String.valueOf(dateFin.getDayOfMonth()), dateFin.monthOfYear().getAsShortText(Locale.FRENCH));
                } else {
                    strDate = String.format(getActivity().getResources().getString(R.string.localisation_list_date_short_event),
                            dateDebut.dayOfWeek().getAsText(Locale.FRENCH), String.valueOf(dateDebut.getDayOfMonth()),
                            dateDebut.monthOfYear().getAsText(Locale.FRENCH));
                }

                if (strDate != null) {
                    tvDate.setText(Tools.ucFirst(strDate));
                }
            }

            if (event.getOrganisateurName() != null) {
                tvOrganisateur.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, getActivity()));
                tvOrganisateur.setText(event.getOrganisateurName());
            }

            // update image
            imgMiniature.getLayoutParams().width = Math.round(Tools.getScreenWidth(getActivity()) * 15 / 100);

            if (event.getMiniature() != null && !event.getMiniature().equals("")) {
                // The shared ImageLoader loads the image asynchronously. A null or empty URL uses
                // the bundled placeholder instead.
                imageLoader.displayImage(event.getMiniature(), imgMiniature);
            } else {
                // Display integrated picture
                imgMiniature.setImageResource(R.drawable.mini_noimage);
            }
        }
        return v;
    }

    /**
     * Builds the card for an establishment. Tapping it opens OrganisateurFicheActivity with the
     * establishment's id and cover image. Name and city are set only when present.
     */
    private View createOrganisateurView(final Organisateur organisateur) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.localisation_map_organisateur_item, null);

        // UI
        TextView tvName = (TextView) v.findViewById(R.id.name);
        TextView tvCity = (TextView) v.findViewById(R.id.ville);
        CircleImageView imgLogo = (CircleImageView)v.findViewById(R.id.logo);

        // update UI with data
        if (organisateur != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ficheIntent = new Intent(getActivity(), OrganisateurFicheActivity.class);
                    ficheIntent.putExtra("id_organisateur", organisateur.getId());
                    ficheIntent.putExtra("couverture", organisateur.getCouverture());
                    startActivity(ficheIntent);
                }
            });
            // update texts
            if (organisateur.getName() != null) {
                tvName.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
                tvName.setText(organisateur.getName());
            }

            if (organisateur.getVille() != null) {
                tvCity.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
                tvCity.setText(organisateur.getVille());
            }

            // update image
            imgLogo.getLayoutParams().height = imgLogo.getLayoutParams().width = Math.round(Tools.getScreenWidth(getActivity()) * 15 / 100);

            if (organisateur.getLogo() != null && !organisateur.getLogo().equals("")) {
                imageLoader.displayImage(organisateur.getLogo(), imgLogo);
            } else {
                // Display integrated picture
                imgLogo.setImageResource(R.drawable.mini_noimage);
            }
        }
        return v;
    }

    @Override
    public void onStop() {
        // Cancelling by tag drops pending responses, whose callbacks use getActivity() and the
        // views. onResume sends a cancelled request again.
        mRequestQueue.cancelAll(this);
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any Crouton messages still queued for the activity, such as those the response
        // callbacks show.
        Crouton.clearCroutonsForActivity(getActivity());
        mapView.onDestroy();
    }
}
