/*
 * Base type for readable or writable byte sources. The open method picks a document-URI backed
 * source or a plain file path source. Users set an access mode before reading, as readHead does,
 * and close the source when done.
 */
package com.talnero.common.file;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import app.file.source.DocumentSource;
import app.file.FileSource;
import com.talnero.common.cache.GlobalStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class StreamSource {

	private static boolean isDocumentUri(Context context, Uri uri) {
        try {
			return DocumentFile.isDocumentUri(context, uri);
		} catch (NoClassDefFoundError e) {
			return false;
		}
    }
	
    public static StreamSource open(String path) {

        Context context = GlobalStore.getContext();
        Uri uri = Uri.parse(path);
        // The path is parsed as a URI only to test it, and non-document paths are passed on
        // unchanged.
        if (isDocumentUri(context, uri)) {
            return new DocumentSource(uri, false);
        } else {
            return new FileSource(path);
        }
    }

    public abstract boolean isValid();

    public abstract long length();

    public abstract int read(byte[] buff, int pos, int size) throws IOException;

    public abstract void setMode(AccessMode mode) throws FileNotFoundException;

    public abstract void close();

    public enum AccessMode {
        Read,
        Write,
        RW
    }

}
