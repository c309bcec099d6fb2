package com.dalvifen.jkcz.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The forms that cache values and image files take on disk, and the screen width.
 */
public class Utilities {
    /** Each image byte is stored XOR this key. */
    private static final int IMAGE_KEY = 0x5A;

    /**
     * A cache value is stored as the Base64 of its UTF-8 bytes.
     */
    public static String encryptionCache(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decryptionCache(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Writes the stream into the file, each byte XOR IMAGE_KEY, and closes the stream.
     */
    public static void encryptionImage(File file, InputStream in) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                for (int i = 0; i < n; i++) {
                    buffer[i] ^= IMAGE_KEY;
                }
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * The bytes written by encryptionImage, or null when the file can't be read.
     */
    public static byte[] decryptionImage(File file) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            for (int i = 0; i < data.length; i++) {
                data[i] ^= IMAGE_KEY;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
