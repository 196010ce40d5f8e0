package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bdd.DAOTheme;

import com.lordenex.R;

import java.util.ArrayList;

import metiers.Promotion;
import metiers.Theme;

import utils.Tools;

/**
 * Theme picker for either outings or promotions. The caller's "event_type" extra decides which
 * themes are listed and which preference key is used. The value format matches the regions screen,
 * e.g. ids 2 and 5 give "2@separator@5@separator@".
 */
public class NotificationsThemesActivity extends ActionBarActivity {

    private Context context = this;

    // Listes des thèmes sélectionnèes
    private ArrayList<Integer> listIDThemes = new ArrayList<>();

    // Liste des thèmes au total
    private ArrayList<Theme> listThemes = new ArrayList<>();

    // Informations transmises
    private String eventType = null;

    // Ressource du string
    private int stringResId = 0;

    // Clé de la valeur
    private String keyValue = null;

    // Préférences
    private SharedPreferences prefs = null;

    // BDD
    private DAOTheme themeBDD = null;

    // Objets de l'UI
    private LinearLayout layoutContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // eventType has no default, and onCreate calls equals on it. The "event_type" extra is
        // therefore required.
        super.onCreate(savedInstanceState);

        // Choix du layout
        setContentView(R.layout.preferences_selection);

        // Initialisation de l'UI
        initialiseUI();

        // Récupération des extras
        Bundle extras = getIntent().getExtras();

        // S'il y a des extras
        if (extras != null) {

            // Récupération du mode d'affichage
            if (extras.containsKey("event_type") && extras.getString("event_type") != null)
                eventType = extras.getString("event_type");
        }

        // Préférences partagés
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Ressource du string selon le mode d'affichage
        stringResId = eventType.equals(Promotion.getType()) ? R.string.notifications_key_themes_promos : R.string.notifications_key_themes_sorties;

        // Clé de valeur
        keyValue = prefs.getString(
                getResources().getString(stringResId), "");

        // Construction de l'UI
        renderUI();
    }

    /**
     * Méthode d'initialisation de l'UI.
     */
    private void initialiseUI() {

        // Actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // UI
        layoutContent = (LinearLayout) findViewById(R.id.content);
    }

    /**
     * Méthode de rendu de l'UI.
     */
    private void renderUI() {

        // BDD
        themeBDD = new DAOTheme(context);
        // The database is opened for a single read and closed straight after.
        themeBDD.open();
        // The promotion type loads "promo" themes. Any other type loads "event" themes.
        listThemes = eventType.equals(Promotion.getType()) ? themeBDD.getListThemesByType("promo") : themeBDD.getListThemesByType("event");
        // Stored ids are parsed only when themes exist. Splitting "2@separator@5@separator@" gives
        // ["2", "5"], because split drops the trailing empty string.
        themeBDD.close();

        // S'il ya des thèmes
        if (listThemes != null && listThemes.size() > 0) {

            // Contrôle de la clé d'éléments
            if (!keyValue.trim().equals("")) {

                // Découpage des ID
                String[] arrayThemesId = keyValue.split("@separator@");

                // S'il y a des ID
                if (arrayThemesId.length > 0) {

                    // On parcourt le tableau
                    for (String themeId : arrayThemesId)
                        listIDThemes.add(Integer.parseInt(themeId));
                }
            }

            // On parcourt la liste
            for (Theme theme : listThemes) {

                // Création de l'item
                View item = createSwitchItem(theme);
                // Rows appear in the order the database returns the themes.
                layoutContent.addView(item);
            }
        }
    }

    /**
     * Méthode de mise à jour des préférences de thèmes.
     */
    private void updateThemesPreferences() {

        // Initialisation de la clé
        keyValue = "";

        // S'il y a des éléments
        if (listIDThemes != null && listIDThemes.size() > 0) {

            // On parcourt la liste
            for (int idTheme : listIDThemes)
                keyValue += idTheme + "@separator@";
        }

        // Mise à jour des préférences
        prefs.edit().putString(
                getResources().getString(stringResId),
                keyValue).apply();
    }

    /**
     * Méthode de création d'un item.
     *
     * @return L'item créé.
     */
    private View createSwitchItem(final Theme theme) {

        // Déclaration
        View view = null;
        // Builds one row: a name and a checkbox. Tapping anywhere on the row toggles the box.
        TextView tvName = null;

        // Récupération de la vue
        view = getLayoutInflater().inflate(R.layout.preferences_selection_item, null);
        tvName = (TextView) view.findViewById(R.id.name);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        // Mise à jour de la vue
        tvName.setText(theme.getName());
        // Every row inflates the same layout, so each checkbox is given a generated id to keep
        // view ids unique within the screen.
        checkBox.setId(Tools.generateViewId());

        // Détermine l'état par défaut de la CheckBox
        boolean stateChecked = false;
        // A box starts checked only if its theme id was in the stored list.
        if (listIDThemes != null && listIDThemes.size() > 0
                && listIDThemes.contains(theme.getId()))
            stateChecked = true;
        // The state is set before the listener is attached, so this first tick does not trigger a
        // save.
        checkBox.setChecked(stateChecked);

        // Réagit aux changements de la CheckBox
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each toggle updates the in-memory list and rewrites the whole string under the key
            // chosen in onCreate.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // S'il est coché
                if (isChecked)
                    listIDThemes.add(theme.getId());


                // S'il est non-coché
                else {

                    // On recherche s'il est présent dans le tableau des thèmes favorisés
                    int index = listIDThemes.indexOf(theme.getId());

                    // S'il n'est pas déjà rentré, on ne fait rien
                    // S'il est présent, on le supprime
                    if (index != -1)
                        listIDThemes.remove(index);
                }

                // Mise à jour des préférences
                updateThemesPreferences();
            }
        });

        // Réagit aux clics sur la vue
        view.setOnClickListener(new View.OnClickListener() {
            // Toggling the box from a row tap fires its change listener, which saves the
            // selection.
            @Override
            public void onClick(View v) {

                // Change l'état de la checkBox
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item. Home simply closes the screen.
        return true;
    }
}
