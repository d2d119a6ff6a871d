// A small stand-in written for this project for the afinal library's FinalDb (the library is
// served nowhere); the app only creates it.
package net.tsz.afinal;

import android.content.Context;

public class FinalDb {

	private FinalDb() {
	}

	public static FinalDb create(Context context, boolean isDebug) {
		// Opens no database and ignores both arguments, unlike afinal's FinalDb, which opens an
		// SQLite database.
		return new FinalDb();
	}
}
