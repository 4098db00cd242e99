package com.melverio.api.promptclient.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    /** Closes c, if any, and ignores a failure to close. */
    public static void closeQuiet(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
