/*
 * Runs the CSV import entirely inside onCreate and then closes the activity. The file is found
 * through ReadExcelImport.backupFile, and every line after the heading is queued as inserts via
 * ReadExcelImport.addContact. Nothing is written until every line is read and the single
 * applyBatch runs, so a read error leaves the contacts untouched.
 */
package com.torbenix.android.contacts2excel;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Reads the file that WriteCsvExport saves in the backup folder and adds each of its lines as a
 * contact, then finishes without showing a layout.
 */
public class ReadCSVImport extends Activity {

	static String TAG = "CsvImportLog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readCSVFile();
		finish();
	}

	public boolean readCSVFile() {
		File file = ReadExcelImport.backupFile(this, "myCSVBackup.csv");
		if (file == null) {
			return false;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		try {
			CSVReader reader = new CSVReader(new FileReader(file));
			// The first line holds the column names.
			reader.readNext();
			String[] line;
			// A line such as ",,x" passes null, null and x, so only a raw contact and an email row
			// are queued for it.
			while ((line = reader.readNext()) != null) {
				ReadExcelImport.addContact(ops, value(line, 0), value(line, 1), value(line, 2));
			}
			reader.close();
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "Failed to import " + file, e);
			return false;
		}
	}

	/* WriteCsvExport leaves a missing name, number or email empty */
	private static String value(String[] line, int i) {
		// Checking the index first keeps a line with fewer than three fields from throwing; its
		// missing fields count as null.
		return i < line.length && !line[i].isEmpty() ? line[i] : null;
	}
}
