package model;

import android.content.Context;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import vo.Oprecord;
import vo.User;

/**
 * The app's local store (afinal FinalDb); one table per vo class, columns named after the fields.
 */
public class MomeryModel {

	private static MomeryModel model;
	private FinalDb db;

	private MomeryModel(Context context) {
		db = FinalDb.create(context);
	}

	/**
	 * Keeps the application context, so the single instance holds no Activity. Every caller shares
	 * one FinalDb.
	 */
	public static synchronized MomeryModel getinstance(Context context) {
		if (model == null)
			model = new MomeryModel(context.getApplicationContext());
		return model;
	}

	public FinalDb getDb() {
		return db;
	}

	/** A User replaces the stored row with the same id. */
	public synchronized void save(Object entity) {
		// Deletes before saving so the id ends up with one row. A User with a null id is added
		// without deleting anything.
		if (entity instanceof User && ((User) entity).getId() != null) {
			db.deleteById(User.class, ((User) entity).getId());
		}
		db.save(entity);
	}

	/** First row matching the SQL where text, or null. */
	public synchronized <T> T getFromDataBase(Class<T> clazz, String where) {
		ArrayList<T> list = db.findAllByWhere(clazz, where);
		// Takes whichever row the query returns first. A null or empty result both give null.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public void dropRecord() {
		// A null where clause clears every row.
		db.deleteByWhere(Oprecord.class, null);
	}

	/** Clears the local user data (before logging in again). */
	public void dropTable() {
		db.deleteByWhere(User.class, null);
	}
}
