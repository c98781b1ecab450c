// Part of the stand-in server for the app's own hosts (stubs/server), which can't be had here; see StandInServer.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.map;

/**
 * The stand-in's photo upload on ocr.upload-service.example: upload/upload.php takes a multipart
 * "file" (with "uid" and "key"), keeps it in memory and answers its URL, under which it is served.
 */
final class Uploads {

    private static final String FILES = "http://ocr.upload-service.example/upload/files/";

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** The picture stored under the URL, or null. */
    synchronized byte[] get(String url) {
        return url.startsWith(FILES) ? files.get(url.substring(FILES.length())) : null;
    }

    synchronized void handle(Call call) throws IOException {
        if (call.path.equals("/upload/upload.php") && call.method.equals("POST")) {
            upload(call);
        } else if (call.path.startsWith("/upload/files/") && files.containsKey(call.path.substring("/upload/files/".length()))) {
            call.send(200, StandInServer.contentType(call.path), files.get(call.path.substring("/upload/files/".length())));
        } else {
            call.notFound();
        }
    }

    private void upload(Call call) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(call.header("Content-Type"));
        byte[] file = null;
        String fileName = "";
        Map<String, String> fields = new HashMap<String, String>();
        if (boundary.find()) {
            // parts sit between "\r\n--boundary" marks; the first mark has no leading CRLF
            byte[] body = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), call.body);
            byte[] mark = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, mark, 0);
            while (at >= 0) {
                int start = at + mark.length + 2;
                int next = indexOf(body, mark, start);
                int headEnd = next < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                String partName = name.find() ? name.group(1) : "";
                if (partName.equals("file")) {
                    file = data;
                    fileName = filename.find() ? filename.group(1) : "upload.jpg";
                } else {
                    fields.put(partName, new String(data, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }
        if (file == null || file.length == 0) {
            call.json(map("result", 0, "msg", "没有收到图片"));
            return;
        }
        String stored = UUID.randomUUID().toString().substring(0, 8) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, file);
        StandInServer.log("upload " + stored + " (" + file.length + " bytes, uid " + fields.get("uid") + ")");
        call.json(map("result", 1, "file", FILES + stored));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
