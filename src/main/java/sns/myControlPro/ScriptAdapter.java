/*
 * Gives a list view one row per entry of ControlView's static scriptNames. Each name is paired
 * with the bitmap at the same index of scriptIcons, so both lists must keep the same length and
 * order.
 */
package sns.myControlPro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**************************************************************************************************
 * This class lists the scripts of ControlView, each with its icon
 *
 **************************************************************************************************
 */
final class ScriptAdapter extends BaseAdapter {

	private ControlView controlView;
	ScriptAdapter(ControlView v) {controlView = v;}

	@Override
	public final int getCount() {return ControlView.scriptNames.size();}

	@Override
	public final Object getItem(int position) {return ControlView.scriptNames.get(position);}

	/**
	 * The position itself serves as the id, so an id stays with an item only while the list order
	 * does not change.
	 */
	@Override
	public final long getItemId(int position) {return position;}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a fresh horizontal row from the given convertView-free views: a
		// 48x48-pixel icon, then the name padded 12 pixels from it, with ControlView as the
		// Context.
		LinearLayout row = new LinearLayout(controlView);
		row.setPadding(8, 8, 8, 8);
		ImageView icon = new ImageView(controlView);
		icon.setImageBitmap(ControlView.scriptIcons.get(position));
		row.addView(icon, new LinearLayout.LayoutParams(48, 48));
		TextView name = new TextView(controlView);
		name.setText(ControlView.scriptNames.get(position));
		name.setPadding(12, 0, 0, 0);
		row.addView(name);
		return row;
	}
}
