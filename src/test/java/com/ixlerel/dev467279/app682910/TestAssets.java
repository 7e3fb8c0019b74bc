package com.ixlerel.dev467279.app682910;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Gives a test an asset without one in the app: a small package holding it is added to the context's assets. */
final class TestAssets {

    private TestAssets() {
    }

    /** Adds an uncompressed asset (so that it can be opened with openFd) at path, e.g. "music/a.wav". */
    static void add(final Context context, final String path, final byte[] data) throws IOException {
        final File zip = File.createTempFile("assets", ".apk");
        zip.deleteOnExit();
        final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            final ZipEntry entry = new ZipEntry("assets/" + path);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            final CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(data);
            out.closeEntry();
        } finally {
            out.close();
        }
        context.getAssets().addAssetPath(zip.getPath());
    }
}
