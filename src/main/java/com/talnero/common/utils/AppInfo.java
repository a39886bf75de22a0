/*
 * Stateless static helpers. Version code, app id and screen size come from DeviceUtils, while
 * version name and label come from the PackageManager. checkPassword applies the length and
 * letter-and-digit rule, and isValidPassword keeps only its verdict. getFileMd5 streams a file
 * through MessageDigest, and saveScreenshot renders a view into a bitmap. Failures in
 * getVersionName, getFileMd5 and saveScreenshot are caught and become "" or a warning.
 */
package com.talnero.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;

import assistant.manager.DeviceUtils;

import com.talnero.common.assertions.Logger;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Facts about the host app and the screen, the password rule, and small file helpers.
 */
public final class AppInfo {
    private static final String TAG = "AppInfo";
    /**
     * Both bounds are inclusive and are compared with String.length(), which counts UTF-16 units,
     * so a character outside the BMP counts as two.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    public static int getVersionCode(Context context) {
        return DeviceUtils.getVersionCode(context, context.getPackageName());
    }

    /**
     * "" when the package cannot be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, and valueOf turns it into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppId(Context context) {
        return DeviceUtils.getAppId(context);
    }

    public static String getLanguage(Context context) {
        // This is the ISO language code of the default locale, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtils.getScreenHeight(context);
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or "" when it cannot be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // The file is read in 8 KB chunks, so a large file is never loaded whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Only the first count bytes are hashed, because the last read may not fill the
                // buffer.
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff reads the byte as unsigned, so -1 prints "ff" and not a sign-extended
                // value; %02x pads 0x0a to "0a". The 16 digest bytes give 32 characters.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.warn(TAG, "getFileMd5 failed: " + e);
            return "";
        } finally {
            // in is still null if getInstance or the file open threw, and closeQuietly returns
            // early on null.
            closeQuietly(in);
        }
    }

    /**
     * The password rule: 6 to 16 characters with at least one letter and one digit. The pair holds
     * whether it passes and, when not, the message to show.
     */
    public static Pair<Boolean, String> checkPassword(String password) {
        // null and "" share one message and are checked before the length.
        if (password == null || password.length() == 0) {
            return new Pair<>(false, "Password cannot be empty");
        }
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            return new Pair<>(false, "Password must be 6 to 16 characters");
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Only ASCII digits and letters count. Other characters such as '_' are allowed but
            // count as neither, so "abc_123" passes.
            if (c >= '0' && c <= '9') {
                hasDigit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                hasLetter = true;
            }
        }
        // For example, "abcdef" passes the length check but has no digit, so it gets this message.
        if (!hasLetter || !hasDigit) {
            return new Pair<>(false, "Password must contain both letters and digits");
        }
        return new Pair<>(true, "");
    }

    public static boolean isValidPassword(String password) {
        // first is a Boolean that is unboxed here; it is never null, because every pair is built
        // with a literal.
        return checkPassword(password).first;
    }

    /**
     * Draws the view into a bitmap and saves it to the device's pictures.
     */
    public static void saveScreenshot(Activity activity, View view) {
        try {
            // A view that is not laid out has zero width or height, so createBitmap throws
            // IllegalArgumentException and the catch below logs it.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            String title = "screenshot_" + System.currentTimeMillis();
            // The same string serves as the image's title and its description.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
        } catch (Exception e) {
            Logger.warn(TAG, "saveScreenshot failed: " + e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a runtime exception from close still propagates.
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
