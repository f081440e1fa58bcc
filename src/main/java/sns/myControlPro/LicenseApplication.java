/*
 * Shows the license entry screen and sends a typed key for checking. updateLayout adapts the
 * licenseapp layout to the screen size and the pending license flags, prefills the key field from
 * the stored "license" preference and wires the key and submit listeners. It runs on create and
 * again on every configuration change. submitKey normalises the typed key, stores it when it has
 * changed and, for a non-empty key, starts an InfoThread that reports to handler.
 */
package sns.myControlPro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LicenseApplication extends Activity {

	/**
	 * Package-private so the static submitKey can pass it to InfoThread.
	 */
	Handler handler = new LicenseAuthHandler(this);
	private View.OnKeyListener keyListener = new LicenseKeyListener(this);
	private View.OnClickListener submitClickListener = new LicenseCloseClickListener(this);
	
	
	static void log(String type, String msg) {
        try {
        	if (myControlPro.debugLogging) {
        		if (type.equals("e")) {
        			Log.e("myControl", "[LicenseApplication]: " + msg);
        		} else if (type.equals("i")) {
        			Log.i("myControl", "[LicenseApplication]: " + msg);
        		}
        	}
		} catch (Exception e) {
			Log.e("myControl", "[LicenseApplication]: " + e.toString());
		}
    }
	
	
    
    /**
     * Must run after setContentView, since every view it touches comes from the licenseapp layout.
     */
    private void updateLayout() {
    	try {
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int mywidth = metrics.widthPixels;
    		int myheight = metrics.heightPixels;
    		
    		log("i", "updateLayout (mywidth = " + mywidth + ", myheight = " + myheight + ")");    	
    		
    		TextView version = (TextView) findViewById(R.id.text_version);
    		TextView invalid = (TextView) findViewById(R.id.text_invalid);
    		TextView note = (TextView) findViewById(R.id.text_note);
    		TextView submit = (TextView) findViewById(R.id.text_submit);
    		
    		// The invalid-license notice stays visible only while either pending flag is set.
    		if (!myControlPro.pendingFlagK && !myControlPro.pendingFlagL) {
    			invalid.setVisibility(View.GONE);
    		}
    		
    		// Screens 480 pixels high or less drop the note and shorten the submit hint. At 320
    		// pixels or less the hint is hidden entirely.
    		if (myheight <= 480) {
    			note.setVisibility(View.GONE);
    			submit.setText(submit.getText().toString().replace(" and tap submit", ""));
    			if (myheight <= 320) {
    				submit.setVisibility(View.GONE);
    			} else {
    				submit.setVisibility(View.VISIBLE);
    			}
    		} else {
    			note.setVisibility(View.VISIBLE);
    		}
    		
    		EditText text = (EditText) findViewById(R.id.edit_key);
    		
    		// Build.VERSION.SDK is the API level as a string. Above 10 the text class flag is
    		// added, and older levels get only the variation and the no-suggestions flag.
    		int sdk = Integer.valueOf(Build.VERSION.SDK);
    		
    		if (sdk > 10) {
    			text.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
            		InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    		} else {
    			text.setInputType (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    		}

    		text.setOnKeyListener(keyListener);
    		
    		// submit button
    		Button send = (Button) findViewById(R.id.button_submit);
    		send.setOnClickListener(submitClickListener);
    		// Prefills the field with the stored key, or leaves it empty when none is saved.
    		text.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("license", ""));
    		
    		
    		// Landscape uses 400 pixels per spacer line and portrait uses 200. For example, a
    		// 480x800 portrait screen gets 800/200 = 4 leading newlines, and an 800x480 landscape
    		// screen gets 480/400 = 1.
    		int scale = 400;
    		if (mywidth <= myheight) scale = 200;

    		int c = (int) Math.ceil(myheight / scale);
    		
    		log("i", "offset = " + c + " (" + myheight + ")");
    		
    		String spacer = "";
    		for (int i = 0; i < c; i++) {
    			spacer += "\n";
    		}

    		String debugLabel = "";
			if (myControlPro.debugLogging) debugLabel = " (debug)";
    		
    		// Landscape shows the name and version on one line, portrait on two.
    		if (mywidth > myheight) {
    			version.setText(spacer + "myControl Pro v" + "1.100" + debugLabel);
    		} else {
    			version.setText(spacer + "myControl Pro\nVersion: " + "1.100" + debugLabel);
    		}
    		
    	} catch (Exception e) {
    		log("e", "updateLayout error: " + e.toString());
    	}
    }
    
    
    static void submitKey(LicenseApplication activity) {
    	try {
    		EditText text = (EditText) activity.findViewById(R.id.edit_key);
    		// Lower-cases the input, removes spaces and passes the result through
    		// NetUtil.removeNonAlphaNumeric. The result is written back so the field shows what is
    		// stored and sent.
    		String key = NetUtil.removeNonAlphaNumeric(text.getText().toString().toLowerCase().replace(" ", ""));
    		text.setText(key);
    		
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
    		// store the key only when it has changed
    		if (!key.equals(settings.getString("license", ""))) {
    			SharedPreferences.Editor editor = settings.edit();
    			editor.putString("license", key);
    			editor.commit();
    			log("i", "non-Google license key updated");
    			// An unchanged key shows no toast. A changed key that is empty reports that it was
    			// cleared.
    			if (key.length() == 0) {
    				Toast.makeText(activity.getApplicationContext(), "License key cleared successfully", Toast.LENGTH_LONG).show();
    			} else {
    				Toast.makeText(activity.getApplicationContext(), "License key saved successfully", Toast.LENGTH_LONG).show();
    			}
    		}
    		
    		// verify the key in the background, results go to the handler
    		if (key.length() > 0) {
    			// An empty key is stored but never sent. The single request carries the scrambled
    			// device GUID, the key and the app name, using the base address that
    			// myControlPro.webSite gives for the current settings.
    			InfoThread request = new InfoThread();
    			ArrayList<String> urls = new ArrayList<String>();
    			urls.add(myControlPro.webSite(settings) + "/php/auth.php?device=" + NetUtil.scramble(myControlPro.deviceGuid) + "&license=" + key
    					+ "&app=myControl");
    			request.configure(activity.handler, urls);
    			request.start();
    		}
    	} catch (Exception e) {
    		log("e", "submitKey error: " + e.toString());
    	}
    }
    
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    try {
	    		super.onConfigurationChanged(newConfig);
	    		log("i", "onConfigurationChanged");
	    		// Re-running updateLayout lets visibility and spacing follow the new width and
	    		// height, for example after rotation.
	    		updateLayout();
		} catch (Exception e) {
			log("e", "onConfigurationChanged error: " + e.toString());
		}
	    
    }
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
			super.onCreate(savedInstanceState);
			log("i", "onCreate");
			
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.licenseapp);

			// Must follow setContentView, and the no-title feature above must be requested before
			// it.
			updateLayout();
			
		} catch (Exception e) {
			log("e", e.toString());
		}

    }
	
}
