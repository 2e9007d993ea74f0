/*
 * Serves as the app's tabbed home screen and gates it behind a ten-day trial and an in-app
 * purchase. onCreate first runs ourappdate, which may open OurAppListActivity, then starts the
 * billing service and registers mTransactionHandler. It then reads two values from one shared
 * preferences file: the "buykey" purchase flag and the "date1" first-run date. checkdate turns
 * that date into a day count. Once the count reaches ten without a purchase,
 * condition_Install_valid shows a blocking dialog instead of the Export and Import tabs, and a
 * completed purchase sets "buykey", which onCreate reads on its next run.
 */
package com.torbenix.android.contacts2excel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class MainActivity extends TabActivity {

	/**
	 * sp1 and sp2 both open the same preferences file; the handler reassigns sp2 before it writes
	 * "buykey".
	 */
	SharedPreferences sp1;
	SharedPreferences sp2;
	/**
	 * Purchase flag as read from "buykey" in onCreate; it is not refreshed when the handler later
	 * writes the flag.
	 */
	boolean chkfg;
	/**
	 * First-run date in MM/dd/yyyy form, or the empty string until the first launch has stored it.
	 */
	String val1;
Button buy,cancel;
 	/**
 	 * Days from the first-run date to tomorrow; stays 0 on the first launch because checkdate is
 	 * then never called.
 	 */
 	int nodays;
 	/**
 	 * Created in onCreate before condition_Install_valid can use it, so that method must not run
 	 * any earlier.
 	 */
 	Dialog dialog;
	String chk;
	/**
	 * Receives purchase results once onCreate registers it with BillingHelper; only a purchased
	 * state stores the flag, and other states are only logged.
	 */
	public Handler mTransactionHandler = new Handler () {
		/*
		 * Called when a purchase has completed; stores the purchased flag
		 * and shows a confirmation toast.
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		public void handleMessage(android.os.Message msg) {
			Log.i("TAG", "Transaction complete");
			Log.i("TAG", "Transaction status: "+BillingHelper.latestPurchase.purchaseState);
			Log.i("TAG", "Item purchased is: "+BillingHelper.latestPurchase.productId);

			if(BillingHelper.latestPurchase.isPurchased()) {
				showItem();
				Toast.makeText(getApplicationContext(), "Item Purchased", 1000).show();
				
				
			}
		};
		
		
		// Writes the flag to the same file onCreate reads, so the tabs appear on the next onCreate
		// even after the trial; commit writes synchronously.
		private void showItem() {
			sp2=getSharedPreferences("com.torbenix.android.contacts2excel", 0);
			SharedPreferences.Editor edit=sp2.edit();
			
			edit.putBoolean("buykey", true);
			edit.commit();
		}
	};	
	
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.maintab);
   			
      
        // Runs first, so when the app list is due it is started on top of this screen.
        ourappdate();
      
        dialog=new Dialog(this);
      // Start the billing service and register the purchase callback.
       startService(new Intent(getApplicationContext(), BillingService.class));
       // Registered before any purchase can be requested from the trial dialog, so the result
       // reaches mTransactionHandler.
       BillingHelper.setCompletedHandler(mTransactionHandler);
		     
        sp1=getSharedPreferences("com.torbenix.android.contacts2excel", 0); 
        sp2=getSharedPreferences("com.torbenix.android.contacts2excel", 0);
         // Defaults to false, so a missing key counts as not purchased.
         chkfg=sp2.getBoolean("buykey", false);
       
         val1 = this.getApplicationContext().getSharedPreferences("com.torbenix.android.contacts2excel",
			Context.MODE_PRIVATE).getString("date1", "");
         
         
         Calendar c = Calendar.getInstance();
         SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy" );     
         // formattedDate1 is today and is stored only on the first launch; formattedDate2 is
         // tomorrow and is the end point of the day count.
         String formattedDate1 = df.format(c.getTime());
         c.add(Calendar.DATE, 1);  // number of days to add
         String formattedDate2 = df.format(c.getTime());
         Log.v("chk", "ccsfvjhjhgahgshhgs");      
         
		
         Log.v("value oh val1", val1);
         if(val1.isEmpty()){
        	 Log.v("value oh val1", val1);
         }
         else{
        	 // Counts to tomorrow rather than today: with a start date nine days ago, tomorrow is
        	 // ten days after it, so nodays is 10 and the dialog shows.
        	 nodays=checkdate(val1,formattedDate2);
        	 
        	 Log.v("No of days",""+nodays);
        	 
         }
         
		// First launch records today as the trial start; nodays stays 0, so the tabs below are
		// built.
		if(val1.isEmpty()){
			Log.v("date 1", "frommmmmmmmmmmmmmmmmmmmmmm");
			SharedPreferences sh2 = getApplicationContext().getSharedPreferences("com.torbenix.android.contacts2excel",
					Context.MODE_PRIVATE);
			Editor edt = sh2.edit();
			edt.putString("date1", formattedDate1);
			
			edt.commit();
		}
		else if(nodays>=10 &&!chkfg)
		{
			// Trial over and not purchased: the blocking dialog is shown, and neither tab branch
			// below runs, so no tabs are added.
			condition_Install_valid();
		}

		
		
			
			// Purchased users always get the tabs, whatever nodays holds.
			if(chkfg){	
			//Get TabHost reference
	         TabHost tabHost = getTabHost();
	      
	     	 // Import tab
		     TabSpec importSpec = tabHost.newTabSpec("Import");
		     importSpec.setIndicator("Import", getResources().getDrawable(R.drawable.imp_tab_tb));
		     Intent importIntent = new Intent(this,Import.class);	    
		     importSpec.setContent(importIntent);
		  
		     // Export tab
		     TabSpec exportSpec = tabHost.newTabSpec("Export");
		     exportSpec.setIndicator("Export",getResources().getDrawable(R.drawable.exp_tab_tb));
		     Intent exportIntent = new Intent(this, Export.class);
		     exportSpec.setContent(exportIntent);

			  // Adding all TabSpec to TabHost
		     tabHost.addTab(exportSpec); // Adding export tab
		     // Export is added first, so it is the tab shown when the screen opens.
		     tabHost.addTab(importSpec); // Adding import tab
		}
     else if(nodays<10){
		     
		//Get TabHost reference
	         TabHost tabHost = getTabHost();
	      
	     	 // Import tab
		     TabSpec importSpec = tabHost.newTabSpec("Import");
		     importSpec.setIndicator("Import", getResources().getDrawable(R.drawable.imp_tab_tb));
		     Intent importIntent = new Intent(this,Import.class);	    
		     importSpec.setContent(importIntent);
		  
		     // Export tab
		     TabSpec exportSpec = tabHost.newTabSpec("Export");
		     exportSpec.setIndicator("Export",getResources().getDrawable(R.drawable.exp_tab_tb));
		     Intent exportIntent = new Intent(this, Export.class);
		     exportSpec.setContent(exportIntent);

			  // Adding all TabSpec to TabHost
		     tabHost.addTab(exportSpec); // Adding export tab
		     tabHost.addTab(importSpec); // Adding import tab
	}
	
	}
	
	/**
	 * Builds and shows the trial dialog; Cancel exits the process, and Buy requests a purchase
	 * whose result arrives through mTransactionHandler.
	 */
	public void condition_Install_valid(){
		
		

		// The no-title feature must be requested before setContentView, or the window rejects it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.validation_dialog);
	    // The back key cannot close the dialog, so the user must choose Buy or Cancel.
	    dialog.setCancelable(false);
	    dialog.show();
		    buy=(Button)dialog.findViewById(R.id.buy_main);
		    
		    cancel=(Button)dialog.findViewById(R.id.maincancel);
		  
		  cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Ends the whole process, not just this activity.
				System.exit(0);
				
			}
		});  
	      
		buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request the test purchase only if billing is supported on this device.
				if(BillingHelper.isBillingSupported()) {
					// "android.test.purchased" is the billing system's static test item, which
					// reports a successful purchase.
					BillingHelper.requestPurchase(getApplicationContext(), "android.test.purchased");
				} else {
					Log.i("TAG", "Can't purchase on this device");
					// Disables Buy so it cannot be retried, leaving Cancel as the only way out.
					buy.setEnabled(false);
				}
			}
		});
		// Consumes the search key while the dialog is up; every other key falls through to default
		// handling.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			    if ((keyCode ==  KeyEvent.KEYCODE_SEARCH)){
			        // To disable search Key
			        return true;
			    }else{
			        return false;
			    }
			}
		}) ;
	    
	  
	}
	
	
	/**
	 * Returns the whole days from startdate to enddate, both in MM/dd/yyyy form. The result is
	 * negative if enddate is earlier, and 0 if either date fails to parse, because the catch
	 * leaves noday untouched.
	 */
	public int checkdate(String startdate,String enddate) {  
        
        String dateStart=startdate;
      String dateStop=enddate;
int noday=0;
	
        SimpleDateFormat format = new SimpleDateFormat(
				"MM/dd/yyyy");  

		Date d1;
		try {
			d1 = format.parse(dateStart);
		
		Date d2;
		
			d2 = format.parse(dateStop);

       DateTime dt1 = new DateTime(d1);  
       DateTime dt2 = new DateTime(d2);
             System.out.print(Days.daysBetween(dt1, dt2).getDays()+ " days, ");
             // Joda counts whole days between the two parsed midnights, so dates ten days apart
             // give 10.
             noday=(Days.daysBetween(dt1, dt2).getDays());
             Log.v("from check", ""+noday);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noday;
	}


	// Stored dates are the day the app list was last shown and the two days after it.
	@SuppressLint("NewApi")
	public void ourappdate(){
		
		// Keeps a three-day window in "date11" to "date13" (the write day and the two after it)
		// and opens OurAppListActivity when the window is first created or has lapsed.
		SharedPreferences pref=getSharedPreferences("com.torbenix.android.contacts2excel", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=pref.edit();
        
    	 Calendar c2 = Calendar.getInstance();
         SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy" );     
    	 String formattedDate11 = df.format(c2.getTime());
    	 c2.add(Calendar.DATE, 1);  // number of days to add
         String formattedDate12 = df.format(c2.getTime());
         c2.add(Calendar.DATE, 1);  // number of days to add
         String formattedDate13 = df.format(c2.getTime());
         
         
         
         String val11 = pref.getString("date11", "");
		 String val12 = pref.getString("date12", "");
         String val13 = pref.getString("date13", "");
        
		 // Any missing key means no complete window yet, so a new one is written and the list is
		 // shown.
		 if(val11.isEmpty() || val12.isEmpty() || val13.isEmpty() ){
			 
				edit.putString("date11", formattedDate11);
				edit.putString("date12", formattedDate12);
				edit.putString("date13", formattedDate13);
				edit.commit();
				
				Intent i=new Intent(MainActivity.this,OurAppListActivity.class);
	   	 		startActivity(i);
		 }
		 else if(val11.equalsIgnoreCase(formattedDate11) || val12.equalsIgnoreCase(formattedDate11) || val13.equalsIgnoreCase(formattedDate11) ){
			   
			   	// Today is within the stored range; nothing to do.
			
		 }
		 
		 
		else if(val11.equalsIgnoreCase(formattedDate11) || val12.equalsIgnoreCase(formattedDate12) || val13.equalsIgnoreCase(formattedDate13) ){
			
				// Reached when today matches no stored day but tomorrow equals the second stored
				// day or the day after tomorrow equals the third; the window restarts from today
				// without showing the list.
				edit.putString("date11", formattedDate11);
				edit.putString("date12", formattedDate12);
				edit.putString("date13", formattedDate13);
				edit.commit();
				
	}
		
		 
		 else{
			 
				// Written on day D, the keys hold D, D+1 and D+2, so on D+3 none matches; a new
				// window starts and the list opens again, at most once every three days.
				edit.putString("date11", formattedDate11);
				edit.putString("date12", formattedDate12);
				edit.putString("date13", formattedDate13);
				edit.commit();
				
			 Intent i=new Intent(MainActivity.this,OurAppListActivity.class);
	   	 		startActivity(i);
		 }
		
		
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.option_menu, menu);
	        return true;
	    }	 
	 
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle option menu item clicks.
	        int id = item.getItemId();
	        // Opens the app list directly, without checking the three-day window.
	        if (id == R.id.our_apps) {
	        	Intent inte=new Intent(MainActivity.this,OurAppListActivity.class);
	   	 		startActivity(inte);
	        	return true;
	        }
	       
	        else if (id == R.id.rate) {
	        	// Opens this app's store page in any activity that handles a view intent.
	        	Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id=com.torbenix.android.contacts2excel"));
				startActivity(i);
				return true;
			}
	        else if (id == R.id.share) {
				Intent iShare=new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_TEXT, "http://market.android.com/details?id=com.torbenix.android.contacts2excel");
				// Wraps the send intent in a chooser so the user picks the app that shares the
				// link.
				startActivity(Intent.createChooser(iShare, "Share Text"));
				return true;
			}
	        // Unmatched items go to the default handling.
	        return super.onOptionsItemSelected(item);
	    }
	
	
}
