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

import bdd.DAORegion;

import com.lordenex.R;

import java.util.ArrayList;

import metiers.Region;

import utils.Tools;

public class NotificationsRegionsActivity extends ActionBarActivity {

    private Context context = this;

    // Listes des régions sélectionnées
    private ArrayList<Integer> listIDRegions = new ArrayList<>();

    // Liste des régions au total
    private ArrayList<Region> listRegions = new ArrayList<>();

    // Clé de la valeur
    private String keyValue = null;

    // Préférences
    private SharedPreferences prefs = null;

    // BDD
    private DAORegion regionBDD = null;

    // Objets de l'UI
    private LinearLayout layoutContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Choix du layout
        setContentView(R.layout.preferences_selection);

        // Initialisation de l'UI
        initialiseUI();

        // Préférences partagés
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as an empty string, which means no region is selected.
        keyValue = prefs.getString(
                getResources().getString(R.string.notifications_key_regions), "");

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
        regionBDD = new DAORegion(context);
        // The database is opened for a single read and closed straight after.
        regionBDD.open();
        listRegions = regionBDD.getAllRegions();
        // Stored ids are parsed only when the database returns regions. Splitting
        // "3@separator@7@separator@" gives ["3", "7"], because split drops the trailing empty
        // string.
        regionBDD.close();

        // S'il ya des régions
        if (listRegions != null && listRegions.size() > 0) {

            // Contrôle de la clé d'éléments
            if (!keyValue.trim().equals("")) {

                // Découpage des ID
                String[] arrayRegionsId = keyValue.split("@separator@");

                // S'il y a des ID
                if (arrayRegionsId.length > 0) {

                    // On parcourt le tableau
                    for (String regionId : arrayRegionsId)
                        listIDRegions.add(Integer.parseInt(regionId));
                }
            }

            // On parcourt la liste
            for (Region region : listRegions) {

                // Création de l'item
                View item = createSwitchItem(region);
                // Rows appear in the order the database returns the regions.
                layoutContent.addView(item);
            }
        }
    }

    /**
     * Méthode de mise à jour des préférences de régions.
     */
    private void updateRegionPreferences() {

        // Initialisation de la clé
        keyValue = "";

        // S'il y a des éléments
        if (listIDRegions != null && listIDRegions.size() > 0) {

            // On parcourt la liste
            for (int idRegion : listIDRegions)
                keyValue += idRegion + "@separator@";
        }

        // Mise à jour des préférences
        prefs.edit().putString(
                getResources().getString(R.string.notifications_key_regions),
                keyValue).apply();
    }

    /**
     * Méthode de création d'un item.
     *
     * @return L'item créé.
     */
    private View createSwitchItem(final Region region) {

        // Déclaration
        View view = null;
        // Builds one row: a name and a checkbox. Tapping anywhere on the row toggles the box.
        TextView tvName = null;

        // Récupération de la vue
        view = getLayoutInflater().inflate(R.layout.preferences_selection_item, null);
        tvName = (TextView) view.findViewById(R.id.name);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        // Mise à jour de la vue
        tvName.setText(region.getName());
        // Every row inflates the same layout, so each checkbox is given a generated id to keep
        // view ids unique within the screen.
        checkBox.setId(Tools.generateViewId());

        // Détermine l'état par défaut de la CheckBox
        boolean stateChecked = false;
        // A box starts checked only if its region id was in the stored list.
        if (listIDRegions != null && listIDRegions.size() > 0
                && listIDRegions.contains(region.getId()))
            stateChecked = true;
        // The state is set before the listener is attached, so this first tick does not trigger a
        // save.
        checkBox.setChecked(stateChecked);

        // Réagit aux changements de la CheckBox
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each toggle updates the in-memory list and then rewrites the whole preference
            // string.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // S'il est coché
                if (isChecked)
                    listIDRegions.add(region.getId());


                // S'il est non-coché
                else {

                    // On recherche s'il est présent dans le tableau des régions favorisés
                    int index = listIDRegions.indexOf(region.getId());

                    // S'il n'est pas déjà rentré, on ne fait rien
                    // S'il est présent, on le supprime
                    if (index != -1)
                        listIDRegions.remove(index);
                }

                // Mise à jour des préférences
                updateRegionPreferences();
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
