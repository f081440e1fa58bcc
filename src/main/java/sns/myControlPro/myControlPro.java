/*
 * Main screen of a remote-control client. The user types a server IP and port, or picks a paired
 * Bluetooth device, and the activity then starts a UdpClient or BluetoothClient thread and queues
 * CONNECT on it, adding a stored per-server password in brackets when one is known. onCreate binds
 * the layout's controls to listener objects, fills the recent-server spinner from the
 * comma-separated recent_servers preference and seeds sessionKey. It also starts an IpCheckTask
 * and a LicenseThread, each given one of the handler fields. Public static fields such as
 * serverIp, headerBitmap and bluetoothThread are shared state that other classes can read or set.
 * resetLayout recomputes the size-dependent layout choices on creation and on each configuration
 * change, and showDialog builds either the first-run introduction or the password prompt.
 */
package sns.myControlPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;

public class myControlPro extends Activity
{
	//class variables 
	public static boolean debugLogging = false; // set to false to disable output of all Log.e() and Log.i() information 
	/**
	 * Filled in onCreate from the secure Android ID, or with the bracketed unobtainable marker
	 * when that lookup returns null.
	 */
	public static String deviceGuid = "";
	public static String serverIp = ""; // stores the current server login IP address
	public static int defaultPort = 9444; // the default udp port to connect to 
	private static int sequence = 0;
	public static String pendingMessage = "";
	/**
	 * Loaded from the ukip boolean preference in onCreate, false when unset.
	 */
	public static boolean ukipEnabled = false;
	/**
	 * Written by the background thread in updateHeader; setHeader draws it only when a non-empty
	 * filename is passed, and null means no image is drawn.
	 */
	public static Bitmap headerBitmap = null;
	/**
	 * Unscaled header image size; setHeader applies it only when both values are zero or more, so
	 * -1 leaves the image view with its default layout params.
	 */
	public static int headerWidth = -1;
	public static int headerHeight = -1;
	public static String platform = ""; // set to amazon on Amazon devices
	public static boolean pendingFlagK = false;
	public static boolean pendingFlagL = false;
	/**
	 * Null until onCreate, which replaces it with a new instance seeded from a SecureRandom int
	 * each time it runs.
	 */
	public static MersenneTwister sessionKey = null;
	
	//class constants
	private final int maxRetries = 2;
	/**
	 * One first try plus maxRetries, so 2 + 1 = 3.
	 */
	private final int maxAttempts = maxRetries + 1;
	
	//class controls
	LinearLayout headerLayout = null;
	/**
	 * Recreated by every setHeader call; resetLayout reads its text to decide whether the header
	 * is shown.
	 */
	private TextView headerText = null;
	EditText ipAddressInput = null;
	EditText portInput = null;
	Button connectButton = null;
	Button connectBluetoothButton = null;	
	CheckBox bluetoothCheckBox = null;
	TextView spacerText = null;
	RelativeLayout historyLayout = null;
	private TextView historyText = null;
	Spinner historySpinner = null;
	TextView statusText = null;
	
	//class menu items
	private MenuItem optionsMenuItem = null;
	private MenuItem clearRecentMenuItem = null;
	private MenuItem userGuideMenuItem = null;	
	private MenuItem aboutMenuItem = null;
	private MenuItem exitMenuItem = null;
	
	//class threads
	UdpClient udpThread = null;
	public static BluetoothClient bluetoothThread = null;
	IpCheckTask ipCheckTask = null;
	
	//class vars
	Dialog dialog = null;
	/**
	 * Display size in pixels, refreshed in resetLayout and onResume; the starting 100 values hold
	 * only until one of those runs.
	 */
	int screenWidth = 100;
	int screenHeight = 100;
	String password = ""; // the password submitted by user
	/**
	 * Comma-separated host list copied from the recent_servers preference; updateServers reads it
	 * with the newest host last.
	 */
	String recentServers = "";
	String connectionType = "udp"; // udp or bluetooth
	/**
	 * Device address returned by the Bluetooth picker; it also forms the pwd_ preference key used
	 * to look up a Bluetooth password.
	 */
	String bluetoothAddress = "";
	
	//class event handlers
	private Handler responseHandler = new ConnectResponseHandler(this);
	Handler delayHandler = new DelayHandler(this);
	View.OnClickListener linkClickListener = new LinkClickListener(this);	
	private Handler ipCheckHandler = new AuthHandler(this);
	private Handler connectionHandler = new LicenseHandler2(this);
	Handler messageHandler = new KeyAuthHandler2(this);
	
	
	/**
	 * Converts a size in density-independent units to pixels by multiplying by the display
	 * density, raising the factor to 1.5 on displays at least 480 pixels in both directions; for
	 * example 40 at density 1.0 on an 800x480 display gives 60. On any exception the unscaled
	 * input is returned.
	 */
	private int scale(int input)
	{
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);	
			float scaleFactor = metrics.density;
			
			WindowManager m = getWindowManager();
			if (m.getDefaultDisplay().getHeight() >=480 && m.getDefaultDisplay().getWidth() >= 480 && scaleFactor < 1.5)
			{
				// screens of at least 480x480 use a minimum scale of 1.5
				scaleFactor = 1.5f;
			}
			
			// The cast truncates, so 10 at density 1.33 gives 13 rather than 13.3.
			input = (int)(input * scaleFactor);			
		}
		catch (Exception ex)
		{
			log("e", ex.toString());
		}
		
		return input;
	}
	
	/**
	 * Recomputes which optional views show for the current screen size and orientation; onCreate
	 * calls it once, and onConfigurationChanged calls it again so rotation re-applies the same
	 * rules.
	 */
	void resetLayout()
	{
		try
		{		
			// reset layout - so that if buttons are hidden/shown elsewhere in the app, the layout below takes this into account 
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);	
			
			// Kept in fields because setHeader's small-screen margin check reads screenHeight.
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			
			log("i", "width = " + screenWidth + "(" + scale(screenWidth) + ")" + ", height = " + screenHeight + "(" + scale(screenHeight) + ")");
			
			// Stays empty when no header has been built, which the test below treats as no
			// download notice.
			String headerTextValue = "";
			if (headerLayout != null)
			{
				headerTextValue = headerText.getText().toString();	
			}
			
			// Worked cases: 1280x720 landscape hides the header because the height is at most 720
			// and less than the width; 1920x1080 landscape hides it only while the text holds the
			// download notice, which the onCreate header does; any portrait screen shows it.
			if (headerLayout != null)
			{
				// show the header in portrait, or on tall screens unless it holds the download notice
				if ((screenHeight <= 720 || headerTextValue.indexOf("Visit http") >= 0) && screenHeight < screenWidth)
				{
					headerLayout.setVisibility(View.GONE);
				}
				else
				{
					headerLayout.setVisibility(View.VISIBLE);
				}				
			}
			
			// Compares the scaled height: 320x240 at density 0.75 gives 180 and takes this branch,
			// while 800x480 at density 1.0 is raised to 720 by the 1.5 minimum and does not.
			if (scale(screenHeight) < 320)
			{
				// small screen
				if (bluetoothCheckBox != null)
				{
					bluetoothCheckBox.setVisibility(View.GONE);
				}
				
				if (headerLayout != null)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = scale(28);					
					headerLayout.setLayoutParams(params);
				}
			}
			
			// The wording is rebuilt only while the status text is visible; the network-check and
			// website lines are added only in portrait, where height exceeds width.
			if (statusText != null && statusText.getVisibility() == View.VISIBLE)
			{
				// re-adjust status text to the screen orientation
				String status = "Unable to connect to the myControlServer\n\nPlease ensure the IP / port is correct and that the myControlServer app is running on the target server\n\n";
				
				if (screenHeight > screenWidth)
				{
					status += "Please check your device has a network connection\n\n";
				}
				
				status += "The controller device should be on the same local area network as the myControlServer host";
				
				if (screenHeight > screenWidth)
				{
					status += "\n\nFor more info please visit the myControl web site:\n\nhttp://www.software-vendor.example/myControl";
				}
				
				statusText.setText(status);
			}
		}
		catch (Exception ex)
		{
			log("e", "resetLayout error: " + ex.toString());
		}	
	}	
	
	/**
	 * Builds and shows a dialog chosen by substrings of message: the introduction title gives the
	 * scrolling first-run help, Password Required gives the password form, and any other text
	 * gives a dialog with only that title. Nothing happens while the previous dialog is still
	 * showing.
	 */
	void showDialog(String message)
	{
		try
		{
			// A null dialog field counts as not showing; the new dialog is stored in the field
			// before it is shown, so the next call sees it.
			if (dialog == null ? true : !dialog.isShowing())
			{
				LinearLayout.LayoutParams params;
				LinearLayout layout;
				RelativeLayout rl;
				Dialog d;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);					
											
				d = new Dialog(this);
				dialog = d;
				
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager windowManager = getWindowManager();
				windowManager.getDefaultDisplay().getMetrics(metrics);
	
				String scale1 = "";
				String scale2 = "";
				// On densities above 1.5 the title is wrapped in small tags to shrink it.
				if (metrics.density > 1.5)
				{
					scale1 = "<small>";
					scale2 = "</small>";
				}
				
				// The title is parsed as HTML, so markup in message is rendered rather than shown
				// literally.
				d.setTitle(Html.fromHtml(scale1 + message + scale2));
				d.setCancelable(true);
				
				layout = new LinearLayout(d.getContext());	
				layout.setOrientation(LinearLayout.VERTICAL);
				
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        	params.setMargins(scale(10), scale(6), scale(10), scale(6)); // left, top, right, bottom
				
	        	int w = windowManager.getDefaultDisplay().getWidth();
	        	log("i", "screenwidth for dialog: " + w);
	        	if (400 * metrics.density > w)
	        	{
	        		double value = w / metrics.density;
	        		value = Math.floor(value);
	        	}
	        	
				// The introduction places its layout inside a ScrollView and calls setContentView
				// itself, which is why the later setContentView is skipped for this case.
				if (message.indexOf("myControl Introduction") >= 0 )
	        	{
					// skip layout here, it's set up below
					d.setTitle(Html.fromHtml(scale1 + message + scale2));
					d.setCancelable(true);
					
					ScrollView sv = new ScrollView(d.getContext());
					rl = new RelativeLayout(d.getContext());
					
					layout.setOrientation(LinearLayout.VERTICAL);
					
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        	// These margins are raw pixels and are not passed through scale.
		        	params.setMargins(10, 14, 10, 10); // left, top, right, bottom
		        	
		        	
		        	TextView tv2 = new TextView(d.getContext());
		        	String hackyFix = "";
		        	// hackyFix prefixes the intro text with a newline on densities above 1.5.
		        	if (metrics.density > 1.5)
		        	{
		        		hackyFix = "\n";
		        	}
				    
		        	String introText = hackyFix + "Welcome to myControl. This app will let you control a PC running the myControlServer application (via wifi or Bluetooth).\n\n";
				    introText += "Enter an IP address in the box displayed on the next screen and then click 'Connect' to access a remote PC via wifi.\n\n";
				    introText += "A full user guide is available on our website http://www.software-vendor.example/myControl";
				    tv2.setText(introText);
				    // The tag holds the user guide URL for the shared link click listener set on
				    // the next line.
				    tv2.setTag("http://www.software-vendor.example/myControl/index.aspx?view=userguide");
				    tv2.setOnClickListener(linkClickListener); // make text link clickable				    		
		        	
				    layout.addView(tv2, params);		        	
		        			        	
		        	LinearLayout l2 = new LinearLayout(d.getContext());
		        	l2.setOrientation(LinearLayout.VERTICAL);
		        	
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		        	
					params2.gravity = Gravity.CENTER;
					params2.setMargins(scale(10), scale(14), scale(10), scale(8)); // left, top, right, bottom
					
					Button b = new Button(d.getContext());
					
					b.setText("Show me the User Guide");
					// Both buttons' listeners are constructed with this dialog.
					b.setOnClickListener(new UserGuideClickListener(this, d));
					
					l2.addView(b, params2);
					
					b = new Button(d.getContext());
					
					b.setText("Continue with myControl");
					b.setOnClickListener(new DismissClickListener(this, d));
					
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		        	
					params3.gravity = Gravity.CENTER;
					params3.setMargins(scale(10), scale(14), scale(10), scale(28)); // left, top, right, bottom					
					
					l2.addView(b, params3);
					
					layout.addView(l2, params2);
		        					
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rl.addView(layout, lp);
					
					sv.addView(rl);					
					d.setContentView(sv);				    
	        	}
	        	else if (message.indexOf("Password Required") >= 0)
	        	{
	        		TextView tv = new TextView(d.getContext());
	        		String passwordText;
	        		
	        		// A non-empty password field is taken as one already submitted, so the title
	        		// and text switch to the rejection wording.
	        		if (password.length() > 0)
	        		{
	        			d.setTitle(Html.fromHtml(scale1 + "Password Not Recognised" + scale2));
	        			
	        			passwordText = "\nThe password submitted has been rejected by the myControlServer ";
	        			if (connectionType.equals("udp"))
	        			{
	        				passwordText += "at IP " + serverIp + "\n";
	        			}
	        			else
	        			{
	        				passwordText += "(Bluetooth connection)\n";
	        			}
	        		}
	        		else
	        		{
						passwordText = "\nA password is required to connect to the myControlServer ";
						
	        			if (connectionType.equals("udp"))
	        			{
	        				passwordText += "at IP " + serverIp + "\n";
	        			}
	        			else
	        			{
	        				passwordText += "via Bluetooth\n";
	        			}						        			
	        		}		        		

	        		tv.setText(passwordText);
	        		layout.addView(tv, params);
	        		
	        		EditText et = new EditText(d.getContext());
	        		
	        		// Build.VERSION.SDK is the API level as a string; above API level 10 the text
	        		// class bit is added to the input flags.
	        		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
	        		{
	        			et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
	        		}
	        		else
	        		{
	        			et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	        		}
	        		
	        		// Pre-fills the last password; the selection call at the end of this branch
	        		// moves the cursor after it.
	        		et.setText(password);
	        		
	        		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        		p.setMargins(scale(8), scale(0), scale(8), scale(0));
	        		
	        		layout.addView(et, p);
	        		
	        		LinearLayout l2 = new LinearLayout(d.getContext());
	        		
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		        	
					params2.gravity = Gravity.CENTER;
					params2.setMargins(scale(10), scale(14), scale(10), scale(8)); // left, top, right, bottom
	        		
	        		Button b = new Button(d.getContext());
	        		
	            	b.setText("Submit ");                            	
	            	
	            	// The submit listener is constructed with the entry field, the preferences and
	            	// this dialog.
	            	b.setOnClickListener(new SubmitClickListener(this, et, prefs, d));
					
					l2.addView(b, params2);
					
					layout.addView(l2, params2);
					
					CheckBox yn = new CheckBox(d.getContext());
					
					yn.setText("Remember server passwords");
					
					// Reflects the save_passwords preference, false when unset; the click listener
					// receives the same preferences and the checkbox.
					yn.setChecked(prefs.getBoolean("save_passwords", false)); // set to checked if save password is set in prefs
					
					p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        		p.setMargins(scale(16), scale(6), scale(10), scale(16));
					
					yn.setOnClickListener(new SavePasswordClickListener(this, prefs, yn));
					
					layout.addView(yn, p);
					
					Selection.setSelection(et.getText(), et.getText().length());
	        	}
				
	        	if (message.indexOf("myControl Introduction") == -1)
	        	{
	        		d.setContentView(layout);				        		
	        	}
	        	
			    // Attached for every dialog type, and constructed with the original message text.
			    d.setOnDismissListener(new ConnectionLostDismissListener(this, message));	    			    
	        	d.show();
			}
		}
		catch (Exception ex)
		{
			log("e", "showDialog error: " + ex.toString());
		}
	}
	
	/**
	 * Rebuilds the header row from scratch: an image view, backed by headerBitmap only when
	 * filename is non-empty and the bitmap is loaded, then an HTML text view added only when
	 * textValue is non-empty. A negative textWidth leaves the text width unset, and an empty
	 * textColor keeps the default colour and text size.
	 */
	final void setHeader(String filename, String textValue, String clickUrl, int textWidth, String textColor)
	{
		try
		{	
			ImageView imageView;
			LinearLayout.LayoutParams params;
			
			log("i", "arcmedia: " + NetUtil.findArcMediaPackage(this));
			log("i", "myplayer: " + NetUtil.findMyPlayerPackage(this));
					
			headerLayout = (LinearLayout)findViewById(R.id.layout_header);
			// Clearing first makes a repeated call, such as the one from updateHeader, replace the
			// header instead of appending to it.
			headerLayout.removeAllViews(); // remove existing header images/text
					
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// The bottom margin is 28 units on small screens and 40 otherwise, both converted to
			// pixels.
			if (scale(screenHeight) < 320)
			{
				// small screen
				params.bottomMargin = scale(28);					
			}
			else
			{
				params.bottomMargin = scale(40);
			}
			
			headerLayout.setLayoutParams(params);						
			
			imageView = new ImageView(this);
					
			if (filename.length() > 0)
			{
				// only display the header bitmap if one is loaded
				if (headerBitmap != null)
				{					
					imageView.setBackgroundDrawable(new BitmapDrawable(headerBitmap));				
					
					if (headerWidth >= 0 && headerHeight >= 0)
					{
						// scale header bitmap using layout params
						LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						headerLayoutParams.width = scale(headerWidth);						
						headerLayoutParams.height = scale(headerHeight);
						imageView.setLayoutParams(headerLayoutParams);	
					}
				}					
			}
								
			headerLayout.addView(imageView);
			
			if (clickUrl.length() > 0)
			{
				headerLayout.setTag(clickUrl);
			}
						
			// The listener is attached even when clickUrl is empty, in which case no new tag is
			// set here.
			headerLayout.setOnClickListener(linkClickListener);
	
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = scale(10);
			
			if (textWidth >= 0)
			{
				params.width = scale(textWidth);						
			}
					
			headerText = new TextView(this);
			
			if (textValue.length() > 0)
			{
				headerText.setText(Html.fromHtml(textValue));
			}
			
			if (textColor.length() > 0)
			{
				// Color.parseColor takes forms such as the #AARRGGBB grey passed from onCreate; a
				// malformed string throws, is caught below, and leaves the header without its text
				// view. Text size 10 is applied only together with a colour.
				headerText.setTextColor(Color.parseColor(textColor));
				headerText.setTextSize(10);
			}
					
			if (textValue.length() > 0)
			{
				headerLayout.addView(headerText, params);
			}
		}
		catch (Exception ex)
		{
			log("e", "setHeader error: " + ex.toString());
		}
	}
	
	/**
	 * Loads the image named by content on a new thread and stores it in headerBitmap, then
	 * rebuilds the header on the UI thread with content as filename, link as click URL and color
	 * as text colour. The header text is empty, so only the image is added; view changes must run
	 * on the UI thread, hence runOnUiThread.
	 */
	static void updateHeader(final myControlPro activity, String type, final String content, final String link, final String color)
	{
		// the header image is fetched off the main thread, then shown by setHeader
		new Thread()
		{
			@Override
			public void run()
			{
				headerBitmap = NetUtil.getImageBitmap(content);
				
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						activity.setHeader(content, "", link, color);
					}
				});
			}
		}.start();
	}
	
	final void setHeader(String filename, String textValue, String clickUrl, String textColor)
	{
		// header text without a fixed width
		setHeader(filename, textValue, clickUrl, -1, textColor);
	}
	
	/**
	 * Starts a fresh connection thread and queues CONNECT, or CONNECT[password] when the password
	 * field is non-empty. When passwordValue is empty the field is reloaded from the pwd_
	 * preference for the current server IP or Bluetooth address; otherwise the field is used as
	 * the caller left it. For example, a saved value abc under the current IP's key queues
	 * CONNECT[abc].
	 */
	final void connectToServer(boolean udp, String bluetoothAddress, String passwordValue)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myControlPro.this);
			
			if (udp)
			{
				connectionType = "udp";
				
				if (passwordValue.length() == 0)
				{
					if (serverIp.length() > 0)
					{
						password = prefs.getString("pwd_" + serverIp, "");
						log("i", "got pwd [" + password + "] from pref [pwd_" + serverIp + "]");
					}
				}
				
				if (udpThread != null)
				{
					// The previous thread is only flagged through its stopped field before a new
					// one replaces it; this call does not wait for it.
					udpThread.stopped = true;
				}
				
				udpThread = new UdpClient();
				// The response handler is set before start, so it is in place when the thread
				// begins running.
				udpThread.setResponseHandler(responseHandler);
				udpThread.start();
				
				if (password.length() > 0)
				{
					udpThread.queueCommand("CONNECT[" + password + "]");
				}
				else
				{
					udpThread.queueCommand("CONNECT");
				}
			}
			else
			{
				connectionType = "bluetooth";
				
				if (passwordValue.length() == 0)
				{
					// The preference key uses the bluetoothAddress field, while the thread below
					// is initialised with the parameter; onActivityResult passes the field itself,
					// so both match there.
					if (this.bluetoothAddress.length() > 0)
					{
						password = prefs.getString("pwd_" + this.bluetoothAddress, "");
						log("i", "got pwd [" + password + "] from pref [pwd_" + this.bluetoothAddress + "]");
					}
				}
								
				if (bluetoothThread != null)
				{
					bluetoothThread.stopped = true;
				}
				
				bluetoothThread = new BluetoothClient();						
				bluetoothThread.init(responseHandler, bluetoothAddress);						
				bluetoothThread.start();
				
				if (password.length() > 0)
				{
					bluetoothThread.queueMessage("CONNECT[" + password + "]");
				}
				else
				{
					bluetoothThread.queueMessage("CONNECT");
				}					
			}							
		}
		catch (Exception ex)
		{
			log("e", "serverConnect error: " + ex.toString());
		}
	}
	
	/**
	 * Rebuilds the history spinner from recentServers, newest first, and shows the spacer when
	 * there is nothing to list. The list is filled only when recentServers contains a comma; for
	 * example "a,b," splits to [a, b], because split drops trailing empty strings, and is listed
	 * as b then a.
	 */
	final void updateServers()
	{
		try
		{
			String host;
			String[] hosts;
			ArrayList<String> arrayList;
			ArrayAdapter<String> adapter;
			
			arrayList = new ArrayList<String>();					
			if (recentServers.indexOf(",") >= 0)
			{
				hosts = recentServers.split(",");
				
				// show latest entries first (which will be last in array)
				for (int i = (hosts.length - 1); i >= 0; i--)
				{
					host = hosts[i];
					
					if (host.length() > 0)
					{
						arrayList.add(host);
					}
				}
			}
		
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList);
			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);					
			historySpinner.setAdapter(adapter);
			// The listener gets the same list the adapter shows, so a selected position indexes
			// the matching host.
			historySpinner.setOnItemSelectedListener(new HistorySelectedListener(this, arrayList));				
	
			if (arrayList.size() == 0)
			{					
				if (spacerText != null)
				{
					spacerText.setVisibility(View.VISIBLE); // show spacer
				}
				
				if (historyLayout != null)
				{
					historyLayout.setVisibility(View.GONE); // hide history (no servers in list)
				}
			}
			else
			{
				// The history layout is hidden when the list is empty, but this branch does not
				// make it visible again.
				if (spacerText != null)
				{
					spacerText.setVisibility(View.GONE); // hide spacer
				}
			}					
		}
		catch (Exception ex)
		{
			log("e", "updateServers error: " + ex.toString());
		}
	}
	
	/**
	 * Builds the base web URL from the web_host preference with an http scheme; onCreate appends
	 * the IP check path to it.
	 */
	static String webSite(SharedPreferences prefs)
	{
		// the web server's address is a setting, the vendor's by default
		return "http://" + prefs.getString("web_host", "203.0.113.7");
	}
	
	/**
	 * Writes under a single tag only when debugLogging is true; type "e" logs as an error, "i" as
	 * info, and any other type is dropped.
	 */
	static void log(String type, String value)
	{
		try
		{
			if (myControlPro.debugLogging)
			{
				if (type.equals("e"))
				{
					Log.e("myControl", value);
				}
				else if (type.equals("i"))
				{
					Log.i("myControl", value);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("myControl", ex.toString());
		}
	}
	
	/**
	 * Closes the soft keyboard for the windows of both the IP and port fields, and does nothing
	 * until both fields are bound.
	 */
	final void hideSoftKeyboard()
	{
		try
		{
			if (ipAddressInput != null && portInput != null)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ipAddressInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(portInput.getWindowToken(), 0);
			}
		}
		catch (Exception ex)
		{
			log("e", "hideSoftKeyboard error: " + ex.toString());
		}
	}
	
	/**
	 * Accepts any string of at least 7 characters made only of digits, dots and colons, so four
	 * single digits joined by dots pass and a five-character string fails on length. On failure it
	 * shows a toast and restores both connect buttons' labels and enabled state; a null ip throws
	 * inside the try and returns false without the toast.
	 */
	final boolean validateIp(String ip)
	{
		boolean value = false;
		
		try
		{
			if (ip.length() < 7)
			{
				value = false;
			}
			else
			{
				String validChars = "1234567890.:";
				boolean falseChar = false;
				
				for (int x = 0; x < ip.length(); x++)
				{
					if (validChars.indexOf(ip.charAt(x)) == -1)
					{
						falseChar = true;
						break;
					}
				}
				
				value = !falseChar;
			}
			
			if (!value)
			{
				Toast.makeText(getApplicationContext(), "Please enter a valid IP address", Toast.LENGTH_SHORT).show();
				
				if (connectButton != null)
				{
					connectButton.setText("Connect");
					connectButton.setEnabled(true);
				}
				
				if (connectBluetoothButton != null)
				{
					connectBluetoothButton.setText("Connect via Bluetooth");
					connectBluetoothButton.setEnabled(true);									
				}								
			}
		}
		catch (Exception ex)
		{
			log("e", "validateIP error: " + ex.toString());			
		}
		
		return value;
	}
	
	/**
	 * Accepts only digit strings whose value is 1 to 65535; "0" and "65536" fail the range test. A
	 * digit string too long for a long makes parseLong throw, which is caught and returns false
	 * without the toast.
	 */
	final boolean validatePort(String value)
	{
		boolean result = false;
		String validChars = "1234567890";
		
		try
		{
			if (value.length() <= 0)
			{
				result = false;
			}
			else
			{
				boolean falseChar = false;
				
				for (int x = 0; x < value.length(); x++)
				{
					if (validChars.indexOf(value.charAt(x)) == -1)
					{
						falseChar = true;
						break;
					}
				}
				
				if (!falseChar && Long.parseLong(value) > 0 && Long.parseLong(value) < 65536)
				{
					result = true;
				}
			}
		
			if (!result)
			{
				Toast.makeText(getApplicationContext(), "Please enter a positive integer between 1 and 65535 (inclusive) for the UDP port", Toast.LENGTH_LONG).show();
				
				if (connectButton != null)
				{
					connectButton.setText("Connect");
					connectButton.setEnabled(true);
				}
				
				if (connectBluetoothButton != null)
				{
					connectBluetoothButton.setText("Connect via Bluetooth");
					connectBluetoothButton.setEnabled(true);									
				}											
			}
		}
		catch (Exception ex)
		{
			log("e", "validatePort error: " + ex.toString());
		}
				
		return result;
	}
	
	/**
	 * Matches either the MenuItem's identity or its title string, so a caller can pass a stored
	 * item with an empty title or a null item with a title. Returns true only when one of the five
	 * actions ran.
	 */
	public final boolean handleMenuItem(MenuItem selected, String selectedMenuItem)
	{
		boolean processed = false;
		
		try
		{
			if ((selected == this.optionsMenuItem && selected != null) || selectedMenuItem.equals("Options"))
			{
				Intent myIntent = new Intent(this, Preferences.class);
				startActivity(myIntent);
				
				processed = true;
			}
			else if ((selected == this.clearRecentMenuItem && selected != null) || selectedMenuItem.equals("Clear Recent"))
			{
				recentServers = "";
				
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(myControlPro.this).edit();
				
				ed.putString("recent_servers", recentServers);
				// Clearing the history also resets the stored port and the port field to the
				// default 9444.
				ed.putString("port", "9444");					
				ed.commit();
				
				updateServers();
				
				if (this.ipAddressInput != null)
				{
					this.ipAddressInput.setText("");
				}
				
				if (this.portInput != null)
				{
					this.portInput.setText("9444");
				}						
				
				Toast.makeText(getApplicationContext(), "Connection history cleared", Toast.LENGTH_SHORT).show();
				
				processed = true;
			}
			else if ((selected == this.userGuideMenuItem && selected != null) || selectedMenuItem.equals("User Guide"))
			{
				Intent u = new Intent(Intent.ACTION_VIEW);
        		u.setData(Uri.parse("http://www.software-vendor.example/myControl/index.aspx?view=userguide"));
        		startActivity(u);
    			
    			processed = true;
			}
			else if ((selected == this.aboutMenuItem && selected != null) || selectedMenuItem.equals("About"))
			{
				Intent myIntent = new Intent(this, InfoPanel.class);
				startActivity(myIntent);
				
				processed = true;
			}
			else if ((selected == this.exitMenuItem && selected != null) || selectedMenuItem.equals("Exit"))
			{
				try
				{
					// finish only closes this activity, so killProcess follows to end the whole
					// process, including any connection threads.
					this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				catch (Exception ex)
				{
					log("e", "exitApplication error: " + ex.toString());
				}
				
				processed = true;
			}
		}
		catch (Exception ex)
		{
			log("e", ex.toString());
		}
		
		return processed;
	}
	
	/**
	 * Handles the two-step Bluetooth flow: request 2 is the enable-Bluetooth request, and on
	 * success it opens BTDevices as request 3; request 3 returns the chosen address in the
	 * bluetooth_address extra and connects to it. Any other outcome restores the connect buttons.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
			
			log("i", "activity result = " + resultCode + " (request = " + requestCode + ")");
			
			if (requestCode == 2)
			{
				if (resultCode == Activity.RESULT_OK)
	            {	
					// Bluetooth is enabled, continue with device selection
					Intent intent = new Intent(myControlPro.this, BTDevices.class);
					
	            	startActivityForResult(intent, 3);            	            	
	            }
				else
				{
					Toast.makeText(getApplicationContext(), "Bluetooth connection is disabled", Toast.LENGTH_SHORT).show();
					
					connectBluetoothButton.setText("Connect via Bluetooth");
					connectButton.setEnabled(true);
					connectBluetoothButton.setEnabled(true);									
				}		        
			}
			else if (requestCode == 3)
			{
	        	if (resultCode == Activity.RESULT_OK)
	            {
					// store already paired bluetooth device address
					Bundle extras;
					
					extras = data.getExtras();
					bluetoothAddress = extras.getString("bluetooth_address");

					// The field is passed as the address, and the empty password value makes
					// connectToServer look up a saved password for this device.
					connectToServer(false, bluetoothAddress, "" /*passwordValue*/);
	            }
	        	else
	        	{
	        		// reset - no bluetooth device selected
					connectBluetoothButton.setText("Connect via Bluetooth");
					connectButton.setEnabled(true);
					connectBluetoothButton.setEnabled(true);									
	        	}	        		
			}
		}
		catch (Exception ex)
		{
			log("e", "onActivityResult error: " + ex.toString());
		}
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try
		{
			// The superclass call comes first, then resetLayout re-applies the size rules to the
			// existing views.
			super.onConfigurationChanged(newConfig);
			
			log("i", "onConfigurationChanged");				
			resetLayout();			
		}
		catch (Exception ex)
		{
			log("e", "onConfigurationChanged error: " + ex.toString());
		}
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        SharedPreferences prefs;
        IpCheckTask ipCheck;
		SharedPreferences.Editor ed;
		
		try
		{
	        super.onCreate(savedInstanceState);
	        
            setContentView(R.layout.main);

            // ANDROID_ID can come back null, so a placeholder keeps deviceGuid non-null for later
            // use.
            deviceGuid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 

            if (deviceGuid == null)
            {
            	deviceGuid = "[unobtainable]";
            }
            
			log("i", "deviceGuid: " + deviceGuid);            
			log("i", "Android ver: " + Build.VERSION.SDK_INT + " [" + Build.VERSION.RELEASE + "]");
			log("i", "manuf: [" + Build.MANUFACTURER + "], model [" + Build.MODEL + "]");
			
			// Sets platform when the manufacturer name contains the checked string, ignoring case.
			if (Build.MANUFACTURER.toLowerCase().indexOf("amazon") >= 0)
			{
				platform = "amazon";
			}
			
			// seed the session key generator from the system's cryptographic random source
	    	int number = new SecureRandom().nextInt();

	    	// A fresh seed on each onCreate gives every new instance of the activity its own
	    	// sessionKey.
	    	myControlPro.sessionKey = new MersenneTwister(number);		    	
	    	
			prefs = PreferenceManager.getDefaultSharedPreferences(myControlPro.this);
			
			ukipEnabled = prefs.getBoolean("ukip", false);
	        
	        // set header text/logo
	        setHeader("", "<b>myControl Pro</b> ver 1.100<br /><br />Visit http://www.software-vendor.example/myControl to download the myControlServer host app", "http://www.software-vendor.example/myControl", 224, "#FF777777");
	        
	        // bind IP address controls
	        ipAddressInput = (EditText)findViewById(R.id.text_ip);							        
					        
	        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
	        {
	        	ipAddressInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
	        }
	        else
	        {
	        	ipAddressInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	        }
	        
			// serverIp is static, so a value set before this activity was recreated reappears in
			// the field.
			ipAddressInput.setText(serverIp);
			ipAddressInput.setOnKeyListener(new IpKeyListener(this));
	
			portInput = (EditText)findViewById(R.id.text_port);
			
			portInput.setOnKeyListener(new PortKeyListener(this));      
	        
			// Must be loaded before updateServers below, which reads this field.
			recentServers = prefs.getString("recent_servers", "");
	        
	        connectButton = (Button)findViewById(R.id.button_connect);
	        connectButton.setOnClickListener(new ConnectClickListener(this));
	        
	        connectBluetoothButton = (Button)findViewById(R.id.button_connect_bluetooth);
	        connectBluetoothButton.setOnClickListener(new BluetoothClickListener(this));
	        
	        bluetoothCheckBox = (CheckBox)findViewById(R.id.check_bluetooth);
			bluetoothCheckBox.setOnClickListener(new CheckBluetoothClickListener(this));
			
	        spacerText = (TextView)findViewById(R.id.text_spacer);
	        
	        historyLayout = (RelativeLayout)findViewById(R.id.layout_history);
	        
	        historyText = (TextView)findViewById(R.id.text_history);
	        historyText.setOnClickListener(new TextHistoryClickListener(this));
	        
	        historySpinner = (Spinner)findViewById(R.id.spinner_history);
			
			updateServers();
			
	        statusText = (TextView)findViewById(R.id.text_status);
	        
	        // Runs after statusText is bound so its visibility check can take effect.
	        resetLayout();		        
	                	        
	        ipCheck = new IpCheckTask();
	        
			ipCheck.init(0, webSite(prefs) + "/php/checkip.php?app=myControlPro");
			// The handler is assigned before start, so the task already has it when it begins.
			ipCheck.handler = ipCheckHandler;
			ipCheck.start();	        	                        
	        		                
            if (dialog == null ? true : !dialog.isShowing())
	        {
	        	// help_intro is stored right after the first showing, so later launches skip the
	        	// introduction unless that preference is cleared.
	        	if (!prefs.getBoolean("help_intro", false))
	        	{
	        		// startup help
	        		showDialog("myControl Introduction");
	        		
	    			ed = prefs.edit();
	    			
	    			ed.putBoolean("help_intro", true);
	    			ed.commit();
	        	}        	        	
	        }        
	
			// The license thread is given this activity and connectionHandler before it starts.
			LicenseThread lThread = new LicenseThread();
			lThread.init(myControlPro.this, connectionHandler);
			lThread.start();			
		}
		catch (Exception ex)
		{
			log("e", "myControl error: " + ex.toString());
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	try
    	{
    		menu.setQwertyMode(true);
    		    		
    		// Items are kept in fields so handleMenuItem can match the selected item by identity.
    		this.optionsMenuItem = menu.add("Options").setIcon(R.drawable.menu_options);	
    		this.clearRecentMenuItem = menu.add("Clear Recent").setIcon(R.drawable.menu_clear);
    		this.userGuideMenuItem = menu.add("User Guide").setIcon(R.drawable.menu_help);
    		this.aboutMenuItem = menu.add("About").setIcon(R.drawable.menu_about);
    		this.exitMenuItem = menu.add("Exit").setIcon(R.drawable.menu_exit);
    	}
    	catch (Exception ex)
    	{
    		log("e", ex.toString());    		
    	}
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public void onDestroy()
	{
    	try
    	{
	    	super.onDestroy();
	    	
	    	// Both connection threads are only flagged to stop; bluetoothThread is static and
	    	// still refers to the flagged thread afterwards.
	    	if (udpThread != null)
	    	{
	    		udpThread.stopped = true;
	    	}	    	
	    	
	    	if (bluetoothThread != null)
	    	{
	    		bluetoothThread.stopped = true;
	    	}
    	}
    	catch (Exception ex)
    	{
    		log("e", "onDestroy error: " + ex.toString());
    	}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{			
		try
		{
			log("i", "code = " + keyCode);
			
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				// Above API level 10 the Menu key opens a list dialog of the same five titles; the
				// key event still goes on to the superclass afterwards.
				if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					// tablet app - display "tertiary menu"
					try
					{	
						log("i", "showing tablet menu");
			        	// The titles are split on underscores because some contain spaces, and
			        	// they must match the strings handleMenuItem compares.
			        	String[] children = "Options_Clear Recent_User Guide_About_Exit".split("_");
						
				        if (children.length > 0)
				        {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
							
							alertDialog.setItems(children, new MenuItemClickListener(this, children));
							
							AlertDialog a = alertDialog.create();
			        
							a.show();
				        }			
			        }
					catch (Exception ex)
					{
			            log("e", "showTertiaryMenu error: " + ex.toString());
			        }					
				}				
			}
		}
		catch (Exception ex)
		{		
			log("e", "onKeyDown error: " + ex.toString());
		}
        
        return super.onKeyDown(keyCode, event);
    }    
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Passes an empty title so only the MenuItem's identity can match; unmatched items fall
        // through to the superclass.
        return handleMenuItem(item, "") || super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onResume()
	{
    	try
    	{
    		super.onResume();
    		
    		DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);	
			
			// Refreshed here as well, because the display size may differ when the activity
			// resumes.
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
    		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myControlPro.this);
	        
	        // Picks up a port saved in Options or reset by Clear Recent; an empty stored value
	        // leaves the field as it is.
	        String port = prefs.getString("port", "9444");
	        
	        if (port.length() > 0)
	        {
	        	if (portInput != null)
				{
	        		portInput.setText(port);
				}
	        }
	        
	        // show_bluetooth defaults to true when unset.
	        boolean showBluetooth = prefs.getBoolean("show_bluetooth", true);	
			
			if (showBluetooth)
			{
				if (this.connectBluetoothButton != null)
				{
					this.connectBluetoothButton.setVisibility(View.VISIBLE);
				}
				
				if (this.bluetoothCheckBox != null && this.statusText != null)
				{
					// The checkbox is reset to unchecked and shown only while the status text,
					// which holds the connection-failure message, is hidden.
					if (this.statusText.getVisibility() == View.GONE)
					{
						this.bluetoothCheckBox.setChecked(false);
						this.bluetoothCheckBox.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				if (this.connectBluetoothButton != null)
				{
					this.connectBluetoothButton.setVisibility(View.GONE);
				}
				
				if (this.bluetoothCheckBox != null)
				{
					this.bluetoothCheckBox.setVisibility(View.GONE);
				}				
			}
			
			// Applied last so the small-screen rule overrides the show_bluetooth setting.
			if (scale(screenHeight) < 320 && this.bluetoothCheckBox != null)
			{
				// small screen
				bluetoothCheckBox.setVisibility(View.GONE);				
			}
      	}
    	catch (Exception ex)
    	{
    		log("e", "onResume error: " + ex.toString());
    	}
	}    
}
