/*
 * Checks existence and size through a DocumentFile, and reads through a FileInputStream over a
 * ParcelFileDescriptor that setMode opens. close releases both and nulls them, so read after close
 * throws until setMode is called again.
 */
package app.file.source;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;

import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.file.StreamSource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stream over a document Uri, opened through the ContentResolver of GlobalStore's context. A tree
 * Uri names a document tree, any other Uri a single document. setMode must be called before read,
 * or read throws IOException.
 */
public class DocumentSource extends StreamSource {
    private final Uri uri;
    private final DocumentFile document;
    private ParcelFileDescriptor descriptor;
    private FileInputStream reader;

    public DocumentSource(Uri uri, boolean isTree) {
        this.uri = uri;
        Context context = GlobalStore.getContext();
        // A null document makes isValid false and length 0.
        this.document = isTree ? DocumentFile.fromTreeUri(context, uri) : DocumentFile.fromSingleUri(context, uri);
    }

    @Override
    public boolean isValid() {
        return document != null && document.exists();
    }

    @Override
    public long length() {
        return document == null ? 0 : document.length();
    }

    @Override
    public void setMode(AccessMode mode) throws FileNotFoundException {
        // Read maps to "r", Write to "w", and any other mode to "rw".
        String rwMode = mode == AccessMode.Read ? "r" : (mode == AccessMode.Write ? "w" : "rw");
        descriptor = GlobalStore.getContext().getContentResolver().openFileDescriptor(uri, rwMode);
        if (descriptor == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        // The stream wraps the descriptor's file descriptor; close shuts the stream first, then
        // the descriptor.
        reader = new FileInputStream(descriptor.getFileDescriptor());
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (reader == null) {
            throw new IOException("Target file do not opened!");
        }
        return reader.read(buffer, offset, length);
    }

    @Override
    public void close() {
        try {
            if (reader != null) {
                reader.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            // A close failure is logged, not thrown, and the fields below are nulled either way.
            Logger.warn("DocumentSource", "close failed: " + e);
        }
        reader = null;
        descriptor = null;
    }
}
