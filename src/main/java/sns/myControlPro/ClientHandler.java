/*
 * Runs on the UI thread and acts on script-list and screenshot messages, picking the branch by the
 * "action" string in the bundle. Each script_info message files one script name, with its icon
 * looked up by index in ControlView.scriptBitmaps, into the special, limited or normal list.
 * script_end builds the list adapter, updates the controls and reloads when an icon was missing.
 * scripts_updated starts a reload, and screen_shot saves the indexed bitmap as a private PNG and
 * opens it. A "[CONNECTION_LOST]" response shows a dialog instead.
 */
package sns.myControlPro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;

final class ClientHandler extends Handler {
	
	private ControlView controlView;
    
    ClientHandler(ControlView v) {
        controlView = v;
    }
    
	@Override
    public final void handleMessage(Message msg) {
        try {
        	// A message without a "response" string throws here and is only logged, so every
        	// sender must set it.
        	if (msg.getData().getString("response").equals("[CONNECTION_LOST]")) {
        		controlView.showDialog("Connection Lost","");
        	} else {
        	
	        	String action = msg.getData().getString("action");
	        	String item = msg.getData().getString("script");
	        	// -1 marks a missing index; the bounds check below then leaves the icon null.
	        	int index = msg.getData().getInt("index", -1);
	        	
	        	ControlView.log("i", "action: "+action+" ["+item+"] index = "+index);
	        	
	    	    if (action.equals("script_info")) {
	    	    	Bitmap imgResponse = null;
	        		if (index >= 0 && index < ControlView.scriptBitmaps.size()) {
	        			imgResponse = ControlView.scriptBitmaps.get(index);
	    	    	}
	        		if (imgResponse != null) {
	        			// The name prefix picks the list: "~x" goes to the special scripts, "_x"
	        			// to the limited ones, and anything else to the normal list.
	        			if (item.startsWith("~")) {
	        				controlView.specialScriptNames.add(item); controlView.specialScriptIcons.add(imgResponse);
	        			} else if (item.startsWith("_")) {
	        				controlView.limitedScriptNames.add(item); controlView.limitedScriptIcons.add(imgResponse);
	        			} else {
	        				// With pendingFlagK set, only the first normal script is listed (the
	        				// list is still empty then). Each later one is moved to the limited
	        				// list and marked hidden.
	        				if (ControlView.scriptNames.size() == 0 || !myControlPro.pendingFlagK) {
	        					
	        					String mostRecent = controlView.preferences.getString("mostrecent_script", "");
	        					// A name equal to the saved most-recent script goes to position 0.
	        					// Other names are appended in arrival order.
	        					if (mostRecent.equals(item)) {
	        						ControlView.scriptNames.add(0, item); controlView.scriptIcons.add(0, imgResponse);
	        					} else {
	        						ControlView.scriptNames.add(item); controlView.scriptIcons.add(imgResponse);
	        					}
	        					
	        				} else {
	        					// The prompt opens only when no dialog exists or the current one
	        					// is not showing, so a run of hidden scripts raises one dialog at
	        					// a time.
	        					if (controlView.dialog != null ? !controlView.dialog.isShowing() : true) {
	        						controlView.showDialog("Limited Feature", "scripts|"+item);
	        					}
	        					ControlView.log("i", "hiding script (limited feature): "+item);
	        					controlView.limitedHidden = true;
	        					controlView.limitedScriptNames.add(item); controlView.limitedScriptIcons.add(imgResponse);
	        				}
	        			}
	        		} else {
	        			ControlView.log("i", "img response is null");
	        			// Counted so that script_end can decide whether to reload the list.
	        			ControlView.unreadableIconCount += 1;
	        		}
	    	    } else if (action.equals("scripts_updated")) {
	    	    	
	    	    	ControlView.log("i", "reloading scripts ...");
	    	    	controlView.reloadScripts();
	    	    	
	    	    } else if (action.equals("script_end")) {
	    	    
	    	    	// limitedHidden is cleared only on the first pass that marks the notice shown.
	    	    	// Later passes leave it set.
	    	    	if (controlView.limitedHidden) {
	    	    		if (!controlView.limitedNoticeShown) {
	    	    			controlView.limitedNoticeShown = true;
	    	    			controlView.limitedHidden = false;
	    	    		}
	    	    	}
	    	    	if (ControlView.scriptNames.size() > 0) {
	    	    		ControlView.log("i", ControlView.scriptNames.size()+" script(s) read successfully");
	    	    	} else {
	    	    		ControlView.log("i", "no scripts were loaded");
	    	    	}
	
		    	    ScriptAdapter scriptAdapter = new ScriptAdapter(controlView);
			    	controlView.scriptList.setAdapter(scriptAdapter);
		    		if (ControlView.scriptNames.size() == 0) {
		    			controlView.showEmptyScripts();
		    		}
		    		ControlView.updateControls(controlView);
			    	
			    	// With a missing icon on every pass, retryCount goes 0→1, 1→2 and 2→3, with a
			    	// reload each time. On the fourth end, 3 fails the check and the count resets
			    	// to 0 with no reload.
			    	if (ControlView.unreadableIconCount > 0 && ControlView.retryCount < 3) {
			    		ControlView.retryCount += 1;
			    		ControlView.log("i", "<< (at least one) unreadable script icon - retrying (attempts = "+ControlView.retryCount+") >>");
			    		controlView.reloadScripts();
			    	} else {
			    		ControlView.retryCount = 0;
			    	}
			    	// Reset after the retry decision, so each load pass counts its missing icons
			    	// from zero.
			    	ControlView.unreadableIconCount = 0;
		    		ControlView.loading = false;
		    		ControlView.loadCount = 0;
	    	    
		    	} else if (action.equals("screen_shot")) {
		    		
		    		ControlView.log("i", "got screen shot ...");
		        	ControlView.log("i", "loading image from index = "+index);
		        	
		        	// Unlike script_info, this index is not range-checked; a bad index throws and
		        	// is only logged.
		        	Bitmap bmpScreenShot = ControlView.scriptBitmaps.get(index);
		    	
        			FileOutputStream fos = controlView.openFileOutput("screenshot.png",Context.MODE_PRIVATE);
        			bmpScreenShot.compress(Bitmap.CompressFormat.PNG, 100, fos);
        			fos.close();
	        	
        			// The PNG is in app-private storage, so the viewer gets a content URI with a
        			// read grant instead of a file path.
        			Uri uri = Uri.parse("content://sns.myControlPro.screenshot/screenshot.png");
	        	
        			Intent intent = new Intent();
        			intent.setAction(android.content.Intent.ACTION_VIEW);
        			intent.setDataAndType(uri, "image/*");
        			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        			controlView.startActivity(intent);
	        				    	    	
	    	    }
        	}
        } catch (Exception ex) {
        	ControlView.log("e", "handler_client error: "+ex.toString());
        }
    }
	
}
