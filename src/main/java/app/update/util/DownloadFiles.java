package app.update.util;

import android.os.Environment;

import app.update.flow.UpdateConfig;

import java.io.File;

public class DownloadFiles {

    /**
     * A file in the app's external "Download" directory, which the manifest's FileProvider paths
     * cover.
     */
    public static File getFile(String name) {
        File dir = UpdateConfig.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, name);
    }
}
