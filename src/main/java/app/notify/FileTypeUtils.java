package app.notify;

import java.util.Arrays;
import java.util.List;

/**
 * File kinds by extension (given without the dot, any case).
 */
public class FileTypeUtils {
    public static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public static boolean isImage(String extension) {
        return IMAGES.contains(extension.toLowerCase());
    }
}
