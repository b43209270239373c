package com.hg.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class FileCopier {
    /**
     * Copies a file, replacing the target and creating its folder.
     */
    public static void copy(String src, String dest) throws IOException {
        File to = new File(dest);
        if (to.getParentFile() != null)
            to.getParentFile().mkdirs();
        Files.copy(new File(src).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Opens the URL in the desktop browser; a failure is logged.
     */
    public static void browse(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Throwable ex) {
            HgLogger.error(ex);
        }
    }

    /**
     * @return last part of a path or URL path, after the last / or \
     */
    public static String getFileName(String path) {
        int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(pos + 1);
    }

    /**
     * @return lower-case extension of the file name without the dot, "" when there is none
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int pos = name.lastIndexOf('.');
        return pos >= 0 ? name.substring(pos + 1).toLowerCase() : "";
    }
}
