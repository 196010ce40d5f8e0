package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import metiers.Theme;

/**
 * Data access for the themes table. Rows are read by column position, so the indices below must
 * follow the column order in THEME_TABLE_CREATE.
 */
public class DAOTheme extends DAOBase {

    /**
     * Positions from THEME_TABLE_CREATE: id 0, id_theme 1, type 2, nom 3, icon 4, color 5. The
     * order of the put calls in addTheme does not matter, because ContentValues goes by column
     * name.
     */
    private static final int NUM_COL_THEME_ID = 1;
    private static final int NUM_COL_THEME_TYPE = 2;
    private static final int NUM_COL_THEME_NOM = 3;
    private static final int NUM_COL_THEME_ICONE = 4;
    private static final int NUM_COL_THEME_COULEUR = 5;

    public DAOTheme(Context pContext) {
        super(pContext);
    }
    /**
     * Returns 0 when a theme with this id already exists. Otherwise it returns the row id from
     * insert, or -1 if the insert fails.
     */
    public long addTheme(Theme theme) {
        long insert = 0;

        if (!isDuplicate(theme.getId())) {
            // Création d'un ContentValues (fonctionne comme une HashMap)
            ContentValues values = new ContentValues();
            // on lui ajoute une valeur associé à une clé (qui est le nom de la colonne dans laquelle se trouvera la valeur)
            values.put(DatabaseHandler.THEME_ID, theme.getId());
            values.put(DatabaseHandler.THEME_NOM, theme.getName());
            values.put(DatabaseHandler.THEME_TYPE, theme.getType());
            values.put(DatabaseHandler.THEME_ICON, theme.getIcon());
            values.put(DatabaseHandler.THEME_COULEUR, theme.getColor());

            //on insère l'objet dans la BDD via le ContentValues
            insert = this.mDb.insert(DatabaseHandler.THEME_TABLE_NAME, null, values);
        }

        return insert;
    }



    /**
     * Matches on id_theme, not the primary key. With no UNIQUE constraint on that column, this
     * check is what keeps theme ids from repeating.
     */
    public boolean isDuplicate(int id_theme) {
        boolean duplicate = false;

        Cursor c = mDb.rawQuery("SELECT * FROM " + DatabaseHandler.THEME_TABLE_NAME + " WHERE " + DatabaseHandler.THEME_ID + " = ?", new String[]{Integer.toString(id_theme)});

        int result = c.getCount();

        if (result != 0) { duplicate = true; }
        c.close();
        return duplicate;
    }

    public void deleteAll() {
        this.mDb.execSQL("DELETE FROM " + DatabaseHandler.THEME_TABLE_NAME);
    }

    /**
     * Returns null when no row matches. If several rows share the id, only the first one is used.
     */
    public Theme getThemeById(int id_theme) {
        Cursor c = mDb.rawQuery("SELECT * FROM " + DatabaseHandler.THEME_TABLE_NAME + " WHERE " + DatabaseHandler.THEME_ID + " = ?", new String[]{String.valueOf(id_theme)});
        return cursorToTheme(c);
    }
    public ArrayList<Theme> getAllThemes() {
        // c est une cursor
        Cursor c = this.mDb.rawQuery("SELECT * FROM " + DatabaseHandler.THEME_TABLE_NAME, null);
        return this.cursorToThemes(c);

    }
    /**
     * The comparison is case-sensitive under SQLite's default collation. A null type becomes the
     * text "null" through String.valueOf, so it only matches rows holding that literal text.
     */
    public ArrayList<Theme> getListThemesByType(String type) {
        // c est une cursor
        Cursor c = this.mDb.rawQuery("SELECT * FROM " + DatabaseHandler.THEME_TABLE_NAME + " WHERE " + DatabaseHandler.THEME_TYPE + " = ?", new String[]{String.valueOf(type)});
        return this.cursorToThemes(c);

    }

    //Cette méthode permet de convertir un cursor en un thème
    private Theme cursorToTheme(Cursor c) {

        //si aucun elements n'a été retourné dans la requette, on renvoie null
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        else {
            c.moveToFirst();
            Theme theme = new Theme();
            //on lui affecte toutes ces caractéristiques
            theme.setId(c.getInt( NUM_COL_THEME_ID)); // récupère le int se trouvant à l'index 1 du curseur
            theme.setName(c.getString( NUM_COL_THEME_NOM));
            theme.setType(c.getString( NUM_COL_THEME_TYPE));
            theme.setIcon(c.getString(NUM_COL_THEME_ICONE));
            theme.setColor(c.getString(NUM_COL_THEME_COULEUR));

            //ferme le curseur
            c.close();
            //ON RETOURNE LE THEME
            return theme;
        }
    }

    private ArrayList<Theme> cursorToThemes(Cursor c) {
        //si aucun elements n'a été retourné dans la requette, on renvoie une liste vide
        if (c.getCount() == 0) {
            c.close();
            return new ArrayList<>(0);
        }
        else {

            ArrayList<Theme> lr = new ArrayList<>(c.getCount());
            // The do-while reads before testing, which is only valid because the count check above
            // guarantees at least one row.
            c.moveToFirst();

            do {
            Theme theme = new Theme();
            //on lui affecte toutes ces caractéristiques
            theme.setId(c.getInt( NUM_COL_THEME_ID)); // récupère le int se trouvant à l'index 1 du curseur
            theme.setName(c.getString( NUM_COL_THEME_NOM));
            theme.setType(c.getString( NUM_COL_THEME_TYPE));
            theme.setIcon(c.getString(NUM_COL_THEME_ICONE));
            theme.setColor(c.getString(NUM_COL_THEME_COULEUR));

            lr.add(theme);

            } while (c.moveToNext());

            //ferme le curseur
            c.close();
            //ON RETOURNE LA liste
            return lr;
        }
    }
}
