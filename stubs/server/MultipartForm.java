// Stand-in backend: reads the multipart/form-data bodies of the upload endpoints.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text fields and files of one multipart body; the boundary is taken from the body's first
 * line. A body of another kind gives an empty form.
 */
final class MultipartForm {

    final Map<String, String> fields = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();

    /** One uploaded file. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    static MultipartForm parse(byte[] body) {
        MultipartForm form = new MultipartForm();
        // ISO-8859-1 maps each byte to one char, so file bytes survive the string handling.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = raw.indexOf("\r\n");
        if (!raw.startsWith("--") || lineEnd < 0) {
            return form;
        }
        String delimiter = "\r\n" + raw.substring(0, lineEnd);
        int pos = lineEnd + 2;
        int end;
        while ((end = raw.indexOf(delimiter, pos)) >= 0) {
            String part = raw.substring(pos, end);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                byte[] data = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName == null) {
                    form.fields.put(name, new String(data, StandardCharsets.UTF_8));
                } else {
                    form.files.add(new Part(name, fileName, data));
                }
            }
            pos = end + delimiter.length();
            if (raw.startsWith("--", pos)) {
                break;
            }
            pos += 2;
        }
        return form;
    }

    /** The first file sent under this field name, or null. */
    Part file(String name) {
        for (Part part : files) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    /** An uploaded image as a data: URL, which the image loader reads like any other URL. */
    static String dataUrl(Part image) {
        String lower = image.fileName.toLowerCase();
        String type = lower.endsWith(".png") ? "png" : lower.endsWith(".gif") ? "gif" : lower.endsWith(".webp") ? "webp" : "jpeg";
        return "data:image/" + type + ";base64," + Base64.getEncoder().encodeToString(image.data);
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)\\b" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
