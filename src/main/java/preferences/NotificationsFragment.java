package preferences;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import com.lordenex.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import metiers.Event;
import metiers.Promotion;

import notifications.GCMManager;

/**
 * Notification settings screen. The checkbox registers or unregisters the device through
 * GCMManager, and the other three entries open selection screens for regions and for the two kinds
 * of themes.
 */
public class NotificationsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private static final String TAG = NotificationsFragment.class.getSimpleName();

    // Préférences
    private Preference prefThemesSorties = null;
    private Preference prefThemesPromos = null;
    private CheckBoxPreference prefStateNotifications = null;
    private Preference prefRegions = null;

    // Progress
    private ProgressDialog progressDialog = null;

    // Manager GCM
    private GCMManager notificationsManager = null;

    // Préférences partagés
    private SharedPreferences prefs = null;

    /**
     * Méthode de création de la fenêtre.
     *
     * @param savedInstanceState   L'état sauvegardé.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The XML preferences must be loaded here, before initPreferences looks them up by key in
        // onActivityCreated.
        super.onCreate(savedInstanceState);

        // Chargement des préférences
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * Méthode appelée après création de la fenêtre.
     *
     * @param savedInstanceState   L'état sauvegardé.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ProgressDialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));

        // Manager GCM
        notificationsManager = new GCMManager(getActivity(), getActivity(), new GCMManager.OnRegistrationListener() {
            // The dialog is shown only if it is not already visible, so repeated start callbacks
            // do not show it twice.
            @Override
            public void onStart() {
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            public void onSuccess(boolean isRegister, String message) {
                // The dialog is dismissed only if it is showing. A success can arrive after
                // onStart never displayed it.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // A null message means the outcome is silent and no confirmation banner is shown.
                if (message != null)
                    Crouton.showText(getActivity(), message, Style.CONFIRM);
            }

            @Override
            public void onError(boolean isRegister, String error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (error != null)
                    Crouton.showText(getActivity(), error, Style.ALERT);
            }
        });

        // Préférences partagés
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Préférences
        initPreferences();
    }

    /**
     * Méthode d'initialisation des préférences.
     */
    private void initPreferences() {

        // Checkbox état notifications
        prefStateNotifications = (CheckBoxPreference) findPreference(
                getActivity().getResources().getString(R.string.notifications_key_notifs_state));

        // Détermine si les notifications sont activés
        boolean notifState = prefs.getBoolean(
                getActivity().getResources().getString(R.string.notifications_key_notifs_state),
                false);
        // The initial tick is read from shared preferences under the checkbox's own key,
        // defaulting to false. On first launch the box is unchecked.
        prefStateNotifications.setChecked(notifState);

        // Ecouteur
        prefStateNotifications.setOnPreferenceChangeListener(this);

        // Préférence thèmes sorties
        prefThemesSorties = findPreference(
                getActivity().getResources().getString(R.string.notifications_key_themes_sorties));
        prefThemesSorties.setOnPreferenceClickListener(this);

        // Préférence thèmes promos
        prefThemesPromos = findPreference(
                getActivity().getResources().getString(R.string.notifications_key_themes_promos));
        prefThemesPromos.setOnPreferenceClickListener(this);

        // Préférence régions
        prefRegions = findPreference(
                getActivity().getResources().getString(R.string.notifications_key_regions));
        prefRegions.setOnPreferenceClickListener(this);
    }

    /**
     * Méthode appelée lors d'un clic sur les préférences.
     *
     * @param preference    La préférence cliquée.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Préférence des régions
        if (preference.getKey().equals(prefRegions.getKey())) {

            // Intent vers affichage de la liste des régions
            Intent regionsIntent = new Intent(getActivity(), NotificationsRegionsActivity.class);
            // Clicks are told apart by preference key, so each key must be distinct in the XML.
            startActivity(regionsIntent);
        }

        // Préférence des thèmes
        else if (preference.getKey().equals(prefThemesSorties.getKey())) {

            // Intent vers affichage de la liste des thèmes
            Intent themesIntent = new Intent(getActivity(), NotificationsThemesActivity.class);
            // NotificationsThemesActivity calls equals on this extra in onCreate, so it must
            // always be passed. Event.getType() selects the outings themes and their key.
            themesIntent.putExtra("event_type", Event.getType());
            startActivity(themesIntent);
        }

        // Préférence des thèmes
        else if (preference.getKey().equals(prefThemesPromos.getKey())) {

            // Intent vers affichage de la liste des thèmes
            Intent themesIntent = new Intent(getActivity(), NotificationsThemesActivity.class);
            // Promotion.getType() makes the themes screen load "promo" themes and use the
            // promotions key.
            themesIntent.putExtra("event_type", Promotion.getType());
            startActivity(themesIntent);
        }

        // Returning false leaves any default handling of the click to the framework.
        return false;
    }

    /**
     * Méthode appelée lorsqu'une préférence est changée.
     *
     * @param preference    La préférence changée.
     * @param newValue      La nouvelle valeur.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework save the new value. Only the notifications checkbox is
        // accepted, and it is saved even when no manager exists.
        boolean changeRegistered = false;

        // Préférence état des notifs
        if (preference.getKey().equals(prefStateNotifications.getKey())) {

            // S'il ya un manager
            if (notificationsManager != null) {

                // Demande d'enregistrement de la machine
                if (newValue.toString().equals("true"))
                    notificationsManager.registerDevice();

                // Demande de désenregistrement
                else
                    notificationsManager.unregisterDevice();
            }

            // Changement enregistré
            changeRegistered = true;
        }

        return changeRegistered;
    }

    /**
     * Pending banners are cancelled so they do not remain queued or appear once this screen is no
     * longer in front.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Fermeture des croutons
        Crouton.cancelAllCroutons();
    }

    /**
     * The pending registration request is closed before super.onStop runs.
     */
    @Override
    public void onStop() {

        // Fermeture de la requete
        if (notificationsManager != null)
            notificationsManager.closeRequest();

        super.onStop();
    }
}
