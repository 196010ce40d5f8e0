/*
 * Defines the SQLite schema for the themes and regions tables as SQL strings and column-name
 * constants, which the DAO classes use to build their queries and ContentValues. SQLiteOpenHelper
 * calls onCreate to build both tables on first open and onUpgrade when the version passed to the
 * constructor changes.
 */
package bdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHandler.class.getSimpleName();

    // TABLE THEME
    public static final String THEME_TABLE_NAME = "themes";
    /**
     * The autoincrement "id" is a separate row key from id_theme. DAOTheme reads columns by
     * position (1 id_theme, 2 type, 3 nom, 4 icon, 5 color), so reordering these columns breaks
     * its reads.
     */
    public static final String THEME_TABLE_CREATE =
            "CREATE TABLE " + THEME_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_theme INTEGER, " +
                    "type TEXT, " +
                    "nom TEXT, " +
                    "icon TEXT, " +
                    "color TEXT);";
    public static final String THEME_TABLE_DROP =
            "DROP TABLE IF EXISTS " + THEME_TABLE_NAME + ";";

    public static final String THEME_KEY = "id";
    public static final String THEME_ID = "id_theme";
    public static final String THEME_TYPE = "type";
    public static final String THEME_NOM = "nom";
    public static final String THEME_ICON = "icon";
    public static final String THEME_COULEUR = "color";


    // TABLE REGION
    public static final String REGION_TABLE_NAME = "regions";
    /**
     * DAORegion reads position 1 as id_region and 2 as nom, so this column order must stay in step
     * with its index constants.
     */
    public static final String REGION_TABLE_CREATE =
            "CREATE TABLE " + REGION_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_region INTEGER, " +
                    "nom TEXT);";
    public static final String REGION_TABLE_DROP =
            "DROP TABLE IF EXISTS " + REGION_TABLE_NAME + ";";

    public static final String REGION_KEY = "id";
    public static final String REGION_ID = "id_region";
    public static final String REGION_NOM = "nom";


    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //on créé les tables à partir des requêtes écrites dans THEME_TABLE_CREATE et REGION_TABLE_CREATE
        db.execSQL(THEME_TABLE_CREATE);
        db.execSQL(REGION_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //on ne gère pas le cas de mise à jour de version : donc, on détruit les tables et on les recrée
        Log.e(TAG, "onUpgrade");
        // Both tables are dropped whatever the old and new versions are, so every stored theme and
        // region is lost before onCreate rebuilds them empty.
        db.execSQL(THEME_TABLE_DROP);
        db.execSQL(REGION_TABLE_DROP);

        onCreate(db);
    }
}
