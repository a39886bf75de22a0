/*
 * Helpers for file name extensions and for reading the start of a stream source as text.
 */
package com.talnero.common.file;

import java.io.IOException;

public final class FileUtils {

    public static String getExtension(String filename) {
        String ext = "";

        // For "a.txt" this returns "txt". For "a.", "noext" or null it returns "".
        if (filename != null && filename.length() > 0) {
            int i = filename.lastIndexOf('.');
            if (i > -1 && i < filename.length() - 1) {
                ext = filename.substring(i + 1);
            }
        }
        return ext;
    }

    public static String readHead(StreamSource source, int headLen) throws IOException {
        try {
            source.setMode(StreamSource.AccessMode.Read);
            // The buffer holds at most the source length, so a short file gives a shorter string,
            // decoded with the platform default charset.
            int realLen = Math.min((int) source.length(), headLen);
            byte[] head = new byte[realLen];
            source.read(head, 0, realLen);
            return new String(head);
        } finally {
            source.close();
        }
    }
}
