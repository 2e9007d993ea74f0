/*
 * Holds the workbook import and the helpers that both imports share. backupFile resolves a name
 * inside the backup folder on external storage, and addContact queues the inserts for one contact.
 * readExcelFile reads the first sheet, skips the heading row, queues each remaining row and
 * applies the whole list in one batch, so no contact is written unless the file is read to the
 * end.
 */
package com.torbenix.android.contacts2excel;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Reads the workbook that WriteExcelExport saves in the backup folder and adds each of its rows
 * as a contact, then finishes without showing a layout.
 */
public class ReadExcelImport extends Activity {

	static String TAG = "ExcelImportLog";

	private static final String BACKUP_FOLDER = "My Contacts Backup";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is ignored and finish follows at once, so the activity never shows anything
		// and failures reach only the log.
		readExcelFile(this);
		finish();
	}

	public boolean readExcelFile(Context context) {
		File file = backupFile(context, "myExcelBackup.xls");
		if (file == null) {
			return false;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		try {
			FileInputStream is = new FileInputStream(file);
			// The workbook is read whole from the stream here, which is why the stream can be
			// closed before the rows are walked.
			Sheet sheet = new HSSFWorkbook(is).getSheetAt(0);
			is.close();
			for (Row row : sheet) {
				// Row 0 holds the headings.
				if (row.getRowNum() > 0) {
					addContact(ops, cellText(row.getCell(0)), cellText(row.getCell(1)), cellText(row.getCell(2)));
				}
			}
			// This is reached only when every row has been queued; an exception from POI or the
			// provider lands in the catch and returns false.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "Failed to import " + file, e);
			return false;
		}
	}

	/* The file in the backup folder, or null after a toast when storage can't be read */
	static File backupFile(Context context, String name) {
		if (!WriteExcelExport.isExternalStorageAvailable() && !WriteExcelExport.isExternalStorageReadOnly()) {
			Toast.makeText(context.getApplicationContext(), "Storage not available", Toast.LENGTH_SHORT).show();
			return null;
		}
		// The file is not checked for existence; a missing backup surfaces as an exception in the
		// reader, which the caller logs.
		File exdir = new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER);
		return new File(exdir, name);
	}

	/* Adds the operations that insert one contact; a null value adds no data row */
	static void addContact(ArrayList<ContentProviderOperation> ops, String name, String phone, String email) {
		// The raw contact's insert will sit at this index of the batch, so each data row below
		// takes its id by back reference. For example, with four operations already queued, the
		// raw contact is operation 4 and its rows point back to result 4.
		int rawContact = ops.size();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		if (name != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, rawContact)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name).build());
		}
		if (phone != null) {
			// Every number is stored as mobile, and every email below as home, since the file
			// carries no type.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, rawContact)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, phone)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
		if (email != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, rawContact)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, email)
					.withValue(Email.TYPE, Email.TYPE_HOME).build());
		}
	}

	private static String cellText(Cell cell) {
		// DataFormatter gives the text as the cell displays it, so a numeric cell reads as its
		// shown digits; a cell absent from the row counts like an empty one.
		String text = cell == null ? "" : new DataFormatter().formatCellValue(cell);
		return text.isEmpty() ? null : text;
	}
}
