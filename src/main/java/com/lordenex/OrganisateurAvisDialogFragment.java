/*
 * Shows a review form for one organisateur and passes what the user enters to the host activity.
 * newInstance stores the Organisateur in the arguments. onCreateDialog reads it back before
 * getCustomView inflates the layout, so the name, themes and logo can be filled in. The host
 * activity must implement AvisDialogListener; onAttach captures it. The positive button gets its
 * click listener only in onShow, which replaces AlertDialog's own handling, so tapping it no
 * longer dismisses the dialog by itself.
 */
package com.lordenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import metiers.Organisateur;

import utils.Tools;
import utils.TypeFaceHelper;
import utils.TypeFaceHelper.MyTypeFace;

public class OrganisateurAvisDialogFragment extends DialogFragment {

	private static final String TAG = OrganisateurAvisDialogFragment.class.getSimpleName();
	
	/**
	 * Assigned in onAttach by casting the host activity. When the activity does not implement
	 * AvisDialogListener, the cast failure is only logged and this field keeps its previous value.
	 */
	private AvisDialogListener mListener;
	
	private Organisateur mOrganisateur;
	
	/**
	 * Lower bound kept by the rating bar listener in getCustomView: any rating under 1, such as 0
	 * after the user clears the stars, is set back to 1.
	 */
	private static final int MINIMUM_RATING = 1;
	
	// Objet UI
	private TextView tvAddAvisTitre;
	private ProgressBar loadingLogo;
	private CircleImageView logo;
	private TextView nomUI;
	private TextView themesUI;
	private TextView tvPseudoTitre;
	private EditText editPseudo;
	private TextView tvNoteTitre;
	private RatingBar ratingNote;
	private TextView tvMessageTitre;
	private EditText editMessage;
	
	// Imageloader
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	/**
	 * The key "organisateur_object" must match the one onCreateDialog reads, or the dialog opens
	 * without the organisateur's name, logo and themes.
	 */
	public static OrganisateurAvisDialogFragment newInstance(Organisateur organisateur){
    	OrganisateurAvisDialogFragment frag = new OrganisateurAvisDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("organisateur_object", organisateur);
        frag.setArguments(args);
        return frag;
    }
	
	@Override  
	public void onAttach(Activity activity) {  
	    super.onAttach(activity);  
	    // Check that the activity is using our interface  
	    try {  
	        mListener = (AvisDialogListener) activity;  
	    } catch (ClassCastException e) {  
	        Log.e(TAG, "ClassCastException", e);
	    }  
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
		// On passe en paramètre l'objet organisateur
		Bundle args = getArguments();
		// Both checks leave mOrganisateur null when the argument is absent. getCustomView then
		// skips every organisateur field and shows only the empty form.
		if (args != null && args.containsKey("organisateur_object")) {
			if (args.getParcelable("organisateur_object") != null)
				mOrganisateur = (Organisateur)args.getParcelable("organisateur_object");
		}
			
		
        // Both buttons get null listeners. The negative button therefore keeps AlertDialog's
        // default behaviour of closing the dialog, while the positive one is rewired in onShow.
        final AlertDialog mDialog = new AlertDialog.Builder(getActivity())
        	// Set the custom view layout
        	.setView(getCustomView())
        	// Set the positive button
        	.setPositiveButton(R.string.org_avis_dialog_btn_positive, null)
            // Set the negative button
            .setNegativeButton(R.string.org_avis_dialog_btn_negative, null)
        
        	// Create the dialog
        	.create();
        
        // On set le listener manuellement, après un onShow() du dialog, afin de pouvoir
        // faire des contrôles avant de fermer le dialog
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // Buttons are only available once the dialog is shown, which is why this lookup
                // happens inside onShow rather than right after create().
                Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Pseudo and message are trimmed, so input of only spaces arrives as an
                        // empty string. The note is passed as the raw float from the bar, for
                        // example 3.5.
                        String pseudo = editPseudo.getText().toString().trim();
                        String message = editMessage.getText().toString().trim();
                        float note = ratingNote.getRating();
                        mListener.onDialogPositiveClick(OrganisateurAvisDialogFragment.this, pseudo, message, note);
                    }
                    
                });	
            }
        });

        return mDialog;
    }
	
	/**
	 * Fonction qui instancie le layout custom contenue dans le dialog
	 */
	private View getCustomView(){
		View customView = getActivity().getLayoutInflater().inflate(R.layout.avis_add, null);
		
		tvAddAvisTitre = (TextView)customView.findViewById(R.id.titre_add_avis);
		loadingLogo = (ProgressBar)customView.findViewById(R.id.loading_logo);
		logo = (CircleImageView)customView.findViewById(R.id.logo);
		// On défini la hauteur et la largeur de l'image
		logo.getLayoutParams().width = (int) Math.floor( ( Tools.getScreenWidth(getActivity()) * 15 ) / 100 );
		logo.getLayoutParams().height = (int) Math.floor( ( Tools.getScreenWidth(getActivity()) * 15 ) / 100 );
		nomUI = (TextView)customView.findViewById(R.id.nom);
		themesUI = (TextView)customView.findViewById(R.id.themes);
		tvPseudoTitre = (TextView)customView.findViewById(R.id.pseudo_titre);
		editPseudo = (EditText)customView.findViewById(R.id.edit_pseudo);
		tvNoteTitre = (TextView)customView.findViewById(R.id.note_titre);
		ratingNote = (RatingBar)customView.findViewById(R.id.rating_note);
		tvMessageTitre = (TextView)customView.findViewById(R.id.message_titre);
		editMessage = (EditText)customView.findViewById(R.id.edit_message);
		
		// Each field is filled only when its value is present; otherwise the layout's defaults
		// stay.
		if (mOrganisateur != null) {
			if (mOrganisateur.getName() != null) {
				nomUI.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, getActivity()));
				nomUI.setText(mOrganisateur.getName());
			}
			// The image loader runs only for a non-empty logo address. With no logo, the progress
			// bar keeps whatever visibility the layout gives it.
			if(mOrganisateur.getLogo() != null && !mOrganisateur.getLogo().equals("")){
				// On charge le logo
				imageLoader.displayImage(mOrganisateur.getLogo(), logo, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The progress bar is visible while the image loads and is hidden once the
						// bitmap arrives, or the download fails or is cancelled.
						loadingLogo.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingComplete(String imageUri,	View view, Bitmap loadedImage) {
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
			}
			if (mOrganisateur.getThemes() != null) {
				themesUI.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, getActivity()));
				themesUI.setText(mOrganisateur.getThemes());
			}
		} // fin if mOrganisateur != null
		
		// On impose une note minimale sur la rating bar
		ratingNote.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Calling setRating here fires onRatingChanged again with 1, which passes this
				// check, so the reset happens once and does not loop.
				if (rating < MINIMUM_RATING) {
					ratingBar.setRating(MINIMUM_RATING);
				}
			}

		});
		
		// On applique les typeface pour chaque textview
		tvAddAvisTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_REGULAR, getActivity()));
		tvPseudoTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, getActivity()));
		tvNoteTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, getActivity()));
		tvMessageTitre.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, getActivity()));
		
		return customView;
	}
	
	/* Interface pour les callback du dialog */
	public interface AvisDialogListener {
		/**
		 * Receives the trimmed pseudo and message and the rating, which is at least MINIMUM_RATING
		 * when the bar uses this fragment's listener. Passing the fragment lets the activity close
		 * or inspect the dialog after validating the input.
		 */
		public void onDialogPositiveClick(OrganisateurAvisDialogFragment dialog, String pseudo, String message, float rating);
	}
}
