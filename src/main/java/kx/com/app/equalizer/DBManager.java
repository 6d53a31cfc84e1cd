/*
 * Keeps one SQLite table of presets. Helper creates and seeds it when the database file is first
 * made, and the public methods read, insert, rewrite and delete rows matched by name. Each
 * instance opens its own writable database in the constructor and keeps it open. The UNIQUE name
 * column is what keeps every name lookup to a single row.
 */
package kx.com.app.equalizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The stored presets, each under a unique name. */
public class DBManager {
	private static final String TABLE = "preset";
	/**
	 * The seeding and add both use this, so both bind a name and then the five levels in column
	 * order.
	 */
	private static final String INSERT = "INSERT INTO " + TABLE
			+ " (name, arg1, arg2, arg3, arg4, arg5) VALUES (?, ?, ?, ?, ?, ?)";
	/** The presets a new install starts with; Normal is flat, as a new EQService is. */
	private static final Object[][] PRESETS = {
			{ "Normal", 0, 0, 0, 0, 0 },
			{ "Classical", 5, 3, -2, 4, 4 },
			{ "Dance", 6, 0, 2, 4, 1 },
			{ "Jazz", 4, 2, -2, 2, 5 },
			{ "Pop", -1, 2, 5, 1, -2 },
			{ "Rock", 5, 3, -1, 3, 5 } };
	private final SQLiteDatabase db;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "equalizer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " name TEXT NOT NULL UNIQUE, arg1 INTEGER, arg2 INTEGER, arg3 INTEGER,"
					+ " arg4 INTEGER, arg5 INTEGER)");
			// Runs once per new database file, so later changes to PRESETS reach only fresh
			// databases.
			for (Object[] preset : PRESETS)
				db.execSQL(INSERT, preset);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBManager(Context context) {
		db = new Helper(context).getWritableDatabase();
	}

	/** All presets, oldest first. */
	public List<PresetEqualizer> query() {
		List<PresetEqualizer> presets = new ArrayList<PresetEqualizer>();
		// The autoincrement _id gives insertion order: the six seeded presets in PRESETS order,
		// then the user's.
		Cursor c = db.rawQuery("SELECT name, arg1, arg2, arg3, arg4, arg5 FROM " + TABLE
				+ " ORDER BY _id", null);
		while (c.moveToNext()) {
			PresetEqualizer p = new PresetEqualizer();
			p.setName(c.getString(0));
			p.setArg1(c.getInt(1));
			p.setArg2(c.getInt(2));
			p.setArg3(c.getInt(3));
			p.setArg4(c.getInt(4));
			p.setArg5(c.getInt(5));
			presets.add(p);
		}
		c.close();
		return presets;
	}

	/** Throws SQLiteConstraintException, its message starting "UNIQUE", when the name is taken. */
	public void add(PresetEqualizer p) {
		db.execSQL(INSERT, new Object[] { p.getName(), p.getArg1(), p.getArg2(), p.getArg3(),
				p.getArg4(), p.getArg5() });
	}

	/**
	 * Gives the preset stored under p's name the new name and p's levels. Throws as add does when
	 * another preset has the new name.
	 */
	public void update(PresetEqualizer p, String newName) {
		ContentValues values = new ContentValues();
		values.put("name", newName);
		values.put("arg1", p.getArg1());
		values.put("arg2", p.getArg2());
		values.put("arg3", p.getArg3());
		values.put("arg4", p.getArg4());
		values.put("arg5", p.getArg5());
		// Matches on p's current name, so p must still carry the old one. When no row has that
		// name, nothing changes.
		db.update(TABLE, values, "name = ?", new String[] { p.getName() });
	}

	public void delete(PresetEqualizer p) {
		// A name with no row deletes nothing.
		db.delete(TABLE, "name = ?", new String[] { p.getName() });
	}
}
