package com.android.externalstorage;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * Part of the SD card's stand-in: Robolectric's ContentResolver asks a provider with the
 * five-argument query, which DocumentsProvider refuses; this hands it to the Bundle form that
 * DocumentsProvider answers, as Android's own resolver does.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider extends ShadowContentProvider {

    @RealObject
    private DocumentsProvider realProvider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return realProvider.query(uri, projection, (Bundle) null, (CancellationSignal) null);
    }
}
