package com.android.externalstorage;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;

import com.zaltetec.feynf.helper;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Stand-in for the device's storage folder /storage and its SD card, which this host lacks: the
 * card is the real folder /storage/1A2B-3C4D, served by ExternalStorageProvider, and the folder
 * picker's answer is the card's tree URI.
 */
public class SdCard {

    public static final String VOLUME = "1A2B-3C4D";
    public static final File ROOT = new File(ExternalStorageProvider.STORAGE, VOLUME);
    private static boolean madeStorage;

    /** Makes /storage, which every device has, unless it is there already. */
    public static void prepareStorage() {
        if (!ExternalStorageProvider.STORAGE.exists()) madeStorage = ExternalStorageProvider.STORAGE.mkdir();
    }

    /**
     * Puts the card in and serves it. Where the card shares internal storage's file system, the
     * app can't tell them apart, so it is reported as a device would.
     */
    public static void insert() {
        prepareStorage();
        ROOT.mkdir();
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        if (ROOT.getUsableSpace() == Environment.getExternalStorageDirectory().getUsableSpace()) {
            helper.extStorage = ROOT.getPath();
        }
    }

    /** What the system's folder picker hands back when the user grants the card's root. */
    public static Intent pickerAnswer() {
        return new Intent().setData(Uri.parse("content://" + ExternalStorageProvider.AUTHORITY + "/tree/" + VOLUME + "%3A"));
    }

    /** Takes the card out and leaves /storage as it was found. */
    public static void remove() {
        delete(ROOT);
        if (madeStorage) madeStorage = !ExternalStorageProvider.STORAGE.delete();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
