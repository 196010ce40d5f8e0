/*
 * Shows one organiser's detail screen. The organiser id and an optional cover URL come from the
 * launching intent, and a non-empty cover switches the screen to a translucent theme with a fading
 * action-bar header. The organiser JSON is fetched once through the application's shared Volley
 * queue, parsed into an Organisateur with its photos, offers and reviews, and then bound to the
 * views, with empty sections hidden. An action-bar item opens the review dialog, and its callback
 * posts the new review as a form with a progress dialog. Every request is tagged with this
 * activity, so onStop cancels them all, and onRestart sends the detail load again if it was
 * cancelled.
 */
package com.lordenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.manuelpeinado.fadingactionbar.extras.actionbarcompat.FadingActionBarHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import metiers.Avis;
import metiers.Offre;
import metiers.Organisateur;
import metiers.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Constants;
import utils.DevelopperUtils;
import utils.Tools;
import utils.TypeFaceHelper;
import utils.TypeFaceHelper.MyTypeFace;

import views.SquareImageView;

/**
 * Acts as the review dialog's listener, so the dialog reports the entered review back through
 * onDialogPositiveClick. mOrganisateur stays null until the detail response has been parsed, and
 * both the review menu item and the review POST depend on it being set.
 */
@SuppressWarnings("deprecation")
public class OrganisateurFicheActivity extends ActionBarActivity implements OrganisateurAvisDialogFragment.AvisDialogListener
{
	// The "id" param for request detail
	public static final String KEY_REQUEST_PARAM_ID = "id";	
	// The "oid" param for request add avis
	public static final String KEY_REQUEST_AVIS_PARAM_ID_ORGANISATEUR = "oid";
	// The "pseudo" param for request add avis
	public static final String KEY_REQUEST_AVIS_PARAM_PSEUDO = "pseudo";
	// The "message" param for request add avis
	public static final String KEY_REQUEST_AVIS_PARAM_MESSAGE = "message";
	// The "note" param for request add avis
	public static final String KEY_REQUEST_AVIS_PARAM_NOTE = "note";
	
	// JSON Node names
	public static final String KEY_JSON_ORG_ID = "id";
	/**
	 * The JSON keys below are read by createOrganisateur from the detail response. The review
	 * "note" key has the same value as the organiser's, but it is read from each nested review
	 * object rather than from the top level.
	 */
	public static final String KEY_JSON_ORG_LOGO = "logo";
	public static final String KEY_JSON_ORG_COUVERTURE = "couverture";	
	public static final String KEY_JSON_ORG_NOM = "nom";
	public static final String KEY_JSON_ORG_THEMES = "themes";
	public static final String KEY_JSON_ORG_DESC = "description";
	public static final String KEY_JSON_ORG_ADRESSE = "adresse";
	public static final String KEY_JSON_ORG_CP = "cp";
	public static final String KEY_JSON_ORG_VILLE = "ville";
	public static final String KEY_JSON_ORG_REGION = "region";
	public static final String KEY_JSON_ORG_LATITUDE = "latitude";
	public static final String KEY_JSON_ORG_LONGITUDE = "longitude";
	public static final String KEY_JSON_ORG_TEL = "telephone";
	public static final String KEY_JSON_ORG_EMAIL = "email";
	public static final String KEY_JSON_ORG_WEBSITE = "website";
	public static final String KEY_JSON_ORG_NOTE = "note";
	/**
	 * Each element of the "photos" array is an object with up to three URLs, keyed by the next
	 * three constants. The medium URL fills the thumbnail strip and the high URL is what the
	 * gallery receives.
	 */
	public static final String KEY_JSON_ORG_PHOTO = "photos";
	public static final String KEY_JSON_ORG_MINIATURE = "miniature";
	public static final String KEY_JSON_ORG_MEDIUM = "medium";
	public static final String KEY_JSON_ORG_HIGH = "high";	
	/**
	 * Each element of the "offres" array is an object with an optional title and an optional icon
	 * URL.
	 */
	public static final String KEY_JSON_ORG_OFFRES = "offres";
	public static final String KEY_JSON_ORG_OFFRES_TITLE = "titre";
	public static final String KEY_JSON_ORG_OFFRES_ICON = "icone";	
	/**
	 * Each element of the "avis" array is an object with optional pseudo, date, message and note.
	 */
	public static final String KEY_JSON_ORG_AVIS = "avis";	
	public static final String KEY_JSON_ORG_AVIS_PSEUDO = "pseudo";
	public static final String KEY_JSON_ORG_AVIS_DATE = "date";
	public static final String KEY_JSON_ORG_AVIS_MESSAGE = "message";
	public static final String KEY_JSON_ORG_AVIS_NOTE = "note";
	
	/**
	 * Log tag used for every network and parse error reported by this screen.
	 */
	private static final String TAG = OrganisateurFicheActivity.class.getSimpleName();
	
	// Organisateur
	private Organisateur mOrganisateur;
	
	// ID Organisateur
	private int idOrg = 0;
	
	// URL Couverture
	private String couverture;

	// Nombre d'avis initial max affiche
	private int nombreAvis = 3;
	
	// RequestQueue
	private RequestQueue mRequestQueue;
	// Requête des informations, relancée au retour si onStop l'a annulée
	private JsonObjectRequest requestInfos;
		
	// ImageLoader object
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	// Activity
	private Activity mActivity = this;
	
	// Context
	private Context mContext = this;
	
	// UI
	private ImageView imageCouverture;
	/**
	 * These view fields are all looked up in initUI and are only filled in updateFiche, after the
	 * detail response arrives.
	 */
	private ProgressBar progressBar, loadingLogo;
	private LinearLayout layoutContent, blocContact, blocImages, blocOffres;
	private LinearLayout layoutOffresContent, layoutGallery;
	private CircleImageView logo;
	private TextView nomUI, tvRegion, tvVille, tvAdresse, tvAdresseTitre;
	private TextView themesUI, descUI, tvEmail, tvEmailTitre, tvTel, tvTelTitre;
	private TextView tvWebsite,	tvWebsiteTitre;		
	private TextView tvOffresTitre, tvOffresHowtoUse, tvAvisTitle, tvAvisMoreTitre;
	private RatingBar rating;
	/**
	 * The email, phone and website blocs are each hidden on their own when their value is empty.
	 * blocContact is hidden only when all three are empty.
	 */
	private RelativeLayout btnMap, btnEmail, btnTel, btnWebsite, blocEmail, blocPhone,blocWebsite;
	private LinearLayout layoutAvis, blocAvisMore;
	private TextView tvAvisNone;

	/**
	 * The extras are read before super.onCreate because setTheme must run before the activity
	 * inflates any view. The cover extra decides both the theme and the layout chosen in initUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Get the Intent
		Intent i = getIntent();

		// Get the extras
		Bundle extras = i.getExtras();		

		// On recupere l'id de l'organisateur
		if(extras != null)
		{
			// An id of 0 counts as absent. idOrg then keeps its default of 0, and getUrl still
			// sends id=0.
			if(extras.containsKey("id_organisateur") && extras.getInt("id_organisateur") != 0)
			{
				idOrg = extras.getInt("id_organisateur");
			}

			// Without this extra, couverture stays null, and both the theme and initUI fall back
			// to the plain layout.
			if(extras.containsKey("couverture") && extras.getString("couverture") != null)
			{
				couverture = extras.getString("couverture");
			}
		}

		// The translucent action bar is only used with a non-empty cover, matching the fading
		// header that initUI builds in the same case.
		if(couverture != null && !couverture.equals("")){
			setTheme(R.style.Theme_Move_TranslucentActionBar);
		}
		
		super.onCreate(savedInstanceState);
		
		// The views must exist before the request is queued, because the response callback writes
		// straight into them.
		initUI();

		// Get the singleton request queue
		CustomApplication customApplication = (CustomApplication) getApplication();
		// This is the queue shared through the application. Requests are tagged with this
		// activity, so cancelAll(this) removes only this screen's requests.
		mRequestQueue = customApplication.getVolleyRequestQueue();

		getInformations();		
	}

	/**
	 * Configures the action bar and chooses the content view. With a cover, FadingActionBarHelper
	 * wraps org_fiche under the cover header. Without one, org_fiche is set directly, and the
	 * inflated cover view is never attached.
	 */
	private void initUI()
	{
		// Title ActionBar
		getSupportActionBar().setIcon(R.drawable.ic_actionbar);
		// The title is left empty, so only the icon appears in the bar.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The cover view is inflated in both cases, so it is never null when updateFiche hands it
		// to the image loader.
		imageCouverture = (ImageView) getLayoutInflater().inflate(R.layout.event_fiche_couverture, null);

		if(couverture != null && !couverture.equals("")){
			FadingActionBarHelper helper = new FadingActionBarHelper()
			.actionBarBackground(R.drawable.ab_solid_move)
			.headerView(imageCouverture)
			.headerLayout(R.layout.org_fiche_header)
			.contentLayout(R.layout.org_fiche);
			setContentView(helper.createView(this));
			helper.initActionBar(this);
		}else{
			setContentView(R.layout.org_fiche);
		}

		if(couverture != null && !couverture.equals("") && imageCouverture != null){
			// The header takes 30% of the screen height. For example, a screen 1920 px high gives
			// a header 576 px high.
			imageCouverture.getLayoutParams().height = Math.round((Tools.getScreenHeight(mActivity)*30)/100);
		}

		// Loading
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Content
		layoutContent = (LinearLayout) findViewById(R.id.content);
		blocContact = (LinearLayout) findViewById(R.id.bloc_contact);
		blocEmail = (RelativeLayout) findViewById(R.id.bloc_email);
		blocPhone = (RelativeLayout) findViewById(R.id.bloc_phone);
		blocWebsite = (RelativeLayout) findViewById(R.id.bloc_website);
		blocAvisMore = (LinearLayout) findViewById(R.id.bloc_more_avis);

		// Logo
		loadingLogo = (ProgressBar) findViewById(R.id.loading_logo);
		logo = (CircleImageView) findViewById(R.id.logo);
		// The logo is a square whose side is 20% of the screen width. For example, a 1080 px wide
		// screen gives a 216 × 216 logo.
		logo.getLayoutParams().width = (int) Math.floor((Tools.getScreenWidth(mActivity)*20)/100);
		logo.getLayoutParams().height = (int) Math.floor((Tools.getScreenWidth(mActivity)*20)/100);
		
		// Nom
		nomUI = (TextView) findViewById(R.id.nom);

		// Rating
		rating = (RatingBar) findViewById(R.id.rating);

		// Themes
		themesUI = (TextView) findViewById(R.id.themes);

		// Adresse
		tvRegion = (TextView) findViewById(R.id.region);
		tvAdresseTitre = (TextView) findViewById(R.id.adresse_titre);
		tvVille = (TextView) findViewById(R.id.ville);
		tvAdresse = (TextView) findViewById(R.id.adresse);
		btnMap = (RelativeLayout) findViewById(R.id.btn_map);

		// Description
		descUI = (TextView) findViewById(R.id.desc);

		// Email
		tvEmailTitre = (TextView) findViewById(R.id.email_titre);
		tvEmail = (TextView) findViewById(R.id.email);
		btnEmail = (RelativeLayout) findViewById(R.id.btn_email);

		// Tel
		tvTelTitre = (TextView) findViewById(R.id.tel_titre);
		tvTel = (TextView) findViewById(R.id.tel);
		btnTel = (RelativeLayout) findViewById(R.id.btn_phone);

		// Website
		tvWebsiteTitre = (TextView) findViewById(R.id.website_titre);
		tvWebsite = (TextView) findViewById(R.id.website);
		btnWebsite = (RelativeLayout) findViewById(R.id.btn_website);

		// Offres
		blocOffres = (LinearLayout) findViewById(R.id.bloc_offres);
		tvOffresTitre = (TextView) findViewById(R.id.offres_titre);
		tvOffresHowtoUse = (TextView) findViewById(R.id.offres_how_to_use);
		layoutOffresContent = (LinearLayout) findViewById(R.id.offres_content);

		// Galerie
		blocImages = (LinearLayout) findViewById(R.id.bloc_images);
		layoutGallery = (LinearLayout) findViewById(R.id.gallery);

		// Avis
		tvAvisTitle = (TextView) findViewById(R.id.avis_titre);
		layoutAvis = (LinearLayout) findViewById(R.id.layoutAvis);
		tvAvisMoreTitre = (TextView) findViewById(R.id.more_avis);

		// Avis None
		tvAvisNone = (TextView) findViewById(R.id.avis_none);
	}

	/**
	 * Builds the GET URL for the detail script. For example, idOrg 42 gives the script base
	 * followed by "cm_getOrganisateurInfo.php?id=42".
	 */
	public String getUrl()
	{
		String url = DevelopperUtils.getScriptUrl() + "cm_getOrganisateurInfo.php";
		return url + "?" + KEY_REQUEST_PARAM_ID + "=" + idOrg;
	}

	/**
	  * Methode pour recuperer les informations sur l'organisateur par requete JSON
	 */
	private void getInformations()
	{		
		// This is a GET with no body. Volley delivers both callbacks on the main thread, so they
		// can touch views directly.
		JsonObjectRequest request = new JsonObjectRequest(getUrl(), null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject jsonObj) {	
				try {
					// A JSONException thrown anywhere in the parse stops it before updateFiche
					// runs. The progress bar then stays up, the content stays hidden, and an error
					// crouton is shown.
					createOrganisateur(jsonObj);
				} catch (JSONException ex) {    					
					Log.e(TAG, "JSONException", ex);
					Crouton.makeText(mActivity, getResources().getString(R.string.error_data), Style.ALERT).show();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, "VolleyError", volleyError);					
				Crouton.makeText(mActivity, getResources().getString(R.string.error_network), Style.ALERT).show();				
			}
		});		
		// The tag is what lets cancelRequest, and so onStop, reach this request.
		request.setTag(this);
		mRequestQueue.add(request);
		// The request is kept so onRestart can tell whether onStop cancelled it before it
		// answered.
		requestInfos = request;
	}
	
	/**
	 * creation d'un objet Organisateur a partir de son JSON
	 * 
	 * @param {JSONObject} jsonObj L'objet Organisateur du flux JSON
	 */
	private void createOrganisateur(JSONObject jsonObj) throws JSONException
	{
		// Every key is optional. A key that is present but holds the wrong type makes the getter
		// throw, which aborts the whole parse rather than skipping that field.
		Organisateur organisateur = new Organisateur();
		
		if(jsonObj.has(KEY_JSON_ORG_ID)){organisateur.setId(jsonObj.getInt(KEY_JSON_ORG_ID));}
		if(jsonObj.has(KEY_JSON_ORG_NOM)){organisateur.setName(jsonObj.getString(KEY_JSON_ORG_NOM));}
		if(jsonObj.has(KEY_JSON_ORG_LOGO)){organisateur.setLogo(jsonObj.getString(KEY_JSON_ORG_LOGO));}
		if(jsonObj.has(KEY_JSON_ORG_THEMES)){organisateur.setThemes(jsonObj.getString(KEY_JSON_ORG_THEMES));}
		if(jsonObj.has(KEY_JSON_ORG_COUVERTURE)){organisateur.setCouverture(jsonObj.getString(KEY_JSON_ORG_COUVERTURE));}
		// Both a JSON number and a numeric string are accepted. A null, empty or non-numeric note
		// (an organisateur without ratings) counts as 0, which hides the rating.
		if(jsonObj.has(KEY_JSON_ORG_NOTE)){organisateur.setNote((float) jsonObj.optDouble(KEY_JSON_ORG_NOTE, 0));}
		if(jsonObj.has(KEY_JSON_ORG_DESC)){organisateur.setDescription(jsonObj.getString(KEY_JSON_ORG_DESC));}
		if(jsonObj.has(KEY_JSON_ORG_EMAIL)){organisateur.setEmail(jsonObj.getString(KEY_JSON_ORG_EMAIL));}
		if(jsonObj.has(KEY_JSON_ORG_TEL)){organisateur.setTel(jsonObj.getString(KEY_JSON_ORG_TEL));}
		if(jsonObj.has(KEY_JSON_ORG_WEBSITE)){organisateur.setWebSite(jsonObj.getString(KEY_JSON_ORG_WEBSITE));}
		if(jsonObj.has(KEY_JSON_ORG_REGION)){organisateur.setRegion(jsonObj.getString(KEY_JSON_ORG_REGION));}
		if(jsonObj.has(KEY_JSON_ORG_CP)){organisateur.setCp(jsonObj.getString(KEY_JSON_ORG_CP));}
		if(jsonObj.has(KEY_JSON_ORG_VILLE)){organisateur.setVille(jsonObj.getString(KEY_JSON_ORG_VILLE));}
		if(jsonObj.has(KEY_JSON_ORG_ADRESSE)){organisateur.setAdresse(jsonObj.getString(KEY_JSON_ORG_ADRESSE));}
		// The coordinates are only set when present. When absent, the map button later sends
		// whatever values the Organisateur getters return.
		if(jsonObj.has(KEY_JSON_ORG_LATITUDE)){organisateur.setLatitude(jsonObj.getDouble(KEY_JSON_ORG_LATITUDE));}
		if(jsonObj.has(KEY_JSON_ORG_LONGITUDE)){organisateur.setLongitude(jsonObj.getDouble(KEY_JSON_ORG_LONGITUDE));}
		
		// An empty photos array leaves the list unset. updateFiche treats a null list the same as
		// an empty one and hides the gallery bloc.
		if(jsonObj.has(KEY_JSON_ORG_PHOTO)){
			JSONArray jsonArrayPhotos = jsonObj.getJSONArray(KEY_JSON_ORG_PHOTO);
			if(jsonArrayPhotos.length() > 0){

				ArrayList<Photo> listPhotos = new ArrayList<Photo>();
				for (int i = 0; i < jsonArrayPhotos.length(); i++)
				{
					// Each array element must be a JSON object, otherwise getJSONObject throws and
					// the parse aborts.
					JSONObject o = jsonArrayPhotos.getJSONObject(i);
					Photo photo = new Photo();

					if(o.has(KEY_JSON_ORG_MINIATURE)){photo.setMiniature(o.getString(KEY_JSON_ORG_MINIATURE));}
					if(o.has(KEY_JSON_ORG_MEDIUM)){photo.setMedium(o.getString(KEY_JSON_ORG_MEDIUM));}
					if(o.has(KEY_JSON_ORG_HIGH)){photo.setHigh(o.getString(KEY_JSON_ORG_HIGH));}

					// A photo is added even when none of its size keys are present, in which case
					// its URLs stay unset.
					listPhotos.add(photo);
				}

				organisateur.setListPhotos(listPhotos);
			}
		}
		
		if(jsonObj.has(KEY_JSON_ORG_OFFRES)){
			JSONArray jsonArrayOffres = jsonObj.getJSONArray(KEY_JSON_ORG_OFFRES);
			if(jsonArrayOffres.length() > 0){

				ArrayList<Offre> listOffres = new ArrayList<Offre>();
				for (int i = 0; i < jsonArrayOffres.length(); i++)
				{
					JSONObject o = jsonArrayOffres.getJSONObject(i);
					Offre offre = new Offre();

					if(o.has(KEY_JSON_ORG_OFFRES_TITLE)){offre.setTitle(o.getString(KEY_JSON_ORG_OFFRES_TITLE));}
					if(o.has(KEY_JSON_ORG_OFFRES_ICON)){offre.setIcon(o.getString(KEY_JSON_ORG_OFFRES_ICON));}

					listOffres.add(offre);
				}
				
				organisateur.setListOffres(listOffres);
			}
		}
		
		// Reviews keep their server order, and updateFiche shows only the first nombreAvis of
		// them.
		if(jsonObj.has(KEY_JSON_ORG_AVIS)){
			JSONArray jsonArrayAvis = jsonObj.getJSONArray(KEY_JSON_ORG_AVIS);
			if(jsonArrayAvis.length() > 0){

				ArrayList<Avis> listAvis = new ArrayList<Avis>();
				for (int i = 0; i < jsonArrayAvis.length(); i++)
				{
					JSONObject o = jsonArrayAvis.getJSONObject(i);
					Avis avis = new Avis();

					if(o.has(KEY_JSON_ORG_AVIS_PSEUDO)){avis.setPseudo(o.getString(KEY_JSON_ORG_AVIS_PSEUDO));}
					if(o.has(KEY_JSON_ORG_AVIS_DATE)){avis.setDate(o.getString(KEY_JSON_ORG_AVIS_DATE));}
					if(o.has(KEY_JSON_ORG_AVIS_MESSAGE)){avis.setMessage(o.getString(KEY_JSON_ORG_AVIS_MESSAGE));}
					// Une note nulle, vide ou non numérique compte pour 0
					if(o.has(KEY_JSON_ORG_AVIS_NOTE)){avis.setNote((float) o.optDouble(KEY_JSON_ORG_AVIS_NOTE, 0));}

					listAvis.add(avis);
				}
				
				organisateur.setListAvis(listAvis);
			}
		}
		
		// The organiser is stored before being displayed, so the review menu item and postNewAvis
		// can use it later.
		mOrganisateur = organisateur;
		updateFiche(organisateur);
	}	

	/**
	 * Display organisateur
	 * 
	 * @param {Organisateur} organisateur object
	 */
	private void updateFiche(final Organisateur organisateur)
	{		
		// Binds each field to its view. Text is shown when the value is non-null, and some views
		// are hidden when the value is empty. The content layout is revealed only at the very end.
		if(organisateur != null)
		{
			// Nom
			if(organisateur.getName() != null){
				nomUI.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				nomUI.setText(organisateur.getName());
			}

			// Logo
			if(organisateur.getLogo() != null && !organisateur.getLogo().equals("")){
				// The spinner is hidden once the logo has loaded, failed or been cancelled.
				imageLoader.displayImage(organisateur.getLogo(), logo, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loadingLogo.setVisibility(View.VISIBLE);
					}					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadingLogo.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loadingLogo.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loadingLogo.setVisibility(View.GONE);
					}
				});
				
				// Tapping the logo opens the gallery with a one-element list and no position
				// extra.
				logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(organisateur.getLogo());
						Intent galleryIntent = new Intent(mContext, GalleryActivity.class);    			
						galleryIntent.putStringArrayListExtra("listImages", list);
						startActivity(galleryIntent);
					}
				});
				
			}else{
				// Without a logo URL the placeholder is shown, and the logo gets no click
				// listener.
				logo.setImageResource(R.drawable.mini_noimage);
			}
			
			// Themes
			if(organisateur.getThemes() != null){
				themesUI.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				themesUI.setText(organisateur.getThemes());
			}

			// Image Couverture
			if(organisateur.getCouverture() != null && !organisateur.getCouverture().equals(""))
			{				
				// The cover from the server is loaded into the header view. That view is only part
				// of the screen when the intent's cover extra selected the fading layout.
				imageLoader.displayImage(organisateur.getCouverture(), imageCouverture);
			}

			// Rating
			if(organisateur.getNote() > 0){
				rating.setRating(organisateur.getNote());
			}else{
				rating.setVisibility(View.GONE);
			}

			// Region
			if(organisateur.getRegion() != null){
				tvRegion.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
				tvRegion.setText(organisateur.getRegion());
			}

			// Ville
			if(organisateur.getVille() != null){
				// The address title's typeface is only set when a city is present.
				tvAdresseTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
				tvVille.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				tvVille.setText(organisateur.getVille());
			}

			// Adresse
			if(organisateur.getAdresse() != null && !organisateur.getAdresse().equals("")){
				tvAdresse.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				tvAdresse.setText(organisateur.getAdresse());
			}else{
				tvAdresse.setVisibility(View.GONE);
			}
				
			// The map button is wired even without an address. The snippet extra is added only for
			// a non-empty address.
			btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mapIntent = new Intent(mContext, MyMapActivity.class);
					mapIntent.putExtra("lat", organisateur.getLatitude());
					mapIntent.putExtra("lgt", organisateur.getLongitude());
					mapIntent.putExtra("map_title", organisateur.getName());
					if(organisateur.getAdresse() != null && !organisateur.getAdresse().equals("")){
						mapIntent.putExtra("map_snippet", organisateur.getAdresse());
					}
					startActivity(mapIntent);
				}
			});

			// Description
			if(organisateur.getDescription() != null && !organisateur.getDescription().equals(""))
			{
				descUI.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				descUI.setText(organisateur.getDescription());
			}else{
				descUI.setVisibility(View.GONE);
			}
			
			// On affiche ou pas le bloc Contact
			if((organisateur.getEmail() == null || organisateur.getEmail().equals(""))
					&& (organisateur.getTel() == null || organisateur.getTel().equals(""))
					&& (organisateur.getWebSite() == null || organisateur.getWebSite().equals("")))
			{
				blocContact.setVisibility(View.GONE);
			}
			
			// Email
			if(organisateur.getEmail() != null && !organisateur.getEmail().equals(""))
			{
				tvEmailTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
				tvEmail.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				tvEmail.setText(organisateur.getEmail());
				
				btnEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emailIntent(organisateur.getEmail());
					}
				});
			}else{
				blocEmail.setVisibility(View.GONE);
			}

			// Tel
			if(organisateur.getTel() != null && !organisateur.getTel().equals(""))
			{
				tvTelTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
				tvTel.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				tvTel.setText(organisateur.getTel());

				btnTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneIntent(organisateur.getTel());
					}
				});
			}else{
				blocPhone.setVisibility(View.GONE);
			}

			// Website
			if(organisateur.getWebSite() != null && !organisateur.getWebSite().equals(""))
			{
				tvWebsiteTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
				tvWebsite.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				tvWebsite.setText(organisateur.getWebSite());				

				btnWebsite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						webIntent(organisateur.getWebSite());
					}
				});
			}else{
				blocWebsite.setVisibility(View.GONE);
			}

			// Offres
			if(organisateur.getListOffres() != null && organisateur.getListOffres().size() > 0)
			{
				tvOffresTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
				tvOffresHowtoUse.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));

				// on parcourt les différentes offres
				for(Offre offre : organisateur.getListOffres()){
					layoutOffresContent.addView(createOffreView(offre));
				}
				
				blocOffres.setVisibility(View.VISIBLE);
			}

			// Images
			if(organisateur.getListPhotos() != null && organisateur.getListPhotos().size() > 0)
			{
				for(final Photo photo : organisateur.getListPhotos())
				{
					// The cast holds because getImageToGallery always returns a SquareImageView.
					SquareImageView imageView = (SquareImageView) getImageToGallery(photo.getMedium());
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							ArrayList<String> list = new ArrayList<String>();

							// The list of high-resolution URLs is built when the thumbnail is
							// tapped, in the same order as the thumbnails.
							for(Photo photo : organisateur.getListPhotos()){
								list.add(photo.getHigh());
							}
							
							// indexOf returns the first equal element's index, or -1 on a miss,
							// which becomes 0. For example, tapping the third thumbnail opens the
							// gallery at position 2.
							int i = organisateur.getListPhotos().indexOf(photo) > 0 ? organisateur.getListPhotos().indexOf(photo) : 0;
			    			
							Intent galleryIntent = new Intent(mContext, GalleryActivity.class);    			
			    			galleryIntent.putStringArrayListExtra("listImages", list);
			    			galleryIntent.putExtra("currentPosition", i);
			    					    			
			    			startActivity(galleryIntent);
						}
					});

					layoutGallery.addView(imageView);
				}
			}else{
				// Si lgallerie n'est pas renseignée, on masque le bloc
				blocImages.setVisibility(View.GONE);
			}
			
			// Avis
			tvAvisTitle.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
			
			if(organisateur.getListAvis() != null && organisateur.getListAvis().size() > 0)
			{
				// At most nombreAvis reviews are shown. For example, five reviews show the first
				// three, and two reviews show both.
				if(organisateur.getListAvis().size() > nombreAvis){
					for(int i = 0; i < nombreAvis; i++){
						Avis avis = organisateur.getListAvis().get(i);
						layoutAvis.addView(createAvisView(avis));
					}				
				}else{
					for(Avis avis : organisateur.getListAvis()){
						layoutAvis.addView(createAvisView(avis));
					}
				}

				tvAvisMoreTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
						
				// The "more" bloc opens the full review list, passing the whole organiser as a
				// Parcelable.
				blocAvisMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent avisIntent = new Intent(mContext, OrganisateurAvisActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("organisateur_object", organisateur);
						avisIntent.putExtras(bundle);
						startActivity(avisIntent);
					}
				});

			}else{
				
				// With no reviews, the list and the "more" link are hidden and the empty-state
				// text is shown instead.
				layoutAvis.setVisibility(View.GONE);
				blocAvisMore.setVisibility(View.GONE);
				
				tvAvisNone.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
				tvAvisNone.setVisibility(View.VISIBLE);
			}

			// This is reached only after every section has been bound, so a failed parse leaves
			// the spinner visible.
			progressBar.setVisibility(View.GONE);
			layoutContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates one gallery thumbnail 30% of the screen wide with a 5 dp margin on each side. For
	 * example, a 1080 px screen gives a 324 px wide view. The image loads asynchronously.
	 */
	private View getImageToGallery(String path)
	{
		SquareImageView squareImageView = new SquareImageView(mContext);
		
		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(Math.round((Tools.getScreenWidth(mActivity)*30)/100), LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = Tools.convertDensityToPixel(5, mContext);
		paramsImage.setMargins(margin, margin, margin, margin);
		squareImageView.setLayoutParams(paramsImage);    				
		squareImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		imageLoader.displayImage(path, squareImageView);
		
		return squareImageView;		
	}
	
	/**
	 * The row is inflated without a parent, so the row's own layout attributes are dropped and
	 * layoutAvis applies its default params when the row is added.
	 */
	private View createAvisView(Avis avis)
	{
		View view = getLayoutInflater().inflate(R.layout.avis_item, null);
		
		// UI
		TextView tvPseudo, tvDate, tvMessage;
		RatingBar ratingBar;
		
		tvPseudo = (TextView) view.findViewById(R.id.pseudo);
		tvDate = (TextView) view.findViewById(R.id.date);
		ratingBar = (RatingBar) view.findViewById(R.id.rating);
		tvMessage = (TextView) view.findViewById(R.id.message);
		
		if(avis.getPseudo() != null && !avis.getPseudo().equals("")){
			tvPseudo.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, mContext));
			tvPseudo.setText(avis.getPseudo());
		}
		
		if(avis.getDate() != null && !avis.getDate().equals("")){
			tvDate.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
			tvDate.setText(avis.getDate());
		}		
		
		// With a note of 0 the bar keeps its layout default instead of being hidden.
		if(avis.getNote() > 0){
			ratingBar.setRating(avis.getNote());
		}
		
		if(avis.getMessage() != null && !avis.getMessage().equals("")){
			tvMessage.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
			tvMessage.setText(avis.getMessage());
		}else{
			// An empty message is hidden, whereas an empty pseudo or date only leaves its text
			// view unset.
			tvMessage.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private View createOffreView(Offre offre)
	{
		// Inflated without a parent, like the review rows, and then appended to
		// layoutOffresContent by updateFiche.
		View view = getLayoutInflater().inflate(R.layout.org_fiche_offre_item, null);
		
		// UI
		TextView tvOffreTitle;
		ImageView offreIcon;
		
		tvOffreTitle = (TextView) view.findViewById(R.id.titre);
		offreIcon = (ImageView) view.findViewById(R.id.icone);
		
		if(offre.getTitle() != null && !offre.getTitle().equals("")){
			tvOffreTitle.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, mContext));
			tvOffreTitle.setText(offre.getTitle());
		}
		
		// Without an icon URL the image view keeps whatever its layout defines.
		if(offre.getIcon() != null && !offre.getIcon().equals("")){
    		imageLoader.displayImage(offre.getIcon(), offreIcon);
    	}

		return view;
	}
	
	/**
	 * Affiche une Dialog Fragment pour ajout d'un Avis
	 * 
	 * @param {Organisateur} organisateur object
	 */
	private void showDialogAddAvis(Organisateur organisateur)
	{
		//On appelle la classe du "DialogFragment"
		DialogFragment newFragment = OrganisateurAvisDialogFragment.newInstance(organisateur);

		// On defini son style personnalisé
		newFragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);

		// Display dialog
		newFragment.show(getSupportFragmentManager(), OrganisateurAvisDialogFragment.class.getSimpleName());		 
	}

	/**
	 * Called by the review dialog on its positive button.
	 */
	@Override
	public void onDialogPositiveClick(OrganisateurAvisDialogFragment dialog, String pseudo, String message, float note) 
	{
		// The dialog stays open without any message when pseudo is null or empty, when message is
		// null, or when note is not positive. The !(note > 0) form also rejects NaN. An empty
		// message is accepted.
		if (message == null || pseudo == null || !(note > 0) || pseudo.equals("")) return;

		// On ferme la dialog
		if(dialog != null){
			// The dialog is closed before posting, so the progress dialog replaces it.
			dialog.dismiss();
		}
		
		//On ajoute l'avis sur l'organisateur
		postNewAvis(pseudo, message, note);
	}
	
	/**
	 * The progress dialog can be cancelled. Cancelling it runs cancelRequest, which cancels every
	 * request tagged with this activity, including the detail load if it is still pending.
	 */
	private void postNewAvis(final String pseudo, final String message, final float note)
	{	
		final ProgressDialog mDialog = new ProgressDialog(mContext);
		
		String url = DevelopperUtils.getScriptUrl() + "cm_setAction.php";
		
		mDialog.setCancelable(true); //peut etre annule
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel request
				cancelRequest();
				Toast.makeText(mContext, getResources().getString(R.string.cancel_task), Toast.LENGTH_SHORT).show();			
			}
		});
		
		// The dialog was just created, so it is not yet showing and is always shown here.
		if(!mDialog.isShowing()){
			//Si pas en cours de chargement, on lance l'attente
			mDialog.setMessage(getResources().getString(R.string.loading));
		    mDialog.show(); 
		}
		
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The raw server answer is logged whatever it contains.
				Log.e(TAG, "response = " + response);
				
				try {
					JSONObject jsonObj = new JSONObject(response);

					// If success is true, a confirmation crouton is shown over layoutContent.
					// Otherwise, an "error" key is shown verbatim. When neither key is present
					// nothing is shown, but the dialog is still dismissed.
					if(jsonObj.has("success") && jsonObj.getBoolean("success"))
					{
						// Avis has been added with success						
						Crouton.makeText(mActivity, getResources().getString(R.string.org_avis_success), Style.CONFIRM, layoutContent).show();
					}						
					else if(jsonObj.has("error"))
					{
						// Something went wrong, display the error
						Crouton.makeText(mActivity, jsonObj.getString("error"), Style.ALERT).show();
					}						
				} catch (JSONException ex) {    					
					Log.e(TAG, "JSONException", ex);
					Crouton.makeText(mActivity, getResources().getString(R.string.error_data), Style.ALERT).show();
				}
				// The dialog is dismissed after every parse outcome, whether success, error or
				// exception.
				if(mDialog.isShowing()){
					// Dismiss dialog
					mDialog.dismiss();
				}
			}			
		}, new Response.ErrorListener() {			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(mDialog.isShowing()){
					// Dismiss dialog
					mDialog.dismiss();
				}
				Log.e(TAG, "VolleyError", error);
				Crouton.makeText(mActivity, getResources().getString(R.string.error_network), Style.ALERT).show();
			}
		})
		{   
			// Volley form-encodes these pairs into the POST body. mOrganisateur is non-null here,
			// because the dialog can only be opened once it is loaded. The note becomes text, for
			// example 4.0f gives "4.0".
			@Override
			protected Map<String, String> getParams()
			{				
				Map<String, String> params = new HashMap<String, String>();    
				params.put("action", String.valueOf(Constants.Action.ACTION_ADD_AVIS));
				params.put(KEY_REQUEST_AVIS_PARAM_ID_ORGANISATEUR, String.valueOf(mOrganisateur.getId()));   
				params.put(KEY_REQUEST_AVIS_PARAM_PSEUDO, pseudo);   
				params.put(KEY_REQUEST_AVIS_PARAM_MESSAGE, message);
				params.put(KEY_REQUEST_AVIS_PARAM_NOTE, String.valueOf(note));
				return params;
			}
		};   
		// The POST carries the same tag, so onStop or a dialog cancel aborts it as well.
		request.setTag(this);
		mRequestQueue.add(request);    
	}

	/**
	 * Intent pour envoyer un email
	 * 
	 * @param {String} email adress
	 */
	private void emailIntent(String email)
	{
		// The type message/rfc822 limits the chooser to email apps. EXTRA_EMAIL takes an array,
		// hence the single-element one.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});			 	
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.org_fiche_email_objet));
		emailIntent.setType("message/rfc822");
		
		startActivity(emailIntent);
	}
	
	/**
	 * Intent pour appeler un numero
	 * 
	 * @param {String} phone number
	 */
	private void phoneIntent(String phone)
	{
		// The number is prefixed with the tel scheme, for example "0123456789" becomes
		// "tel:0123456789". ACTION_CALL starts the call directly instead of opening the dialer.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phone));
		startActivity(callIntent);
	}

	/**
	 * Intent pour ouvrir un site web
	 * 
	 * @param {String} url du site
	 */
	private void webIntent(String url)
	{		
		// The website string is parsed as given, and whichever app handles ACTION_VIEW for that
		// Uri opens it.
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(webIntent);
	}

	/**
	 * Adds the screen's menu, which holds the review item, to the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fiche_org, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for every item, handled or not. Home closes the screen. The review item
		// does nothing until an organiser with a name has been loaded.
		int id = item.getItemId();

		switch (id){  
		  
		case android.R.id.home:   
		    finish();  
		    break;  
		
		case R.id.note:
			if(mOrganisateur != null && mOrganisateur.getName() != null){
				showDialogAddAvis(mOrganisateur);
			}
			break;			
		}  
		return true;
	}

	/**
	 * Cancel current request
	 */
	private void cancelRequest()
	{
		// The null check covers a call made before onCreate has fetched the queue.
		if(mRequestQueue != null){
			mRequestQueue.cancelAll(this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Le chargement des informations annulé par onStop avant sa réponse est relancé
		if(requestInfos.isCanceled()){
			// getInformations replaces requestInfos with the new request, so the next stop and
			// restart check the fresh one.
			getInformations();
		}
	}

	@Override
	public void onStop() {
		// Pending requests tagged with this activity are cancelled on every stop. onRestart()
		// sends the detail load again when it was cancelled before its answer.
		cancelRequest();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops any croutons still queued for this activity, so none of them appear after it is
		// gone.
		Crouton.clearCroutonsForActivity(mActivity);
		super.onDestroy();
	}
}
