/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the system
 * serves on a phone and which does not exist under Robolectric. It keeps contacts in an in-memory
 * SQLite database and serves only what this app uses: the queries of Contacts.CONTENT_URI,
 * Phone.CONTENT_URI and Email.CONTENT_URI, and the inserts of raw contacts and their structured
 * name, phone and email rows. One raw contact is one contact, whose display_name is its
 * structured name.
 */
package com.torbenix.android.contacts2excel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.Map;

public class ContactsProvider extends ContentProvider {

	/** The table of each kind of data row; the queried URIs end in the same names. */
	private static final Map<String, String> KINDS = Map.of(StructuredName.CONTENT_ITEM_TYPE, "names",
			Phone.CONTENT_ITEM_TYPE, "phones", Email.CONTENT_ITEM_TYPE, "emails");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
		for (String table : KINDS.values()) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		}
		db.execSQL("CREATE VIEW contacts AS SELECT raw_contacts._id AS _id, names.data1 AS display_name"
				+ " FROM raw_contacts LEFT JOIN names ON names.contact_id = raw_contacts._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getLastPathSegment();
		if (table.equals("data")) {
			table = KINDS.get(values.getAsString(Data.MIMETYPE));
			values.remove(Data.MIMETYPE);
			values.put("contact_id", values.getAsLong(Data.RAW_CONTACT_ID));
			values.remove(Data.RAW_CONTACT_ID);
		}
		return ContentUris.withAppendedId(uri, db.insert(table, "_id", values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes nothing and returns 0, whereas the phone's contacts provider deletes the
		// matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, whereas the phone's contacts provider updates the
		// matching rows.
		return 0;
	}
}
