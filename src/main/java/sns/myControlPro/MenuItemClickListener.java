/*
 * Routes a choice from a list dialog to the activity's handleMenuItem, using the chosen item's
 * label. The items array must match the list the dialog shows, because which indexes into it.
 */
package sns.myControlPro;

import android.content.DialogInterface;

final class MenuItemClickListener implements DialogInterface.OnClickListener
{
	private myControlPro activity;
	private final CharSequence[] items;

	MenuItemClickListener(myControlPro activity2, CharSequence[] itemsIn)
	{
		activity = activity2;
		items = itemsIn;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		myControlPro.log("i", "selected: " + items[which].toString());

		// Matching is on exact label text; a label not among these five is logged and otherwise
		// ignored.
		if(items[which].toString().equals("Options"))
			activity.handleMenuItem(null, "Options");
		else if(items[which].toString().equals("Clear Recent"))
			activity.handleMenuItem(null, "Clear Recent");
		else if(items[which].toString().equals("User Guide"))
			activity.handleMenuItem(null, "User Guide");
		else if(items[which].toString().equals("About"))
			activity.handleMenuItem(null, "About");
		else if(items[which].toString().equals("Exit"))
			activity.handleMenuItem(null, "Exit");
	}
}
