package model;

import android.content.Context;

/**
 * Base of the models that keep a Context.
 */
public class SqliteModel {

	protected Context context;

	public SqliteModel(Context context) {
		// Stored as given, not converted to the application context.
		this.context = context;
	}
}
