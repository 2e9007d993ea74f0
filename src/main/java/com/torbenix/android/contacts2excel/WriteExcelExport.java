/*
 * Exports the device's contacts to an .xls workbook in the same backup folder on external storage,
 * running once on creation and then finishing. saveExcelFile checks the storage state first; if
 * storage is not writable, it builds nothing and returns false. Otherwise it builds the whole
 * workbook in memory: a lime-filled heading row, then one row per contact sorted by display name.
 * It fetches each contact's phone and email with getPrimaryNumber and getemailid. Only after the
 * contacts cursor is closed is the workbook written to disk in a single pass.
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
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class WriteExcelExport extends Activity {

	static String TAG = "ExelLog";

	/**
	 * Next sheet row to fill. It is reset to 1 on each export because row 0 holds the headings.
	 */
	int index;

	private static final String BACKUP_FOLDER ="My Contacts Backup";

	static Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveExcelFile(this);
		Log.v(TAG, "fROM WRITE EXPORT MAIN");
		finish();
	}
 
	/* Saves the Excel file */
	public  boolean saveExcelFile(Context context) {
		// Returns true only when the workbook is written to the stream without an exception. If
		// storage is not writable, it only shows a toast. An empty contact list still produces a
		// file that holds just the heading row.
		Log.v(TAG, "fROM WRITE EXPORT SAVE FILE");
		boolean success = false;

		if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
			success = false;
			Toast.makeText(getApplicationContext(), "Storage not available", Toast.LENGTH_SHORT).show();
		}
		else 
		{

		//New Workbook
		Workbook wb = new HSSFWorkbook();
 
		// One style object is shared by all three heading cells and gives them a solid lime fill;
		// data cells keep the default style.
		CellStyle cs = wb.createCellStyle();
		cs.setFillForegroundColor(IndexedColors.LIME.getIndex());
		cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
 
		Sheet sheet1 = wb.createSheet("Sheet1");
 
		// Generate column headings
		Row row = sheet1.createRow(0);
 
		Cell c = row.createCell(0);
		c.setCellValue("Contact Name");
		c.setCellStyle(cs);
 
		c = row.createCell(1);
		c.setCellValue("Phone Number");
		c.setCellStyle(cs);
 
		c = row.createCell(2);
		c.setCellValue("Email Address");
		c.setCellStyle(cs);
		 
 
		// Open Contact List Here
		index = 1;
 
		String projection[] = { Contacts._ID, Contacts.DISPLAY_NAME };
 
		// This cursor is not handed to the activity, so the method closes it itself after the
		// loop.
		Cursor cursor = context.getContentResolver().query(
				Contacts.CONTENT_URI, projection, null, null, Contacts.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");
 
		if (cursor.moveToFirst()) {
			do {
				String phNumber = null;
 
				long id = Long.parseLong(cursor.getString(cursor
						.getColumnIndex(Contacts._ID)));
				String contact = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				if (contact != null)
					contact = contact.trim();
 
				phNumber=getPrimaryNumber(context,id);
				
				String emailStr = getemailid(context, id);
 
				// Rows without an email get only two cells, so column C is left absent rather than
				// filled. Both branches advance index by one, so rows stay contiguous: the third
				// contact lands at sheet row index 3.
				if (emailStr == null) 
				{
					Log.v("No email", "Email Id is not there");
					Row dataRow = sheet1.createRow((short) index);
					c = dataRow.createCell(0);
					c.setCellValue(contact);
					c = dataRow.createCell(1);
					c.setCellValue(phNumber);
					Log.v("num1111", "afetr");
					index++;
				} 
				else 
				{
					Row dataRow = sheet1.createRow((short) index);
					c = dataRow.createCell(0);
					c.setCellValue(contact);
					c = dataRow.createCell(1);
					c.setCellValue(phNumber);
					c = dataRow.createCell(2);
					c.setCellValue(emailStr);
					Log.v("num1111", "afetr");
					index++;  
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
 
		// EXTRA FORMATING
		sheet1.setColumnWidth(0, (15 * 500));
		// POI column widths are in 1/256 of a character, so 15 * 500 = 7500 makes each of the
		// three columns about 29 characters wide, the same as column 0 above.
		sheet1.setColumnWidth(1, (15 * 500));
		sheet1.setColumnWidth(2, (15 * 500));

		// File Write operation
		String exstoragedir = Environment.getExternalStorageDirectory().getAbsolutePath();

		File exdir = new File(exstoragedir, BACKUP_FOLDER);
		if (!exdir.exists()) {
			exdir.mkdirs();
		} 
 		// This is the same folder as the CSV export. With a fixed file name, each run overwrites
 		// the previous workbook.
 		File file = new File(exdir, "myExcelBackup.xls");

		
		FileOutputStream os = null;
 
		try
		{
			os = new FileOutputStream(file);
			// The whole in-memory workbook is serialized here. Any failure is logged and leaves
			// success false.
			wb.write(os);
			Log.w("FileUtils", "Writing file" + file);
			success = true;
		} 
		catch (IOException e)
		{
			Log.w("FileUtils", "Error writing " + file, e);
		} 
		catch (Exception e) 
		{
			Log.w("FileUtils", "Failed to save file", e);
		} 
		finally 
		{
			try 
			{
				// Errors on close are swallowed, so they never change the returned success flag.
				if (null != os)
					os.close();
			} 
			catch (Exception ex) 
			{
			}
		}
		}
		return success;
	}
 
	/* Checks if external storage is mounted read-only */
	public static boolean isExternalStorageReadOnly() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}

	/* Checks if external storage is mounted for read and write */
	public static boolean isExternalStorageAvailable() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Selects a number the same way as the CSV export's version, but is static and takes a
	 * Context. It returns the first mobile, work or home row in provider order, or null when no
	 * row matches or an exception is caught; the cursor is closed either way.
	 */
	private static String getPrimaryNumber(Context context,long contactId) {
		String primaryNum = null;
		Cursor phoneCursor = null;
		try {
			phoneCursor = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.TYPE },
					Phone.CONTACT_ID + " = " + contactId, null, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.TYPE));
					switch (phoneType) {
					case Phone.TYPE_MOBILE:
						primaryNum = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
						break;
					case Phone.TYPE_WORK:
						primaryNum = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
						break;
					case Phone.TYPE_HOME:
						primaryNum = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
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
	 * Reads Email.DATA; the contacts contract defines Email.ADDRESS as an alias of that same
	 * column, so both exports read the same value. The first home or work address wins; null comes
	 * back on no match or on a caught exception.
	 */
	private static String getemailid(Context context, long contactId) {
		String emailId = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Email.CONTENT_URI,
					new String[] { Email.DATA, Email.TYPE },
					Phone.CONTACT_ID + " = " + contactId, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					int type = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
					switch (type) {
					case Email.TYPE_HOME:
						emailId = cursor.getString(cursor.getColumnIndex(Email.DATA));
						Log.v("email home", emailId);
						break;

					case Email.TYPE_WORK:
						emailId = cursor.getString(cursor.getColumnIndex(Email.DATA));
						Log.v("email work", emailId);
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
}
