package com.mivevik.vda.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File names of downloaded videos: their extension, and names made safe for the file system.
 */
public class FileNameUtils {
    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("mp4", "3gp", "3gpp", "webm",
            "mkv", "asf", "avi", "mov", "flv", "rm", "rmvb", "m4v", "m4a", "mp3", "ogg", "wav");

    public static String defaultIfEmpty(String text, String defaultText) {
        return text == null || text.isEmpty() ? defaultText : text;
    }

    /**
     * The media extension after the last dot, as written, or "" when the name has none: "a.MP4"
     * gives "MP4", "Mr. Smith" gives "".
     */
    public static String getExtension(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        String extension = name.substring(name.lastIndexOf('.') + 1);
        return MEDIA_EXTENSIONS.contains(extension.toLowerCase(Locale.US)) ? extension : "";
    }

    /**
     * Lower case, with the 3gpp spelling given as 3gp.
     */
    public static String normalizeExtension(String extension) {
        String lower = extension.toLowerCase(Locale.US);
        return lower.equals("3gpp") ? "3gp" : lower;
    }

    /**
     * Replaces the characters that file systems refuse (\ / : * ? " < > | and control
     * characters) with '_'.
     */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /**
     * A URL as a page script or a player's JSON hands it over: trimmed, unquoted and unescaped
     * ("\/" and "&amp;"); null gives "".
     */
    public static String cleanUrl(String url) {
        if (url == null) {
            return "";
        }
        String clean = url.trim();
        if (clean.length() > 1 && clean.startsWith("\"") && clean.endsWith("\"")) {
            clean = clean.substring(1, clean.length() - 1);
        }
        return clean.replace("\\/", "/").replace("&amp;", "&");
    }
}
