package sns.myControlPro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**************************************************************************************************
 * This class lends the screen shot that ClientHandler saves, kept private to this app, to the
 * image viewer it opens, read-only and only through the read permission granted with the intent
 *
 **************************************************************************************************
 */
public final class ScreenShotProvider extends ContentProvider {

	@Override
	public final boolean onCreate() {
		return true;
	}

	@Override
	public final String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getContext().getFileStreamPath("screenshot.png"), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
