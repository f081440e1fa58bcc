package sns.myControlPro;

import android.content.DialogInterface;

/**
 * Maps the chosen label to handleMenuItem with the same text. Labels must match exactly. Others
 * are ignored.
 */
final class MenuItemClickListener implements DialogInterface.OnClickListener
{
	private myControlPro objTheClass;
	private final CharSequence[] items;

	MenuItemClickListener(myControlPro objTheClass2, CharSequence[] itemsIn)
	{
		objTheClass = objTheClass2;
		items = itemsIn;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// which indexes items, so items must be the array the dialog was built from.
		myControlPro.log("i", "selected: " + items[which].toString());

		if(items[which].toString().equals("Options"))
			objTheClass.handleMenuItem(null, "Options");
		else if(items[which].toString().equals("Clear Recent"))
			objTheClass.handleMenuItem(null, "Clear Recent");
		else if(items[which].toString().equals("User Guide"))
			objTheClass.handleMenuItem(null, "User Guide");
		else if(items[which].toString().equals("About"))
			objTheClass.handleMenuItem(null, "About");
		else if(items[which].toString().equals("Exit"))
			objTheClass.handleMenuItem(null, "Exit");
	}
}
