/*
 * Reports whether a path names an existing file or directory.
 */
package com.jalrolix.mobile.gateway.bank;

import java.io.File;

public class FileUtils {
    
    public static boolean FileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
}
