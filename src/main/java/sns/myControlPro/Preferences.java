/*
 * Builds the options screen in code and keeps its summaries in step with the stored values.
 * buildPreferenceScreen fills an empty root only while myControlPro.pendingMessage is empty, and
 * it keeps references to the port, scroll bar, voice and interface items. onResume rewrites the
 * summaries of those items from the saved values, and their changes go to the shared
 * PreferenceChangeListener. onDestroy clears pendingMessage, so the next opening shows the full
 * list.
 */
package sns.myControlPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

public class Preferences extends PreferenceActivity {

	
	/**
	 * These four stay null when the screen is built empty, which is why onResume checks each one.
	 * voicePreference also stays null when there are no script names.
	 */
	EditTextPreference portPreference = null;
	ListPreference scrollBarPreference = null;
	ListPreference voicePreference = null;
	ListPreference interfacePreference = null;
	private Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeListener(this);
	
	
	
	/**
	 * Always returns a root screen. With a non-empty pendingMessage, or after an error part-way
	 * through, it holds no items or only some of them. Each item's key is the SharedPreferences
	 * key it reads and writes.
	 */
	private PreferenceScreen buildPreferenceScreen() {
    	PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
    	try {
    		    		
			// accessibility
			AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
			String accessibility = "";
			// When accessibility is on, a period is appended to each check box title and summary.
			if (accessibilityManager.isEnabled()) accessibility = ".";
    		
    		// Any pending message suppresses the whole item list.
    		if (myControlPro.pendingMessage.length() == 0) {
	    		PreferenceCategory category = new PreferenceCategory(this);
	    		category.setTitle("myControl Preferences");
	            root.addPreference(category);
	    		
	    		// port
	    		log("i", "myControl.port = " + myControlPro.defaultPort);
	            portPreference = new EditTextPreference(this);
	    		portPreference.setDialogTitle("Server Port (UDP)");
	    		portPreference.setKey("port");
	    		portPreference.setTitle("Server Port (UDP)");
	    		// The port is stored as a string, so the numeric default is turned into text.
	    		portPreference.setDefaultValue("" + myControlPro.defaultPort);
	    		portPreference.setSummary("Default server port: " + myControlPro.defaultPort);
	    		portPreference.setOnPreferenceChangeListener(changeListener);
	    		root.addPreference(portPreference);
	    		
	    		// simple click
	    		CheckBoxPreference CBP = new CheckBoxPreference(this);
	        	CBP.setKey("mouse_click");
	        	CBP.setTitle("Single Tap Click" + accessibility);
	        	CBP.setSummary("Send mouse click when track area tapped" + accessibility);
	        	CBP.setDefaultValue(true);
	            root.addPreference(CBP);
	    		
	    		// mouse acceleration
	        	CBP = new CheckBoxPreference(this);
	        	CBP.setKey("mouse_acceleration");
	        	CBP.setTitle("Mouse Acceleration" + accessibility);
	        	CBP.setSummary("Enable smooth cursor movement" + accessibility);
	        	CBP.setDefaultValue(true);
	            root.addPreference(CBP);

	    		// reverse mouse buttons
	        	CBP = new CheckBoxPreference(this);
	        	CBP.setKey("reverse_buttons");
	        	CBP.setTitle("Reverse Mouse Buttons" + accessibility);
	        	CBP.setSummary("Reverse left and right mouse primary click" + accessibility);
	            // Without setDefaultValue this box starts unchecked, as do screen_on, full_screen,
	            // dim_system, auto_unfocus and save_passwords.
	            root.addPreference(CBP);
	        	
	        	// scroll bar visibility
	    		scrollBarPreference = new ListPreference(this);
	    		scrollBarPreference.setKey("scroll_bar");
	    		CharSequence[] scrollBarEntries = {"Show scroll bar on the left", "Show scroll bar on the right", "Do not show a scroll bar"};
	    		// Entries and values are matched by position, so the first label stores "left",
	    		// and so on.
	    		CharSequence[] scrollBarValues = {"left", "right", "none"};
	    		scrollBarPreference.setEntries(scrollBarEntries);
	    		scrollBarPreference.setEntryValues(scrollBarValues);
	    		
	    		scrollBarPreference.setDialogTitle("Scroll Bar Visibility");
	    		scrollBarPreference.setTitle("Scroll Bar Preference");
	    		scrollBarPreference.setDefaultValue("left");
	    		// Only the initial text; onResume replaces it with the label for the saved value.
	    		scrollBarPreference.setSummary("Show scroll bar on the left");
	    		scrollBarPreference.setOnPreferenceChangeListener(changeListener);
	    		root.addPreference(scrollBarPreference);
	        	// voice preference (only added if a script list is available)
    	        if (ControlView.scriptNames != null) {
	    	        voicePreference = new ListPreference(this);
	    	        voicePreference.setKey("voice_pref");
	    	        String visibleOptions = "Determine script via vocal cue,";
	    	        String options = "[auto],";
	    	        
	    	        // Builds comma-joined label and value strings that start with the auto option.
	    	        // Commas are removed from each name so a name cannot split into two entries,
	    	        // and values are also lower-cased with spaces removed. For example, "Media
	    	        // Player" and "My, Script" give the labels "Media Player" and "My Script" and
	    	        // the values "mediaplayer" and "myscript".
	    	        for (int i = 0; i < ControlView.scriptNames.size(); i++) {
	    	        	visibleOptions += ControlView.scriptNames.get(i).replace(",", "") + ",";
	    	        	options += ControlView.scriptNames.get(i).toLowerCase().replace(" ", "").replace(",", "") + ",";
	    	        }
	    	        // Drops the trailing comma before splitting. With no names, only the auto
	    	        // option remains.
	    	        visibleOptions = visibleOptions.substring(0, visibleOptions.lastIndexOf(","));
	    	        options = options.substring(0, options.lastIndexOf(","));
	    	        CharSequence[] voiceEntries = visibleOptions.split(",");
	    	        CharSequence[] voiceValues = options.split(",");
	    	        
	    	        voicePreference.setEntries(voiceEntries);
	    	        voicePreference.setEntryValues(voiceValues);
	    	        
	    	        voicePreference.setDialogTitle("Single Script Voice Activation");
	    	        voicePreference.setTitle("Single Script Voice Activation");
	    	        // "[auto]" is the value that onResume checks to show the vocal cue summary.
	    	        voicePreference.setDefaultValue("[auto]");
	    	        voicePreference.setSummary("Determine script via vocal cue");
	    	        voicePreference.setOnPreferenceChangeListener(changeListener);
	    	        root.addPreference(voicePreference);
    	        }
    	        
        	
        	// keep screen on
    		CBP = new CheckBoxPreference(this);
        	CBP.setKey("screen_on");
        	CBP.setTitle("Keep Screen On" + accessibility);
        	CBP.setSummary("Prevent screen timeout on controller device" + accessibility);
            root.addPreference(CBP);
            
            // control interface layout
            interfacePreference = new ListPreference(this);
    		interfacePreference.setKey("control_interface");
    		CharSequence[] interfaceEntries = {"Rotate with device", "Landscape (fixed)", "Portrait (fixed)"};
    		// Matched by position with the labels above, so "free" is stored for "Rotate with
    		// device".
    		CharSequence[] interfaceValues = {"free", "landscape", "portrait"};
    		interfacePreference.setEntries(interfaceEntries);
    		interfacePreference.setEntryValues(interfaceValues);
    		interfacePreference.setDialogTitle("Control Interface");
    		interfacePreference.setTitle("Control Interface");
    		interfacePreference.setDefaultValue("free");
    		interfacePreference.setSummary("Rotate with device");
    		interfacePreference.setOnPreferenceChangeListener(changeListener);
    		root.addPreference(interfacePreference);
    		
    		// full screen control interface
    		CBP = new CheckBoxPreference(this);
        	CBP.setKey("full_screen");
        	CBP.setTitle("Full Screen Interface" + accessibility);
        	CBP.setSummary("Hide the notification bar (requires reconnect)" + accessibility);
            root.addPreference(CBP);
            
            // auto dim system bar
    		CBP = new CheckBoxPreference(this);
        	CBP.setKey("dim_system");
        	CBP.setTitle("Auto Dim System Bar" + accessibility);
        	CBP.setSummary("Dim the system bar whilst in control mode" + accessibility);
            root.addPreference(CBP);
            
            // auto un-focus text input when the mouse is moved
    		CBP = new CheckBoxPreference(this);
        	CBP.setKey("auto_unfocus");
        	CBP.setTitle("Auto Un-focus Text Input" + accessibility);
        	CBP.setSummary("Un-focus the Text Input control when the mouse is moved (track area)" + accessibility);
            root.addPreference(CBP);
            
            // bluetooth access
    		CBP = new CheckBoxPreference(this);
        	CBP.setKey("show_bluetooth");
        	CBP.setTitle("Show Bluetooth Connection" + accessibility);
        	CBP.setDefaultValue(true);
        	CBP.setSummary("Display the Connect via Bluetooth button" + accessibility);
            root.addPreference(CBP);
    		

    		// option to save passwords for server connections
    		CBP = new CheckBoxPreference(this);
        	CBP.setKey("save_passwords");
        	CBP.setTitle("Remember Server Passwords" + accessibility);
        	CBP.setSummary("Please note: passwords will be stored by IP" + accessibility);
            root.addPreference(CBP);
    		}
            
    	} catch (Exception e) {
    		log("e", e.toString());
    	}
    	return root;
	}
	
	
	
	/**
	 * Accepts only a non-empty string of ASCII digits whose value is from 1 to 65535. For example,
	 * "8080" passes, while "0", "-1", "12a" and "70000" fail. When the check fails, it shows a
	 * toast before returning false.
	 */
	final boolean validatePort(String portText) {
		boolean valid = false;
		try {
			if (portText.length() > 0) {
				boolean invalid = false;
				// Any sign, space or letter marks the input invalid before it is parsed.
				for (int i = 0; i < portText.length(); i++) if ("1234567890".indexOf(portText.charAt(i)) == -1) invalid = true;
				// Parsing as long lets values past the int range, such as 3000000000, still reach
				// the range comparison.
				if (!invalid && (Long.parseLong(portText) > 0) && (Long.parseLong(portText) < 65536)) valid = true;
			}
			if (!valid) Toast.makeText(getApplicationContext(), "Please enter a positive integer between 1 and 65535 (inclusive) for the UDP port", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			log("e", "validatePort error: " + e.toString());
		}
		return valid;
	}
	
    
    /**
     * Logs only while debug logging is on. Types other than "e" and "i" are dropped.
     */
    static void log(String type, String msg) {
        try {
        	if (myControlPro.debugLogging) {
        		if (type.equals("e")) {
        			Log.e("myControl", "Prefs: " + msg);
        		} else if (type.equals("i")) {
        			Log.i("myControl", "Prefs: " + msg);
        		}
        	}
		} catch (Exception e) {
			Log.e("myControl", "Prefs: " + e.toString());
		}
    }
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
    		// requestWindowFeature must come before any content is set, so it runs ahead of
    		// setPreferenceScreen and setContentView.
    		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setTitle("myControl options");
			super.onCreate(savedInstanceState);
    		
			setPreferenceScreen(buildPreferenceScreen());
			
			setContentView(R.layout.preferences);
			
		} catch (Exception e) {
			log("e", e.toString());
		}

    }
	
	
	
	@Override
    protected void onDestroy() {
    	try {
			super.onDestroy();
			// Clearing the message means the suppressed item list appears the next time the screen
			// is built.
			myControlPro.pendingMessage = "";
		} catch (Exception e) {
		}
	}
	
	
	
	@Override
	protected void onResume() {
        try {
        	super.onResume();
        	
        	// port
        	if (portPreference != null) {
        		// Shows the stored port, or the default when none is saved. For example, a saved
        		// "5000" gives "Default server port: 5000".
        		int defaultPort = myControlPro.defaultPort;
        		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		 		// try and grab server port	from settings
				String strPort = settings.getString("port", "");
				int port = defaultPort;
				if (strPort.length() > 0) port = Integer.parseInt(strPort);
				portPreference.setSummary("Default server port: " + port);
        	}
        	
        	
        	// scroll bar visibility
        	if (scrollBarPreference != null) {
        		// getEntry gives the label for the stored value, so "right" shows "Show scroll bar
        		// on the right".
        		scrollBarPreference.setSummary(scrollBarPreference.getEntry().toString());
        	}
        	
        	// voice preference/autoload script
        	if (voicePreference != null) {
        		
        		// "[auto]" gets the fixed cue text. Any other value shows its script label, and a
        		// value with no matching label leaves the summary unchanged.
        		if (voicePreference.getValue().equals("[auto]")) {
        			voicePreference.setSummary("Determine script via vocal cue");
        		} else if (voicePreference.getEntry() != null) {
        			voicePreference.setSummary("Automatically load: " + voicePreference.getEntry().toString());
        		}

            }
        	
        	
        	// control interface layout
        	if (interfacePreference != null) {
        		// Shows the label for the saved layout, so "landscape" gives "Landscape (fixed)".
        		String sInterface = interfacePreference.getEntry().toString();
        		interfacePreference.setSummary(sInterface);
        	}
        	
        	
        } catch (Exception e) {
        	log("e", "onResume error: " + e.toString());
        }
    }
	
}
