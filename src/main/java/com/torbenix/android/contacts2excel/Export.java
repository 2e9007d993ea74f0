/*
 * Exports contacts to a file chosen by the user, then offers to show the file path or send the
 * file on. Tapping the button opens a format chooser. Its OK starts a background thread that
 * launches `WriteExcelExport` or `WriteCsvExport` behind a progress dialog, and straight away
 * opens a second chooser for SD card or Email. All three choosers share `selectedItem`, and each
 * resets it to -1 when built. Both save choices point at a fixed file name in `BACKUP_FOLDER`
 * under the external storage root.
 */
package com.torbenix.android.contacts2excel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.Toast;

import java.io.File;

public class Export extends Activity
{
	/**
	 * Folder directly under the external storage root. `Import` builds its path from its own
	 * identical literal, so the two strings must stay equal for imports to find exported files.
	 */
	private static final String BACKUP_FOLDER = "My Contacts Backup";
	private Gallery gallery;

	/**
	 * Index of the radio item last tapped in whichever chooser is open, or -1 when none is picked.
	 * A single field serves all three dialogs.
	 */
	private int selectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exportfile);

		final Button btnstr = findViewById(R.id.btnexport);
		btnstr.setBackgroundResource(R.drawable.startbtncopy);

		btnstr.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				Showdialog();
			}
		});

	}

	/**
	 * Index 0 of `formats` selects the Excel path and index 1 the CSV path; the OK handler tests
	 * these numbers, so reordering the array swaps the exports.
	 */
	public void Showdialog()
	{
		final CharSequence[] formats = { "Excel File", "Gmail CSV File" };

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.samdn1);
		alt_bld.setTitle("Select File Format");
		// The reset stops an index left over from an earlier dialog from being used. If OK is
		// pressed with nothing picked, neither branch matches and the dialog just closes.
		selectedItem = -1;
		alt_bld.setSingleChoiceItems(formats, -1,
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int item)
					{
						selectedItem = item;

					}
				});

		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (selectedItem == 0)
				{
					Log.v("Ex", "Excel file");
					final ProgressDialog progDailog = ProgressDialog
					.show(Export.this,
							" Export ",
							"Exporting Data may take sometime...", true,
							true);
					// Back presses cannot close the dialog; only the worker's posted `dismiss`
					// closes it.
					progDailog.setCancelable(false);

					// ... long lasting task

					new Thread(new Runnable()
					{

						// `writeexcelfile` only sends a start request for another activity, so
						// this thread ends, and the dialog is dismissed, as soon as that request
						// returns.
						public void run()
						{
							writeexcelfile();

							Log.v("after for", "Finished");

							// The dialog belongs to the UI thread, so its dismissal is posted
							// there rather than called from the worker.
							runOnUiThread(new Runnable()
							{

								public void run()
								{
									progDailog.dismiss();
								}
							});

						}
					}).start();
					// This runs on the UI thread right after `start()`, so the save chooser opens
					// without waiting for the worker or for the export activity.
					saveexceloption();
				} else if (selectedItem == 1)
				{
					Log.v("Ex", "Gmail file");
					final ProgressDialog progDailog = ProgressDialog
					.show(Export.this,
							" Export ",
							"Exporting Data may take sometime...", true,
							true);
					progDailog.setCancelable(false);

					// ... long lasting task

					new Thread(new Runnable()
					{

						public void run()
						{
							writecsvfile();

							Log.v("after for", "Finished");

							runOnUiThread(new Runnable()
							{

								public void run()
								{
									progDailog.dismiss();
								}
							});

						}
					}).start();
					saveCSVoption();

				}
			}
		});

		alt_bld.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)

					{

					}
				});

		AlertDialog alert = alt_bld.create();

		alert.show();
	}

	/**
	 * Returns once the start request is sent, not when any file has been written.
	 */
	public void writeexcelfile()
	{
		Log.v("TAG", "bEFORE CALLING");
		Intent i = new Intent(this, WriteExcelExport.class);
		startActivity(i);
		Log.v("TA", "aFTER CALLING");
	}

	public void writecsvfile()
	{
		Log.v("TAG", "bEFORE CALLING");
		Intent i = new Intent(this, WriteCsvExport.class);
		startActivity(i);
		Log.v("TA", "aFTER CALLING");
	}

	/**
	 * Second chooser for the Excel file: 0 shows its path in a toast, 1 hands it to a share
	 * chooser.
	 */
	public void saveexceloption()
	{

		final CharSequence[] saveOptions = { "SD Card", "Email" };

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.samdn1);
		alt_bld.setTitle("How To Save The File");
		// Reusing the field is possible because the format dialog's OK handler has already read it
		// before this method runs.
		selectedItem = -1;
		alt_bld.setSingleChoiceItems(saveOptions, -1,
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int item)
					{
						selectedItem = item;

					}
				});

		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (selectedItem == 0)
				{
					// The path is root + `BACKUP_FOLDER` + file name; with a root of `/sdcard` it
					// would be `/sdcard/My Contacts Backup/myExcelBackup.xls`.
					String sdPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

					File backupFolder = new File(sdPath,
							BACKUP_FOLDER);

					File backupFile = new File(backupFolder,
							"myExcelBackup" + ".xls");
					// The path is only shown; nothing is copied.
					Toast.makeText(getApplicationContext(), "" + backupFile, Toast.LENGTH_SHORT)
					.show();
				} else if (selectedItem == 1)
				{
					String sdPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

					File backupFolder = new File(sdPath,
							BACKUP_FOLDER);

					File backupFile = new File(backupFolder,
							"myExcelBackup" + ".xls");

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(android.content.Intent.EXTRA_STREAM, Uri
							.parse("file://" + backupFile));
					startActivity(Intent.createChooser(i, "Send File"));

				}
			}
		});

		alt_bld.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)

					{

					}
				});

		AlertDialog alert = alt_bld.create();

		alert.show();
	}

	/**
	 * Same flow as `saveexceloption`, but for `myCSVBackup.csv`, with an email subject and body
	 * added to the share intent.
	 */
	public void saveCSVoption()
	{
		final CharSequence[] saveOptions = { "SD Card", "Email" };

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.samdn1);
		alt_bld.setTitle("How To Save The File");
		selectedItem = -1;
		alt_bld.setSingleChoiceItems(saveOptions, -1,
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int item)
					{
						selectedItem = item;

					}
				});

		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (selectedItem == 0)
				{
					String sdPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

					File backupFolder = new File(sdPath,
							BACKUP_FOLDER);

					File backupFile = new File(backupFolder,
							"myCSVBackup" + ".csv");
					Toast.makeText(getApplicationContext(), "" + backupFile, Toast.LENGTH_SHORT)
					.show();
				} else if (selectedItem == 1)
				{
					String sdPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

					File backupFolder = new File(sdPath,
							BACKUP_FOLDER);

					File backupFile = new File(backupFolder,
							"myCSVBackup" + ".csv");
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/csv");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Contacts ");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							"\n\nContacts Back-up");
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.parse("file://" + backupFile));
					// This second `setType` replaces `text/csv`, so the chooser lists apps that
					// accept `message/rfc822`.
					emailIntent.setType("message/rfc822");
					// If no activity can take the intent, the `ActivityNotFoundException` is
					// caught and its text is shown in a toast instead.
					try
					{
						startActivity(Intent.createChooser(emailIntent,
								"Send mail..."));

					} catch (ActivityNotFoundException ex)
					{
						Toast.makeText(getApplicationContext(),
								"Email client : " + ex.toString(), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		alt_bld.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)

					{

					}
				});

		AlertDialog alert = alt_bld.create();

		alert.show();

	}
}
