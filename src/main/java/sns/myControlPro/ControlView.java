/*
 * Runs the control screen, turning touches, dialog keys and script picks into text commands for
 * the server. Every command goes through sendCommand, which uses either the bluetooth thread
 * shared through myControlPro or this screen's own UdpClient, chosen from the "connectmode" extra
 * in onCreate. The script lists are static and shared: onCreate creates scriptNames before
 * clearScripts empties them, then starts a ScriptThread with a RequestScriptsHandler. stopClient
 * flags the active client thread to stop on Disconnect and on destroy.
 */
package sns.myControlPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**************************************************************************************************
 * This is the control screen: keys, text, mouse and scripts are sent to the myControlServer
 *
 **************************************************************************************************
 */
public class ControlView extends Activity implements View.OnTouchListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// the scripts shown, names and icons side by side (null until a control screen exists)
	static ArrayList<String> scriptNames = null;
	/**
	 * Static, so every ControlView shares these lists; clearScripts empties them together, and
	 * onItemClick reads scriptIcons at the same index as scriptNames.
	 */
	static ArrayList<Bitmap> scriptIcons = new ArrayList<Bitmap>();
	// the bitmaps the clients decode, read by the index they send
	static ArrayList<Bitmap> scriptBitmaps = new ArrayList<Bitmap>();
	/**
	 * clearScripts resets scriptCount and scriptAttempts to zero and sets loading; refresh is set
	 * by Refresh Scripts and cleared in onCreate.
	 */
	static int scriptCount = 0;
	static int scriptAttempts = 0;
	static boolean refresh = false;
	static int unreadableIconCount = 0;
	static int retryCount = 0;
	static boolean loading = false;
	static int loadCount = 0;

	/**
	 * Menu labels in display order. handleMenuSelection matches them exactly, and showMenu joins
	 * them with "|", so no label may contain that character.
	 */
	private static final String[] menuItems = {"Options", "Add Script", "Refresh Scripts", "Capture Screen Shot", "Disconnect", "User Guide"};
	/**
	 * Three pages of special keys, each with four rows of space-separated labels; showDialog picks
	 * the page from the digit in the "Special Keys N" title, so N must be 1 to 3.
	 */
	private static final String[][] specialKeys = {
		{"CAPS NUM SCROLL ESC", "CTRL ALT SHIFT TAB", "SPACE BKSP ENTER DEL", "1/3 OPTIONS CANCEL"},
		{"F1 F2 F3 F4", "F5 F6 F7 F8", "F9 F10 F11 F12", "2/3 OPTIONS CANCEL"},
		{"HOME UP END PGUP", "LEFT DOWN RIGHT PGDN", "INS PRTSC ~ |", "3/3 OPTIONS CANCEL"}};
	private static final String siteUrl = "http://www.software-vendor.example/myControl";

	SharedPreferences preferences = null;
	/**
	 * Holds the last dialog from showDialog; while it is showing, further showDialog calls return
	 * at once.
	 */
	Dialog dialog = null;
	/**
	 * Set true at the end of onCreate, and false by stopClient and by the Connection Lost dialog.
	 */
	boolean connected = false;
	TextView statusText = null;
	ListView scriptList = null;

	ArrayList<String> specialScriptNames = new ArrayList<String>();
	ArrayList<Bitmap> specialScriptIcons = new ArrayList<Bitmap>();
	ArrayList<String> limitedScriptNames = new ArrayList<String>();
	ArrayList<Bitmap> limitedScriptIcons = new ArrayList<Bitmap>();
	boolean limitedHidden = false;
	boolean limitedNoticeShown = false;
	boolean addScriptEnabled = false;

	Button swipeLeftButton = null;
	Button swipeRightButton = null;
	float touchY = 0;
	GestureDetector gestureDetector = null;

	EditText textInput = null;
	boolean ignoreTextChanges = false;
	int changeStart = 0;
	int previousLength = 0;
	boolean clearOnTouch = false;
	ImageView textIconView = null;
	EditText textIconInput = null;

	boolean capsLock = false;
	boolean numLock = false;
	boolean scrollLock = false;
	/**
	 * Holds the title of the special-keys dialog last opened, such as "Special Keys 2"; resetMenu
	 * clears it.
	 */
	String currentKeyMenu = "";

	private String connectMode = "udp";
	private UdpClient udpThread = null;
	private Button addScriptButton = null;
	private TextView emptyScriptsText = null;
	/**
	 * downX and downY hold where the finger landed; lastX and lastY hold the point the last
	 * MOUSE_MOVE was measured from.
	 */
	private float downX, downY, lastX, lastY;
	private boolean longPressed = false;

	/**
	 * Writes only while myControlPro.debugLogging is on; log types other than "e" and "i" are
	 * dropped.
	 */
	static void log(String type, String msg) {
		try {
			if (myControlPro.debugLogging) {
				if (type.equals("e")) {
					Log.e("myControl", "[ControlView]: " + msg);
				} else if (type.equals("i")) {
					Log.i("myControl", "[ControlView]: " + msg);
				}
			}
		} catch (Exception e) {
			Log.e("myControl", "[ControlView]: " + e.toString());
		}
	}

	static void sendKey(ControlView cv, String key) {
		cv.sendCommand(key);
	}

	/**
	 * Runs on every resume, so changes made in Options take effect. The add button shows only
	 * while special scripts exist. A scroll_bar value of "left" or "right" shows that swipe
	 * button, and any other value hides both.
	 */
	static void updateControls(ControlView cv) {
		cv.addScriptEnabled = cv.specialScriptNames.size() > 0;
		cv.addScriptButton.setVisibility(cv.addScriptEnabled ? View.VISIBLE : View.GONE);
		String scrollBar = cv.preferences.getString("scroll_bar", "left");
		cv.swipeLeftButton.setVisibility(scrollBar.equals("left") ? View.VISIBLE : View.GONE);
		cv.swipeRightButton.setVisibility(scrollBar.equals("right") ? View.VISIBLE : View.GONE);
	}

	/**
	 * When the chosen thread is null, the command is dropped without notice.
	 */
	final void sendCommand(String command) {
		if (connectMode.equals("bluetooth")) {
			if (myControlPro.bluetoothThread != null) {myControlPro.bluetoothThread.queueMessage(command);}
		} else if (udpThread != null) {
			udpThread.queueCommand(command);
		}
	}

	/**
	 * scriptNames must already be non-null, which is why onCreate creates it first.
	 */
	private void clearScripts() {
		scriptNames.clear(); scriptIcons.clear(); scriptBitmaps.clear();
		specialScriptNames.clear(); specialScriptIcons.clear();
		limitedScriptNames.clear(); limitedScriptIcons.clear();
		scriptCount = 0; scriptAttempts = 0; loading = true;
	}

	/**
	 * A fresh adapter shows the emptied lists at once; REQ_SCRIPTS then asks the server for the
	 * list again.
	 */
	final void reloadScripts() {
		clearScripts();
		scriptList.setAdapter(new ScriptAdapter(this));
		emptyScriptsText.setVisibility(View.GONE);
		sendCommand("REQ_SCRIPTS");
	}

	final void showEmptyScripts() {
		emptyScriptsText.setVisibility(View.VISIBLE);
	}

	/**
	 * Only these two names open a dialog; any other name is ignored.
	 */
	final void handleKey(String name, String arg) {
		if (name.equals("Special Keys") || name.equals("Add Script")) {
			showDialog(name, arg);
		}
	}

	/**
	 * Setting longPressed stops the ACTION_UP that follows in onTouch from also sending a primary
	 * click.
	 */
	final void sendLongKey(String key, String arg) {
		// an empty key is the track area's long press: the secondary mouse button
		longPressed = true;
		sendCommand(key.length() == 0 ? mouseButton(true) : key + arg);
	}

	private String mouseButton(boolean secondary) {
		// The comparison swaps the buttons when reverse_buttons is set: asking for the primary
		// button (false) with reverse_buttons true gives false != true, so MOUSE_RIGHT.
		return secondary != preferences.getBoolean("reverse_buttons", false) ? "MOUSE_RIGHT" : "MOUSE_LEFT";
	}

	final void setTextIconState(boolean showIcon, boolean focus) {
		textIconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (focus) {
			textInput.requestFocus();
			imm.showSoftInput(textInput, 0);
		} else {
			textInput.clearFocus();
			imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
			// text already sent is cleared when the input is touched again
			clearOnTouch = textInput.length() > 0;
		}
	}

	final void resetMenu() {
		// the dialog's link closed it: the next menu or dialog opens afresh
		dialog = null;
		currentKeyMenu = "";
	}

	private TextView addText(LinearLayout layout, String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setPadding(16, 8, 16, 8);
		layout.addView(tv);
		return tv;
	}

	/**
	 * Builds the content from the title. An unknown title gives an empty dialog, and any exception
	 * is logged with no dialog shown.
	 */
	final void showDialog(String title, String data) {
		try {
			if (dialog != null && dialog.isShowing()) {return;}
			// keyindex picks the page and defaults to 1, so "Special Keys" becomes "Special Keys
			// 1".
			if (title.equals("Special Keys")) {title += " " + preferences.getInt("keyindex", 1);}
			Dialog d = new Dialog(this);
			d.setTitle(title);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			if (title.equals("Connection Lost")) {
				connected = false;
				addText(layout, "The connection to the myControlServer has been lost");
				d.setOnDismissListener(new ConnectionLostDismissListener(this, title));
			} else if (title.startsWith("Special Keys ")) {
				currentKeyMenu = title;
				// charAt(13) is the digit after the 13-character prefix: "Special Keys 2" gives
				// '2' - '1' = 1, the F-key page.
				for (String keys : specialKeys[title.charAt(13) - '1']) {
					LinearLayout row = new LinearLayout(this);
					for (String key : keys.split(" ")) {
						Button b = new Button(this);
						b.setText(key);
						b.setTag(key);
						b.setOnClickListener(new SpecialKeyClickListener(this));
						if (key.equals("CTRL") || key.equals("ALT") || key.equals("SHIFT")) {
							b.setOnTouchListener(new TouchKeyListener(this));
						} else if (key.equals("CAPS") || key.equals("NUM") || key.equals("SCROLL")) {
							// Lock keys show their current lock state through the on or off key
							// background.
							boolean on = key.equals("CAPS") ? capsLock : key.equals("NUM") ? numLock : scrollLock;
							b.setBackgroundResource(on ? R.drawable.blank_key_on : R.drawable.blank_key_off);
							b.setTextColor(0xff000000);
						}
						// Zero width with weight 1 gives every key in a row the same width.
						row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
					}
					layout.addView(row);
				}
			} else if (title.equals("Add Script")) {
				for (int i = 0; i < specialScriptNames.size(); i++) {
					LinearLayout row = new LinearLayout(this);
					ImageView icon = new ImageView(this);
					icon.setImageBitmap(specialScriptIcons.get(i));
					row.addView(icon, new LinearLayout.LayoutParams(48, 48));
					// The first character of each stored name is not shown; the row tag keeps the
					// full name for AddScriptClickListener.
					addText(row, specialScriptNames.get(i).substring(1));
					row.setTag(specialScriptNames.get(i));
					row.setOnClickListener(new AddScriptClickListener(this));
					layout.addView(row);
				}
				if (specialScriptNames.size() == 0) {addText(layout, "There are no scripts to add");}
			} else if (title.equals("Limited Feature")) {
				// The script name is whatever follows the first "|". With no "|", indexOf gives -1
				// and the whole string is used.
				String script = data.substring(data.indexOf("|") + 1);
				TextView link = addText(layout, "The script \"" + script + "\" is shown once the application license is valid\n\nTap here for more information");
				link.setTag(siteUrl);
				link.setOnClickListener(new BrowseUrlClickListener(this));
			}
			d.setContentView(layout);
			// The dialog is stored before show so the guard at the top of this method sees it.
			dialog = d;
			d.show();
		} catch (Exception e) {
			log("e", "showDialog error: " + e.toString());
		}
	}

	/**
	 * Empty data means the standard menu, with "[ Back ]" added for "keymenu". Items are split on
	 * "|", which is escaped because split takes a regex.
	 */
	final void showMenu(String menuName, String data) {
		String items = data;
		if (items.length() == 0) {
			items = TextUtils.join("|", menuItems) + (menuName.equals("keymenu") ? "|[ Back ]" : "");
		}
		CharSequence[] options = items.split("\\|");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (menuName.startsWith("Manage Script")) {builder.setTitle(menuName);}
		builder.setItems(options, new MenuClickListener(this, options, menuName));
		builder.create().show();
	}

	/**
	 * Returns true only for the labels handled here, so onOptionsItemSelected passes other items
	 * on to super; item itself is never read.
	 */
	final boolean handleMenuSelection(MenuItem item, String name) {
		if (name.equals("Options")) {
			startActivity(new Intent(this, Preferences.class));
		} else if (name.equals("Add Script")) {
			handleKey("Add Script", "");
		} else if (name.equals("Refresh Scripts")) {
			refresh = true;
			reloadScripts();
		} else if (name.equals("Capture Screen Shot")) {
			sendCommand("SCREEN_SHOT_TAKE");
		} else if (name.equals("Disconnect")) {
			stopClient();
			finish();
		} else if (name.equals("User Guide")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl + "/index.aspx?view=userguide")));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Only sets the thread's stopped flag and does not wait for the thread.
	 */
	private void stopClient() {
		connected = false;
		if (connectMode.equals("bluetooth")) {
			if (myControlPro.bluetoothThread != null) {myControlPro.bluetoothThread.stopped = true;}
		} else if (udpThread != null) {
			udpThread.stopped = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("full_screen", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.control);
		// Only an exact "bluetooth" extra switches the mode; a missing extra keeps udp, because
		// equals on the literal accepts null.
		if ("bluetooth".equals(getIntent().getStringExtra("connectmode"))) {connectMode = "bluetooth";}

		statusText = (TextView) findViewById(R.id.text_control_status);
		textInput = (EditText) findViewById(R.id.text_input);
		textInput.addTextChangedListener(new TextChangeWatcher(this));
		textInput.setOnTouchListener(new TouchClearListener(this));
		textInput.setOnLongClickListener(new TextIconLongClickListener(this));
		textIconView = (ImageView) findViewById(R.id.image_text_icon);
		// textIconInput refers to the same EditText as textInput.
		textIconInput = textInput; // the icon is shown beside the text input
		findViewById(R.id.button_special_keys).setOnClickListener(new SpecialKeysClickListener(this));
		addScriptButton = (Button) findViewById(R.id.button_add_script);
		addScriptButton.setOnTouchListener(new AddScriptsTouchListener(this));

		View trackArea = findViewById(R.id.view_track);
		trackArea.setOnTouchListener(this);
		trackArea.setOnClickListener(new ControlViewClickListener(this));
		trackArea.setOnLongClickListener(new ControlViewLongClickListener(this));

		scriptList = (ListView) findViewById(R.id.list_scripts);
		scriptList.setOnItemClickListener(this);
		scriptList.setOnItemLongClickListener(this);
		emptyScriptsText = (TextView) findViewById(R.id.text_scripts);
		emptyScriptsText.setOnTouchListener(new TextScriptsTouchListener(this));

		// The detector reports the previous position minus the current one, so a finger moving up
		// gives a positive distanceY and sends SWIPE-U.
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// dragging along a scroll bar scrolls the way the finger moves
				sendKey(ControlView.this, distanceY > 0 ? "SWIPE-U" : "SWIPE-D");
				return true;
			}
		});
		swipeLeftButton = (Button) findViewById(R.id.button_swipe_left);
		swipeLeftButton.setOnClickListener(new SwipeLeftClickListener(this));
		swipeLeftButton.setOnTouchListener(new SwipeLeftTouchListener(this));
		swipeRightButton = (Button) findViewById(R.id.button_swipe_right);
		swipeRightButton.setOnClickListener(new SwipeRightClickListener(this));
		swipeRightButton.setOnTouchListener(new SwipeRightTouchListener(this));

		// The static list is created again for each screen before clearScripts, which needs it to
		// be non-null.
		scriptNames = new ArrayList<String>();
		clearScripts();
		refresh = false;
		// Bluetooth reuses the connection myControlPro already holds and only gives it a
		// ClientHandler for this screen; UDP starts a client that this screen owns.
		if (connectMode.equals("bluetooth")) {
			if (myControlPro.bluetoothThread != null) {myControlPro.bluetoothThread.setContentHandler(new ClientHandler(this));}
		} else {
			udpThread = new UdpClient();
			udpThread.setResponseHandler(new ClientHandler(this));
			udpThread.start();
		}
		// connected is set even when no bluetooth thread exists.
		connected = true;

		ScriptThread scriptThread = new ScriptThread();
		scriptThread.init(this, new RequestScriptsHandler(this), preferences);
		scriptThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any value other than landscape or portrait, including the default "free", leaves the
		// orientation unspecified.
		String orientation = preferences.getString("control_interface", "free");
		setRequestedOrientation(orientation.equals("landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: orientation.equals("portrait") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (preferences.getBoolean("screen_on", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		getWindow().getDecorView().setSystemUiVisibility(preferences.getBoolean("dim_system", false) ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
		updateControls(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopClient();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (String item : menuItems) {menu.add(item);}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuSelection(item, item.getTitle().toString()) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key shows the same items as a dialog and still lets the system handle the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {showMenu("menu", "");}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSearchRequested() {
		// the search key asks for a spoken phrase; voice_pref says which script it runs
		startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 1);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the speech request started in onSearchRequested.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String voice = preferences.getString("voice_pref", "[auto]");
			// Takes the top result, lower-cased with spaces removed; script names also lose
			// commas, so a spoken "play music" and a script "Play, Music" both become "playmusic".
			String phrase = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toLowerCase().replace(" ", "");
			for (int i = 0; i < scriptNames.size(); i++) {
				String name = scriptNames.get(i).toLowerCase().replace(" ", "").replace(",", "");
				// With [auto], the first script whose name occurs in the phrase runs; otherwise
				// voice_pref must equal the normalized name. Only the first match runs.
				if (voice.equals("[auto]") ? phrase.indexOf(name) >= 0 : name.equals(voice)) {
					onItemClick(scriptList, null, i, i);
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The textfocus key drops spaces, so "Play Music" reads textfocus_PlayMusic; when that key
		// is set, the script's icon is shown and the keyboard opened.
		String name = scriptNames.get(position);
		sendCommand("RUN_SCRIPT[" + name + "]");
		preferences.edit().putString("mostrecent_script", name).commit();
		if (preferences.getBoolean("textfocus_" + name.replace(" ", ""), false)) {
			textIconView.setImageBitmap(scriptIcons.get(position));
			setTextIconState(true, true);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String name = scriptNames.get(position);
		// The second item offers the opposite of the script's current textfocus setting.
		String textFocus = preferences.getBoolean("textfocus_" + name.replace(" ", ""), false) ? "Disable" : "Enable";
		showMenu("Manage Script: " + name, "Remove: " + name + "|" + textFocus + " text input on execution");
		return true;
	}

	// the track area: moves the mouse, and with "mouse_click" a tap clicks
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN starts a new gesture and clears any earlier long press.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			longPressed = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int dx = Math.round(event.getX() - lastX);
			int dy = Math.round(event.getY() - lastY);
			// lastX and lastY move only when a delta is sent, so slow sub-pixel motion adds up
			// until it rounds to at least 1.
			if (dx != 0 || dy != 0) {
				// Example with acceleration on: dx 8 and dy 5 sum to 13, which is over 10, so
				// MOUSE_MOVE[16,10] is sent.
				if (preferences.getBoolean("mouse_acceleration", true) && Math.abs(dx) + Math.abs(dy) > 10) {
					// fast moves go twice as far
					dx *= 2;
					dy *= 2;
				}
				sendCommand("MOUSE_MOVE[" + dx + "," + dy + "]");
				lastX = event.getX();
				lastY = event.getY();
				if (preferences.getBoolean("auto_unfocus", false)) {setTextIconState(false, false);}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A tap clicks only when there was no long press, mouse_click is on and the finger
			// stayed within 10 pixels of where it landed on both axes.
			if (!longPressed && preferences.getBoolean("mouse_click", true)
					&& Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
				sendCommand(mouseButton(false));
			}
		}
		// Returning false lets the track area's click and long-click listeners still receive the
		// touch.
		return false;
	}
}
