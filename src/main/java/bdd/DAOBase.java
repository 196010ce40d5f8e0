package bdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import utils.Constants;

/**
 * Base commune des DAO : chacun ouvre la base avec open() avant ses requêtes et la referme avec
 * close().
 */
public abstract class DAOBase {

	// Nom du fichier de la base
	protected final static String NOM = "move.db";

	protected SQLiteDatabase mDb = null;
	protected DatabaseHandler mHandler = null;

	public DAOBase(Context pContext) {
		this.mHandler = new DatabaseHandler(pContext, NOM, null, Constants.Config.DATABASE_VERSION);
	}

	public void open() {
		// Crée ou met à jour les tables si besoin (onCreate / onUpgrade du DatabaseHandler)
		mDb = mHandler.getWritableDatabase();
	}

	public void close() {
		mDb.close();
	}
}
