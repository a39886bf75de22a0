package app.update.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUris {

    /**
     * From N on, a file handed to another app (the package installer) must be a content URI: the
     * manifest's FileProvider "<package>.fileProvider" serves it. Before N the file URI is used.
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }
}
