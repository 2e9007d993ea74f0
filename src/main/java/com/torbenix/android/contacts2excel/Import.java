/*
 * Lists the files in the `My Contacts Backup` folder on external storage and lets the user pick
 * one to import. The picked name, compared without regard to case, decides whether
 * `ReadExcelImport` or `ReadCSVImport` is started from a background thread behind a progress
 * dialog. Any other name gets a progress dialog that closes at once, plus a toast. If the folder
 * cannot be listed, a toast is shown in place of the chooser.
 */
package com.torbenix.android.contacts2excel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class Import extends Activity
{
	/**
	 * Holds the names from the most recent listing. The OK handler indexes into it with
	 * `selectedItem`, so both must come from the same `Showdialog` call.
	 */
	String lst[];
	private int selectedItem;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importfile);
		final Button btnstr = findViewById(R.id.btnimport);
		btnstr.setBackgroundResource(R.drawable.startbtncopy);
		btnstr.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				Showdialog();				
			}
		});
	}
	public void Showdialog()
	{
		File dir = Environment.getExternalStorageDirectory();
		File backupFolder = new File(dir, "My Contacts Backup");	
		lst = backupFolder.list();
		// `File.list` returns null when the folder is missing or is not a directory. An existing
		// empty folder gives an empty array, which shows a chooser with no items.
		if (lst == null)
		{
			Toast.makeText(getApplicationContext(),"Fisrt Export/Backup the Contacts",Toast.LENGTH_LONG).show();
		} 
		else
		{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.samdn1);
		alt_bld.setTitle("Select File Format");
		selectedItem = -1;
		alt_bld.setSingleChoiceItems(lst, -1,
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
				// nothing chosen yet
				if (selectedItem < 0)
				{
					return;
				}
				// Only these two exact names are recognised; a file such as `backup.xls` falls
				// through to the final branch.
				if (lst[selectedItem].equalsIgnoreCase("myExcelBackup.xls"))
				{
					Log.v("Ex", "Excel file");
					// This branch does not call `setCancelable(false)`, so the dialog keeps the
					// cancelable flag passed as the last `show` argument.
					final ProgressDialog progDailog = ProgressDialog
							.show(Import.this, " Import ",
									"Importing Data may take sometime...", true,
									true);
					// ... long lasting task
					new Thread(new Runnable()
					{
						public void run()
						{
							// The import activity is started from the worker thread, and the
							// dialog is dismissed once the start request returns.
							readexcelfile();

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
				} else if (lst[selectedItem].equalsIgnoreCase("myCSVBackup.csv"))
				{
					Log.v("Ex", "Gmail file");
					final ProgressDialog progDailog = ProgressDialog
							.show(Import.this, " Import ",
									"Importing Data may take sometime...", true,
									true);
					progDailog.setCancelable(false);
					// ... long lasting task
					new Thread(new Runnable()
					{
						public void run()
						{
							readcsvfile();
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
				}else
					{
					final ProgressDialog	progDailog = ProgressDialog.show(Import.this,
							" Import ", "Importing Data may take sometime...",
							true, true);
					progDailog.setCancelable(false);
					// The worker only posts the dismissal, so this progress dialog appears only
					// briefly before the toast below.
					new Thread(new Runnable()
					{
						public void run()
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									progDailog.dismiss();
								}
							});
						}
					}).start();
					Toast.makeText(getApplicationContext(),"This is not the correct file ",1000).show();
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
	/**
	 * Only sends a start request for the import activity; the reading happens in
	 * `ReadExcelImport`.
	 */
	public void readexcelfile()
	{
		Intent i = new Intent(this, ReadExcelImport.class);
		startActivity(i);
	}
	public void readcsvfile()
	{
		Intent i = new Intent(this, ReadCSVImport.class);
		startActivity(i);
	}
}
