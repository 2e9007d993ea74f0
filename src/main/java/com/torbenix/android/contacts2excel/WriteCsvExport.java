/*
 * Exports the device's contacts to a CSV file in a backup folder on external storage, running once
 * when the activity is created and then finishing. createCSV checks the storage state, opens the
 * file, then walks all contacts sorted by display name. For each contact it runs two more provider
 * queries, getPrimaryNumber and getemailid, keyed by the contact's _ID, and writes one row of
 * trimmed name, phone and email, any of which may be null. The writer is opened before the
 * contacts query and closed after the loop, so every row goes into one file.
 */
package com.torbenix.android.contacts2excel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WriteCsvExport extends Activity { 

	private static Cursor cursor;
	
	private boolean csv_status=false;

	private static final String BACKUP_FOLDER ="My Contacts Backup";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the whole export on the main thread before finish, so the activity shows no layout
		// and ends once the file is written.
		createCSV();
		
		finish();
	}
	
	/**
	 * Returns true only when the file was opened and at least one contact row was written. It
	 * returns false if storage is not mounted writable, if opening the file throws, or if the
	 * contacts query has no rows; in that last case the file is still created and closed.
	 */
	public boolean createCSV() {
		boolean isCreate = false;
		if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
			isCreate = false;
			Toast.makeText(getApplicationContext(), "Storage not available", Toast.LENGTH_SHORT).show();
			return isCreate;
		}
		CSVWriter writer = null;
		try {
			String exstoragedir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// The file lands at the external storage root under My Contacts Backup; mkdirs creates
			// the folder on the first run.
			File exdir = new File(exstoragedir, BACKUP_FOLDER);
			if (!exdir.exists()) {
				exdir.mkdirs();
			}
			// File joins parent and child, so the leading slash in the child name still yields a
			// file inside exdir.
			File file = new File(exdir, "/myCSVBackup.csv");
			// FileWriter truncates any earlier backup, so each run replaces the file instead of
			// appending to it.
			writer = new CSVWriter(new FileWriter(file));

		} catch (IOException e) {

			e.printStackTrace();
			return isCreate;
		}
		String projection[] = { Contacts._ID, Contacts.DISPLAY_NAME };
		// Called once, before any contact row is written.
		writer.writeColumnNames();
		// in order to display contact in alphabetical order
		Cursor cursor = this.getContentResolver().query( Contacts.CONTENT_URI, projection,
				null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// The activity takes over this cursor's lifecycle, which is why the method never closes
		// it.
		startManagingCursor(cursor);
		if (cursor.moveToFirst()) 
		{
			do {
				// _ID is read as a string and parsed; this id keys both detail queries below.
				long id = Long.parseLong(cursor.getString(cursor
						.getColumnIndex(Contacts._ID)));
				String contactName = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				if (contactName != null)
					contactName = contactName.trim();
				
				// Each contact costs two extra queries, so N contacts mean 2N + 1 provider queries
				// in total.
				String phoneNumber = getPrimaryNumber(id);

				String emailId = getemailid(WriteCsvExport.this, id);
					String values[] = { contactName, phoneNumber, emailId };
					writer.writeNext(values);
			} while (cursor.moveToNext());
			isCreate = true;
		} else {
			csv_status = false;
		}
		try {
			writer.close();
		} catch (IOException e) {
        	Log.w("Test", e.toString());
		}
		return isCreate;
	}
	
	/**
	 * Takes the first phone row, in provider order, whose type is mobile, work or home, and skips
	 * rows of any other type. This is not a ranking: rows [work 555, mobile 777] yield 555.
	 * Returns null when no row matches or when the query throws, because the exception is only
	 * logged; the cursor is closed in every case.
	 */
	private String getPrimaryNumber(long contactId) {
		String primaryNum = null;
		Cursor phoneCursor = null;
		try {
			phoneCursor = getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.TYPE },
					Phone.CONTACT_ID + " = " + contactId, null, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					int phoneType = phoneCursor.getInt(phoneCursor
							.getColumnIndex(Phone.TYPE));
					switch (phoneType) {
					case Phone.TYPE_MOBILE:
						primaryNum = phoneCursor.getString(phoneCursor
								.getColumnIndex(Phone.NUMBER));
						break;
					case Phone.TYPE_WORK:
						primaryNum = phoneCursor.getString(phoneCursor
								.getColumnIndex(Phone.NUMBER));
						break;
					case Phone.TYPE_HOME:
						primaryNum = phoneCursor.getString(phoneCursor
								.getColumnIndex(Phone.NUMBER));
						break;
					default:
						break;

					}

					if (primaryNum != null)
						break;
				}
			}
		} catch (Exception e) {
			Log.i("test", "Exception " + e.toString());
		} finally {
			if (phoneCursor != null) {
				phoneCursor.deactivate();
				phoneCursor.close();
			}
		}
		return primaryNum;
	}
	
	/**
	 * Uses the same pattern for email: the first row typed home or work wins, and other types are
	 * ignored. Returns null when nothing matches or an exception is caught.
	 */
	private static String getemailid(Context context, long contactId) {
		String emailId = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Email.CONTENT_URI,
					new String[] { Email.ADDRESS, Email.TYPE },
					Phone.CONTACT_ID + " = " + contactId, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					int type = cursor.getInt(cursor
							.getColumnIndex(Email.TYPE));
					switch (type) {
					case Email.TYPE_HOME:
						emailId = cursor.getString(cursor
								.getColumnIndex(Email.ADDRESS));
						Log.v("email home",emailId);
						break;

					case Email.TYPE_WORK:
						emailId = cursor.getString(cursor
								.getColumnIndex(Email.ADDRESS));
						Log.v("email work",emailId);
						break;
					}

					if (emailId != null)
						break;
				}
			}
		} catch (Exception e) {
			Log.i("test", "Exception " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
		}
		return emailId;
	}
	
	public static boolean isExternalStorageReadOnly() {
	    // Returns true only for MEDIA_MOUNTED_READ_ONLY.
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}

	public static boolean isExternalStorageAvailable() {
	    // Returns true only for MEDIA_MOUNTED, the read-write state.
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}
}
