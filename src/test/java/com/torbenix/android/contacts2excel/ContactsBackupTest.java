/*
 * Robolectric tests of the backup round trip against an in-memory contacts provider and a mounted
 * card. Each test starts from the same six contacts and drives the Export or Import tab through
 * its button and dialog. It then waits for the worker thread to start the reader or writer
 * activity, runs it, and checks the written file or the provider's rows. The import tests export
 * first, swap in an empty provider, import, and export again to show the file comes back
 * unchanged.
 */
package com.torbenix.android.contacts2excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {

	/**
	 * The expected workbook is the heading, then the contact without a name, then the rest by
	 * name; a missing number or email is an empty cell.
	 */
	private static final List<String> EXCEL_ROWS = Arrays.asList("Contact Name|Phone Number|Email Address",
			"||eve@home.example", "Anna|555-1|", "Bob|555-2|bob@work.example", "Carl||carl@home.example",
			"Dan/Dee|555-4|");

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private final File folder = new File(Environment.getExternalStorageDirectory(), "My Contacts Backup");

	@Before
	public void setUp() {
		// A fresh provider is set up before every test, so rows from an earlier test never count
		// here.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The phone types differ (fax work, work, home), but the file keeps no type, so the round
		// trips compare values only.
		long carl = contact("Carl");
		data(carl, Phone.CONTENT_ITEM_TYPE, "555-3", Phone.TYPE_FAX_WORK);
		data(carl, Email.CONTENT_ITEM_TYPE, "carl@home.example", Email.TYPE_HOME);
		data(contact("Anna"), Phone.CONTENT_ITEM_TYPE, "555-1", Phone.TYPE_MOBILE);
		long bob = contact("Bob");
		data(bob, Phone.CONTENT_ITEM_TYPE, "555-2", Phone.TYPE_WORK);
		data(bob, Email.CONTENT_ITEM_TYPE, "bob@work.example", Email.TYPE_WORK);
		data(contact("Dan/Dee"), Phone.CONTENT_ITEM_TYPE, "555-4", Phone.TYPE_HOME);
		// This raw contact has no name row, so the export writes it with an empty name cell.
		long nameless = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		data(nameless, Email.CONTENT_ITEM_TYPE, "eve@home.example", Email.TYPE_HOME);
	}

	private long contact(String name) {
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		data(id, StructuredName.CONTENT_ITEM_TYPE, name, 0);
		return id;
	}

	private void data(long rawContact, String mimetype, String value, int type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContact);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, value);
		values.put(Data.DATA2, type);
		resolver.insert(Data.CONTENT_URI, values);
	}

	/* Presses the tab's button, picks the named row of its dialog and presses OK, as the user does */
	private static <T extends Activity> T choose(Class<T> tab, int button, String row) {
		// setup runs the activity through create, start and resume, so its views exist before the
		// click.
		T activity = Robolectric.buildActivity(tab).setup().get();
		activity.findViewById(button).performClick();
		pick(row);
		return activity;
	}

	private static void pick(String row) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		// The row is found by its label in the dialog's item list, then selected and confirmed.
		shadow.clickOnItem(Arrays.asList(shadow.getItems()).indexOf(row));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/* Runs the activity that the tab's worker thread started, as the phone would */
	private static Intent runStarted(Activity tab) throws Exception {
		Intent started = null;
		// Polls for up to four seconds (200 waits of 20 ms); if nothing started, started stays
		// null and the test ends in an exception.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(20);
			started = shadowOf(tab).getNextStartedActivity();
		}
		// Builds the started activity with its own intent, so it runs as the tab asked.
		Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				started).setup();
		return started;
	}

	private List<String> excelRows() throws Exception {
		List<String> rows = new ArrayList<String>();
		DataFormatter formatter = new DataFormatter();
		try (FileInputStream in = new FileInputStream(new File(folder, "myExcelBackup.xls"))) {
			for (Row row : new HSSFWorkbook(in).getSheetAt(0)) {
				// DataFormatter turns a missing cell into an empty string, so each row becomes
				// name|number|email.
				rows.add(formatter.formatCellValue(row.getCell(0)) + "|" + formatter.formatCellValue(row.getCell(1))
						+ "|" + formatter.formatCellValue(row.getCell(2)));
			}
		}
		return rows;
	}

	private List<String> csvLines() throws Exception {
		return Files.readAllLines(new File(folder, "myCSVBackup.csv").toPath());
	}

	/* Anna, Bob and Dan have a number, Bob, Carl and the nameless one an email: a missing value added no row */
	private void assertDataRows() {
		assertEquals(3, resolver.query(Phone.CONTENT_URI, null, null, null, null).getCount());
		assertEquals(3, resolver.query(Email.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void excelExportWritesHeadingAndContactsInNameOrder() throws Exception {
		Export export = choose(Export.class, R.id.btnexport, "Excel File");
		assertEquals(WriteExcelExport.class.getName(), runStarted(export).getComponent().getClassName());
		assertEquals(EXCEL_ROWS, excelRows());

		// After the export, the tab's next dialog asks where to send the file; picking the card
		// only toasts the file's path.
		pick("SD Card");
		assertEquals(new File(folder, "myExcelBackup.xls").getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportWithoutStorageOrFolderWritesNothing() throws Exception {
		// With no card, the Excel export toasts and the CSV export creates no folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(WriteExcelExport.class).setup();
		assertEquals("Storage not available", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(WriteCsvExport.class).setup();
		assertFalse(folder.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With a plain file where the folder should be, the CSV export still finishes and leaves
		// it a file.
		folder.createNewFile();
		assertTrue(Robolectric.buildActivity(WriteCsvExport.class).setup().get().isFinishing());
		assertTrue(folder.isFile());
	}

	@Test
	public void csvExportWritesLinesAndMailsTheFile() throws Exception {
		Export export = choose(Export.class, R.id.btnexport, "Gmail CSV File");
		assertEquals(WriteCsvExport.class.getName(), runStarted(export).getComponent().getClassName());
		// opencsv quotes every value, while a missing value is written as nothing between the
		// commas.
		assertEquals(Arrays.asList("\"Contact Name\",\"Phone Number\",\"Email Address\"", ",,\"eve@home.example\"",
				"\"Anna\",\"555-1\",", "\"Bob\",\"555-2\",\"bob@work.example\"", "\"Carl\",,\"carl@home.example\"",
				"\"Dan/Dee\",\"555-4\","), csvLines());

		pick("Email");
		// The send goes through a chooser, whose EXTRA_INTENT holds the mail intent.
		Intent mail = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Contacts ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("file://" + new File(folder, "myCSVBackup.csv"), mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void excelImportIntoEmptiedProviderGivesBackTheContacts() throws Exception {
		Robolectric.buildActivity(WriteExcelExport.class).setup();
		// Replacing the provider empties it, so the counts below see only imported rows.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Import tab = choose(Import.class, R.id.btnimport, "myExcelBackup.xls");
		assertEquals(ReadExcelImport.class.getName(), runStarted(tab).getComponent().getClassName());
		assertDataRows();

		// Exporting the imported contacts again must give the same rows that the first export
		// wrote.
		Robolectric.buildActivity(WriteExcelExport.class).setup();
		assertEquals(EXCEL_ROWS, excelRows());
	}

	@Test
	public void csvImportIntoEmptiedProviderKeepsMissingValuesMissing() throws Exception {
		Robolectric.buildActivity(WriteCsvExport.class).setup();
		List<String> exported = csvLines();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Import tab = choose(Import.class, R.id.btnimport, "myCSVBackup.csv");
		assertEquals(ReadCSVImport.class.getName(), runStarted(tab).getComponent().getClassName());
		assertDataRows();

		Robolectric.buildActivity(WriteCsvExport.class).setup();
		// Equal lines show that the missing values stayed missing through import and export.
		assertEquals(exported, csvLines());
	}

	@Test
	public void importWithoutBackupOrWithAnotherFileShowsWhy() throws Exception {
		Import tab = Robolectric.buildActivity(Import.class).setup().get();
		// With no backup folder yet, the click only toasts.
		tab.findViewById(R.id.btnimport).performClick();
		assertEquals("Fisrt Export/Backup the Contacts", ShadowToast.getTextOfLatestToast());

		folder.mkdirs();
		new File(folder, "other.txt").createNewFile();
		// A file in the folder that is not one of the two backups is refused with a toast.
		choose(Import.class, R.id.btnimport, "other.txt");
		assertEquals("This is not the correct file ", ShadowToast.getTextOfLatestToast());
	}
}
