/*
 * Presents a file on disk as a StreamSource read through a RandomAccessFile. The constructor only
 * records the path, so setMode must run before read, which throws IOException while no reader is
 * open. isValid and length ask the File itself and need no open reader, and close releases the
 * reader quietly.
 */
package app.file;

import com.talnero.common.utils.AppInfo;
import com.talnero.common.file.StreamSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSource extends StreamSource {
    private RandomAccessFile reader;
    private File file;

    @Override
    public void setMode(AccessMode mode) throws FileNotFoundException {
        // Every mode other than Read opens with "rw", which creates the file when it is missing.
        String rwMode = mode == AccessMode.Read ? "r" : "rw";
        reader = new RandomAccessFile(file, rwMode);
    }

    @Override
    public boolean isValid() {
        return file.exists();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public void close() {
        AppInfo.closeQuietly(reader);
    }

    public FileSource(String path) {
        file = new File(path);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (reader == null) {
            throw new IOException("Target file do not opened!");
        }
        return reader.read(buffer, offset, length);
    }
}
