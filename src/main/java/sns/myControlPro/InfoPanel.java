/*
 * Builds an About screen at runtime inside the layout_about container. It shows a website link and
 * icon, the app name, the version, the device key and a license line chosen from stored
 * preferences and the myControlPro pending flags. addText creates each label, and scaleForDensity
 * converts sizes for the display. The website views share linkClickListener and the license views
 * share licenseClickListener. The options menu opens Preferences or closes the panel, the menu key
 * also shows a license error dialog while pendingFlagK is set, and any pause finishes the
 * activity.
 */
package sns.myControlPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InfoPanel extends Activity {

    /**
     * Container that addText appends to. It is null until onCreate finds it, so calls to addText
     * made earlier fail and are only logged.
     */
    private LinearLayout layout = null;
    /**
     * Kept from onCreateOptionsMenu so handleMenuItem can match the selected item by identity.
     */
    private MenuItem preferencesItem = null;
    private MenuItem exitItem = null;
    private View.OnClickListener linkClickListener = new UrlClickListener(this);
    private View.OnClickListener licenseClickListener = new LicenseButtonListener(this);
    
		
	/**
	 * Multiplies a size by the display density, raising the density to at least 1.5 when both
	 * screen sides are 480 pixels or more. For example, a 480x800 screen reporting density 1.0
	 * turns 12 into 18, while a 320x480 screen keeps 1.0 and returns 12. On error the input comes
	 * back unscaled.
	 */
	private int scaleForDensity(int inputValue) {
		int returnValue = inputValue;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float screenScale = metrics.density;
			WindowManager display = getWindowManager(); 
			int height = display.getDefaultDisplay().getHeight(); 
			int width = display.getDefaultDisplay().getWidth();
			// assume minimum screen scale for high resolution screens
			if ((width >= 480) && (height >= 480) && (screenScale < 1.5)) screenScale = 1.5f;			
			returnValue = (int) (screenScale * inputValue);
		} catch (Exception e) {
			log("e", e.toString());
		}
		return returnValue;
	}
	
	
	
	/**
	 * Appends a wrap-content label to layout and returns it even if styling fails, so callers can
	 * still attach listeners. A sizeOrNeg1 of -1 keeps the default size with no margin or
	 * centering. Any other value sets that text size, a density-scaled bottom margin of 12 and
	 * horizontal centering.
	 */
	private TextView addText(String input, boolean strong, boolean grey, float sizeOrNeg1) {
		TextView text = new TextView(this);
		try {
			// create label
			text.setText(input);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (strong) text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			if (grey) text.setTextColor(0xff777777);
			if (sizeOrNeg1 != -1) {
				text.setTextSize(sizeOrNeg1);
				params.bottomMargin = scaleForDensity(12);
				params.gravity = Gravity.CENTER_HORIZONTAL;
			}
			
			layout.addView(text, params);
		} catch (Exception e) {
			log("e", e.toString());
		}
		return text;
	}
	
	
	
	/**
	 * Returns true only for the two items it handles, so onOptionsItemSelected passes any other
	 * item to the superclass.
	 */
	private boolean handleMenuItem(MenuItem item) {
    	boolean returnValue = false;
    	try {
			// handle menu item and return
	    	if (item == preferencesItem) {
	    		// A failure to start Preferences is logged, but the item still counts as handled.
	    		try {
	    			startActivity(new Intent(this, Preferences.class));
	    		} catch (Exception e) {
	    			log("e", e.toString());
	    		}
	        	returnValue = true;
	        } else if (item == exitItem) {
	        	finish();
	        	returnValue = true;
	        }
    	} catch (Exception e) {
    		log("e", e.toString());
    	}
    	return returnValue;
    }
	
    
    
    static void log(String type, String msg) {
        try {
        	if (myControlPro.debugLogging) {
        		if (type.equals("e")) {
        			Log.e("InfoPanel", msg);
        		} else if (type.equals("i")) {
        			Log.i("InfoPanel", msg);
        		}
        	}
		} catch (Exception e) {
			Log.e("InfoPanel", e.toString());
		}
    }

	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.about);
			layout = (LinearLayout) findViewById(R.id.layout_about);
			
			// The text and the icon carry the same link in their tag and share one listener, so a
			// tap on either is handled alike.
			TextView link = addText("www.vendor.example/myControl", false, true, 11.0f);
			link.setTag("http://www.vendor.example/myControl");
			link.setOnClickListener(linkClickListener);
			
			// icon and link to website	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 20;
			params.gravity = Gravity.CENTER;
			ImageView icon = new ImageView(this);
			icon.setBackgroundResource(R.drawable.icon);
			icon.setTag("http://www.vendor.example/myControl");
			icon.setOnClickListener(linkClickListener);
			layout.addView(icon, params);
			
			// label
			addText("myControl Pro", true, false, -1.0f);
			// version and device guid
			String debugLabel = "";
			// While debug logging is on, a suffix is added to the version line.
			if (myControlPro.debugLogging) debugLabel = " (debug)";
			String text = "Version: 1.100" + debugLabel + "\n";
			addText(text, false, false, -1.0f);
			text = "You are running the latest version";
			addText(text, false, true, -1.0f);
			text = "Device key: " + myControlPro.deviceGuid + "\n\n";
			addText(text, false, true, -1.0f);
			
			String key = PreferenceManager.getDefaultSharedPreferences(this).getString("license", "");
			TextView status = null;
			// A stored key wins. Without one, pendingFlagL is checked before pendingFlagK. If
			// neither is set, no status line is added and status stays null.
			if (key.length() > 0) {
				text = "License key: " + key + "\n\n";
				status = addText(text, false, true, -1.0f);
			} else {
				if (myControlPro.pendingFlagL) {
					// unable to determine status
					text = "Unable to determine license status\n\n";
					status = addText(text, false, true, -1.0f);
				} else if (myControlPro.pendingFlagK) {
					// show invalid prompt
					text = "Unable to authenticate application license\n" + 
						"Please contact info@vendor.example\n\n";
					status = addText(text, false, true, -1.0f);
				}
			}

			if (status != null) {
				status.setOnClickListener(licenseClickListener);
			}
			
			// Always added, so the license screen can be reached even when no status line exists.
			TextView tap = addText("Tap here to manage your application license\n\n", false, true, -1.0f);
			tap.setOnClickListener(licenseClickListener);
			
		} catch (Exception e) {
			log("e", e.toString());
		}
    } //onCreate
    
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	try {
    		preferencesItem = menu.add("Options").setIcon(R.drawable.menu_options);
    		exitItem = menu.add("Exit").setIcon(R.drawable.menu_exit);
    	} catch (Exception e) {
    		log("e", e.toString());
    	}
        return super.onCreateOptionsMenu(menu);
    }
    

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			log("i", "code = " + keyCode);
			// The dialog is built only for the menu key while pendingFlagK is set. The event still
			// goes to the superclass afterwards, so normal menu handling is kept.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (myControlPro.pendingFlagK) {	
					
					try {
						Dialog d = new Dialog (this);
			    		d.setTitle("License Error");
			    		d.setCancelable(true);
			    		
			    	    LinearLayout layout = new LinearLayout(d.getContext());
			    	    TextView text = null;
			            layout.setOrientation(LinearLayout.VERTICAL);
			            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			            // Margins of 10 and 6 are density-scaled, for example to 15 and 9 on a
			            // 480x800 screen at density 1.0.
			            params.setMargins(scaleForDensity(10), scaleForDensity(6), scaleForDensity(10), scaleForDensity(6));
			            
			            text = new TextView(d.getContext());
			             
			            text.setText("Unable to obtain myControl license\n\n" + 
			            LicenseResolver.licenseStatus + ": " + LicenseResolver.licenseData + "\n\n");
			        	// Tapping the message is wired to DialogDismissListener with this dialog,
			        	// and setCancelable also lets the back key close it.
			        	text.setOnClickListener(new DialogDismissListener(this, d));
			        	layout.addView(text, params);
			            d.setContentView(layout);
			            d.show();
			            
					} catch (Exception e) {
						
						log("e", "showDialog error: " + e.toString());
						
					}
		     
			}
		}
		} catch (Exception e) {
			log("e", "onKeyDown error: " + e.toString());
		}

		return super.onKeyDown(keyCode, event);
	}


    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Short-circuits, so the superclass only sees items that handleMenuItem did not consume.
		return handleMenuItem(item) || super.onOptionsItemSelected(item);
    }
	

	@Override
	public void onPause() {
		try {
			super.onPause();
			
			// Because every pause finishes the panel, leaving it closes it, and that includes
			// opening Preferences from its own menu.
			finish();
		} catch (Exception e) {
			
		}
	}
    
}
