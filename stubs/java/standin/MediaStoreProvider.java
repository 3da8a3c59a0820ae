/*
 * Stand-in for the device's media store (content authority "media"), written for this
 * project; it is not Android's provider. Runs and tests register it with Robolectric.
 * Rows live in memory: each has an _id and a _data file path; openFile opens that file.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

	private static final String[] COLUMNS = { MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.DATA };

	private final Map<Long, String> rows = new LinkedHashMap<Long, String>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		String data = values == null ? null : values
				.getAsString(MediaStore.MediaColumns.DATA);
		if (data == null) {
			data = Environment.getExternalStorageDirectory() + "/DCIM/" + id
					+ ".jpg";
		}
		rows.put(id, data);
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * Ignores projection, selection and sort order, unlike Android's media store.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		Long id = rowId(uri);
		for (Map.Entry<Long, String> row : rows.entrySet()) {
			if (id == null || id.equals(row.getKey())) {
				cursor.addRow(new Object[] { row.getKey(), row.getValue() });
			}
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		String data;
		synchronized (this) {
			Long id = rowId(uri);
			data = id == null ? null : rows.get(id);
		}
		if (data == null) {
			throw new FileNotFoundException("no media row: " + uri);
		}
		File file = new File(data);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * Removes nothing and returns 0; Android's media store deletes the matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/** The row id at the end of a row uri, or null for a table uri. */
	private static Long rowId(Uri uri) {
		try {
			return Long.valueOf(uri.getLastPathSegment());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
