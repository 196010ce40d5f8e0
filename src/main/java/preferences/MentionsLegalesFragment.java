/*
 * Shows a fixed legal-notice screen. onCreateView inflates the preferences_mentions layout and
 * keeps nine TextViews in fields. onActivityCreated then calls initialiseUI, which gives each of
 * them a light Roboto typeface and fills in the version line. The order matters: initialiseUI
 * reads those fields and uses getActivity() for fonts and resources, so it only works after the
 * view exists and the activity is attached. Only the version text is set in code; every other
 * label keeps the text from the layout.
 */
package preferences;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordenex.R;

import utils.DevelopperUtils;
import utils.TypeFaceHelper;

public class MentionsLegalesFragment extends Fragment {

    private static final String TAG = MentionsLegalesFragment.class.getSimpleName();

    // UI
    private TextView tvDirecteurTitle = null;
    /**
     * These fields stay null until onCreateView runs, so initialiseUI would throw a
     * NullPointerException if it were called earlier.
     */
    private TextView tvDirecteurContent = null;
    private TextView tvConceptionAppsTitle = null;
    private TextView tvConceptionAppsContent = null;
    private TextView tvConceptionGraphiqueTitle = null;
    private TextView tvConceptionGraphiqueContent = null;
    private TextView tvProprieteTitle = null;
    private TextView tvProprieteContent = null;
    private TextView tvVersionApp = null;

    /**
     * Méthode de création de l'UI de la fenêtre.
     *
     * @param inflater               L'injecteur de vues.
     * @param container              Le contenu.
     * @param savedInstanceState     L'état sauvegardé.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Création de la vue
        View rootView = inflater.inflate(R.layout.preferences_mentions, container, false);

        // UI
        tvDirecteurTitle = (TextView) rootView.findViewById(R.id.directeur_title);
        tvDirecteurContent = (TextView) rootView.findViewById(R.id.directeur_content);
        tvConceptionAppsTitle = (TextView) rootView.findViewById(R.id.conception_apps_title);
        tvConceptionAppsContent = (TextView) rootView.findViewById(R.id.conception_apps_content);
        tvConceptionGraphiqueTitle = (TextView) rootView.findViewById(R.id.conception_graphique_title);
        tvConceptionGraphiqueContent = (TextView) rootView.findViewById(R.id.conception_graphique_content);
        tvProprieteTitle = (TextView) rootView.findViewById(R.id.propriete_title);
        tvProprieteContent = (TextView) rootView.findViewById(R.id.propriete_content);
        // findViewById returns null when an id is missing from the layout, and the failure would
        // surface later in initialiseUI rather than here.
        tvVersionApp = (TextView) rootView.findViewById(R.id.version_app);

        // Retour de la vue
        return rootView;
    }

    /**
     * Méthode appelée après création de l'activité.
     *
     * @param savedInstanceState   Etat sauvegardé.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The parent call comes first so the fragment is fully attached before getActivity() is
        // used for typefaces and resources.
        super.onActivityCreated(savedInstanceState);

        // Initialisation
        initialiseUI();
    }

    /**
     * Méthode d'initialisation de l'UI.
     */
    private void initialiseUI() {

        // Typefaces
        tvDirecteurTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvDirecteurContent.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvConceptionAppsTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvConceptionAppsContent.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvConceptionGraphiqueTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvConceptionGraphiqueContent.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvProprieteTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvProprieteContent.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        // Right after this, String.format builds the version text. The mentions_version_app
        // resource must hold a placeholder such as %s, which receives the version name returned by
        // DevelopperUtils.
        tvVersionApp.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));

        // Version App
        tvVersionApp.setText(String.format(getActivity().getResources().getString(R.string.mentions_version_app), DevelopperUtils.getVersionName(getActivity())));
    }
}
