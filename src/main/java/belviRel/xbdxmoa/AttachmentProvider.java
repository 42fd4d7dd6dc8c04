/*
 * Maps a content URI back to a file in the app's files directory by its last name component, and
 * opens it read-only. typeOf gives the MIME type, both for the view intent and for getType. The
 * data methods do nothing.
 */
package belviRel.xbdxmoa;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把AttachmentActivity存入本应用文件目录的附件只读地交给查看它的程序（content://地址）。
 */
public class AttachmentProvider extends ContentProvider {
	public static final String AUTHORITY = "belviRel.xbdxmoa.attachments";

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored, so even a write request gets a read-only descriptor. A
		// missing file throws FileNotFoundException.
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), new File(uri.getPath()).getName()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** The MIME type of a file by its extension; any type when it has no known one. */
	static String typeOf(String name) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}

	@Override
	public String getType(Uri uri) {
		return typeOf(uri.getLastPathSegment());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
