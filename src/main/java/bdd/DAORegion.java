package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import metiers.Region;

/**
 * Data access for the regions table. Rows are read by column position, so the indices below depend
 * on the column order in REGION_TABLE_CREATE.
 */
public class DAORegion extends DAOBase {

    /**
     * Index 0 of a SELECT * row is the autoincrement key id, so the region's own id sits at 1 and
     * its name at 2.
     */
    private static final int NUM_COL_REGION_ID = 1;
    private static final int NUM_COL_REGION_NOM = 2;

    public DAORegion(Context pContext) {
        super(pContext);
    }
    /**
     * Returns 0 when a row with this region id already exists. Otherwise it returns the row id
     * from insert, or -1 if the insert fails. id_region has no UNIQUE constraint, so this check is
     * the only thing keeping region ids from repeating.
     */
    public long addRegion(Region region) {
        long insert = 0;

        if (!isDuplicate(region.getId())) {
            // Création d'un ContentValues (fonctionne comme une HashMap)
            ContentValues values = new ContentValues();
            // on lui ajoute une valeur associé à une clé (qui est le nom de la colonne dans laquelle se trouvera la valeur)
            values.put(DatabaseHandler.REGION_ID, region.getId());
            values.put(DatabaseHandler.REGION_NOM, region.getName());

            //on insère l'objet dans la BDD via le ContentValues
            insert = this.mDb.insert(DatabaseHandler.REGION_TABLE_NAME, null, values);
        }

        return insert;
    }



    /**
     * Matches on id_region, the region's own id, not on the primary key id.
     */
    public boolean isDuplicate(int id_region) {
        boolean duplicate = false;

        Cursor c = mDb.rawQuery("SELECT * FROM " + DatabaseHandler.REGION_TABLE_NAME + " WHERE " + DatabaseHandler.REGION_ID + " = ?", new String[]{Integer.toString(id_region)});

        int result = c.getCount();

        if (result != 0) { duplicate = true; }
        c.close();
        return duplicate;
    }

    public void deleteAll() {
        this.mDb.execSQL("DELETE FROM " + DatabaseHandler.REGION_TABLE_NAME);
    }

    /**
     * Returns null when no row matches. If several rows share the id, only the first one is used.
     */
    public Region getRegionById(int id) {
        Cursor c = mDb.rawQuery("SELECT * FROM " + DatabaseHandler.REGION_TABLE_NAME + " WHERE " + DatabaseHandler.REGION_ID + " = ?", new String[]{String.valueOf(id)});
        return cursorToRegion(c);
    }
    public ArrayList<Region> getAllRegions() {
        // c est une cursor
        Cursor c = this.mDb.rawQuery("SELECT * FROM " + DatabaseHandler.REGION_TABLE_NAME, null);
        return this.cursorToRegions(c);

    }

    //Cette méthode permet de convertir un cursor en une région
    private Region cursorToRegion(Cursor c) {

        //si aucun elements n'a été retourné dans la requette, on renvoie null
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        else {
            c.moveToFirst();
            Region region = new Region();
            //on lui affecte toutes ces caractéristiques
            region.setId(c.getInt(NUM_COL_REGION_ID)); // récupère le int se trouvant à l'index 1 du curseur
            region.setName(c.getString(NUM_COL_REGION_NOM));

            //ferme le curseur
            c.close();
            //ON RETOURNE LA REGION
            return region;
        }
    }

    private ArrayList<Region> cursorToRegions(Cursor c) {
        //si aucun elements n'a été retourné dans la requette, on renvoie une liste vide
        if (c.getCount() == 0) {
            c.close();
            return new ArrayList<>(0);
        }
        else {

            ArrayList<Region> lr = new ArrayList<>(c.getCount());
            // The do-while reads before testing, which is only valid because the count check above
            // guarantees at least one row.
            c.moveToFirst();

            do {
                Region region = new Region();
                //on lui affecte toutes ces caractéristiques
                region.setId(c.getInt(NUM_COL_REGION_ID)); // récupère le int se trouvant à l'index 1 du curseur
                region.setName(c.getString(NUM_COL_REGION_NOM));

                lr.add(region);

            } while (c.moveToNext());

            //ferme le curseur
            c.close();
            //ON RETOURNE LA liste
            return lr;
        }
    }
}
