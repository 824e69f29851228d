package com.velleno.rasa.files;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test stand-in for the phone's media store (authority "media"): one table of files with the
 * columns the app reads and writes; content is kept in files under the app's cache folder. A delete
 * request (Android 11+) answers with a pending intent carrying the listed uris, as the system's does.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, media text, _display_name text,"
                + " relative_path text, mime_type text, bucket_display_name text, _data text)");
        return true;
    }

    private static String media(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private String where(Uri uri, String selection) {
        String w = "media='" + media(uri) + "'" + (isItem(uri) ? " and _id=" + uri.getLastPathSegment() : "");
        return selection == null ? w : w + " and (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("media", media(uri));
        return ContentUris.withAppendedId(uri, db.insert("files", null, v));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The extras of the last delete (or other) request, as the system would show them to the user. */
    static Bundle lastRequest;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        lastRequest = extras;
        android.content.Intent confirm = new android.content.Intent(method).putExtras(extras);
        Bundle result = new Bundle();
        result.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0, confirm,
                android.app.PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
