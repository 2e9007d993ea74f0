/*
 * Lists the promoted apps as rows of icon and title, and opens the tapped app's link in a viewer
 * when the device has a network. onCreate builds three parallel 28-entry arrays of links, icon
 * strings and titles, where index i in each describes the same app. The titles and icons feed a
 * SimpleAdapter, while the links stay in mListValues for onListItemClick, which looks them up by
 * the tapped row position. Without a network an alert is shown instead and nothing is opened.
 */
package com.torbenix.android.contacts2excel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OurAppListActivity extends ListActivity {


	/**
	 * Row links in list order; onListItemClick indexes this by row position, so its order must
	 * match appNames and icons.
	 */
	public String[] mListKeys;
	public String[] mListValues;
	
	
	  /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.our_apps_list);
       
        // Index 0 here pairs with index 0 of icons and appNames; reordering one array without the
        // others opens the wrong link for a row.
        mListValues = new String[]{
    			"http://www.appmaker.example",
				"http://market.android.com/details?id=com.torbenix.android.water_and_bottle_factory",
    			"http://market.android.com/details?id=com.torbenix.android.skyshooter",
				"http://market.android.com/details?id=com.torbenix.android.invoice_free",
				"http://market.android.com/details?id=com.torbenix.android.pdfscanner.free",
				"http://market.android.com/details?id=com.torbenix.android.CallRecorder",
				"http://market.android.com/details?id=com.torbenix.audio_event_reminder.free",
				"http://market.android.com/details?id=com.vegantarm.alarm.free",
				"http://market.android.com/details?id=com.torbenix.android.vegbizcard",
				"http://market.android.com/details?id=com.torbenix.android.privacy_prim.free",
				"http://market.android.com/details?id=com.torbenix.android.mediaPrivacy.free",
				"http://market.android.com/details?id=com.torbenix.android.video_recorder.free",
				"http://market.android.com/details?id=com.torbenix.android.backmeup.free",
				"http://market.android.com/details?id=com.torbenix.android.magnetoMetalEMFDetector",
				"http://market.android.com/details?id=com.torbenix.android.ultimateSatPrep.free",
				"http://market.android.com/details?id=com.torbenix.android.kidsMentor.trial",
				"http://market.android.com/details?id=com.torbenix.android.math.formulae.ultimatum.free",
				"http://market.android.com/details?id=com.torbenix.android.games.prank_on_me_soundboards",
				"http://market.android.com/details?id=com.torbenix.alife.patterns.wallpaper",
				"http://market.android.com/details?id=com.torbenix.android.live.wallpaper.moose",
    			"http://market.android.com/details?id=com.torbenix.android.live.wallpaper.conway",
				"http://market.android.com/details?id=com.torbenix.android.games.roshamboextreeeme",
				"http://market.android.com/details?id=com.torbenix.android.games.taptokeepitup",
				"http://market.android.com/details?id=com.torbenix.android.live.wallpaper.nationalflags.usa",
				"http://market.android.com/details?id=com.torbenix.android.trignometery",
				"http://market.android.com/details?id=com.torbenix.android.physicsformula",
				"http://market.android.com/details?id=com.torbenix.android.wifi_file_manager",
				"http://market.android.com/details?id=com.torbenix.android.minute_saver",
		      };
        
        // Keys of each row map and the views they fill, matched by position: "icon" goes to
        // ourAppIcon and "title" to ourApssTitle.
        String[] from={"icon","title"};
        int[] to={R.id.ourAppIcon,R.id.ourApssTitle};
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        // Passed to the row's icon view unchanged; entry i belongs to the app at index i.
        String[] icons = new String[] {"2130837558","2130837560","2130837551","2130837534",
        		"2130837529","2130837513","2130837504","2130837505","2130837559",
        		"2130837528","2130837507","2130837533","2130837508",
        		"2130837539","2130837556","2130837536","2130837538","2130837546",
        		"2130837506","2130837540","2130837516","2130837548","2130837535",
        		"2130837557","2130837555","2130837544","2130837525","2130837523"};

        
        // Titles come from string resources, so they follow the device locale.
        String[] appNames = new String[] {
        		getString(R.string.theblitz_des),
        		getString(R.string.water_bottle_factory),
        		getString(R.string.skyshooter),
        		getString(R.string.invoice),
        		getString(R.string.pdf_scanner),
        		getString(R.string.call_recorder),
        		getString(R.string.aer),
        		getString(R.string.frenzy_alarm),
        		getString(R.string.VegBizCard),
        		getString(R.string.Privacy_Prim),
        		getString(R.string.media_privacy),
        		getString(R.string.ivr_app),
        		getString(R.string.backmeup),
				getString(R.string.metal_detector),
				getString(R.string.ultimate_sat),
				getString(R.string.kids_tutor),
				getString(R.string.math_tables),
				getString(R.string.prank_on_me),
				getString(R.string.alife_patterns),
				getString(R.string.moose),
				getString(R.string.conway),
				getString(R.string.ro_sham_bo),
				getString(R.string.keep_it_up),
				getString(R.string.usa_meter),
				getString(R.string.trignometery),
				getString(R.string.physics_formula),
				getString(R.string.Wififilemanager),
				getString(R.string.Minute_saver)
        };


        // The bound 27 covers exactly the 28 entries of each array. Adding an app means extending
        // all three arrays and raising it, and any array shorter than 28 throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i <=27; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("icon",icons[i]);
            map.put("title", appNames[i]);
            fillMaps.add(map);
            
            	
        }
    
      // Each map becomes one row laid out by our_app_row.
      SimpleAdapter adapter=new SimpleAdapter(this,fillMaps,R.layout.our_app_row, from, to);
      setListAdapter(adapter);
   }

	@Override
    protected void onListItemClick(ListView l,View v,int position,long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	// Connectivity is checked on every tap, so a link opens only while a network is active or
    	// connecting.
    	ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	// getActiveNetworkInfo returns null when no network is active, which the check below
    	// treats as offline.
    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    
    	if(activeNetwork!=null && activeNetwork.isConnectedOrConnecting()){
    	
    		// position equals the array index, because the rows were added in array order.
    		Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(mListValues[position]));
			startActivity(i);
    	
    }else{
    		// Offline: a non-cancelable alert whose only button closes it.
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			alert.setTitle(getString(R.string. network_alert));
			
			
			alert.setMessage(getString(R.string. network_msg)).setCancelable(false).setPositiveButton(getString(R.string. ok), new DialogInterface.OnClickListener() {
		         
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					dialog.cancel();
					
				}
			});
			alert.show();
    	}
    }
	
}
