// Part of the stand-in server for the app's own hosts (stubs/server), which can't be had here; see StandInServer.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's HTML: photo (union) and typed (list) search result pages from the question bank,
 * question detail pages, the composition topic and article pages, the help pages, the stylesheet
 * and the question images.
 */
final class Pages {

    private static final String STYLE =
            "<link href=\"http://web-static.example/css/searchofficial.css\" rel=\"stylesheet\" type=\"text/css\">";

    private final Uploads uploads;

    Pages(Uploads uploads) {
        this.uploads = uploads;
    }

    static String articleUrl(Object id) {
        return "http://www.zuoyetong.com.cn/client/article?id=" + id;
    }

    static String detailUrl(Object id) {
        return "http://www.question-bank.example/detail?id=" + id;
    }

    void handle(Call call) throws IOException {
        String key = call.host + call.path;
        if (key.equals("www.app-server.example/union")) {
            union(call);
        } else if (key.equals("www.app-server.example/list")) {
            list(call);
        } else if (key.equals("www.app-server.example/go")) {
            call.redirect(call.param("url"));
        } else if (key.equals("www.question-bank.example/detail")) {
            detail(call, call.param("id"));
        } else if (key.equals("www.zuoyetong.com.cn/client/topic")) {
            topic(call);
        } else if (key.equals("www.zuoyetong.com.cn/client/article")) {
            article(call, call.param("id"));
        } else if (key.startsWith("www.app-server.example/html/")) {
            file(call, "html", call.path.substring("/html/".length()));
        } else if (key.startsWith("www.question-bank.example/redirect/quiz/")) {
            file(call, "img", call.path.substring("/redirect/quiz/".length()));
        } else if (call.path.startsWith("/css/") && call.path.endsWith(".css")) {
            file(call, "", "searchofficial.css");
        } else {
            call.notFound();
        }
    }

    /**
     * Photo search: Debian's tesseract reads the uploaded picture, and its text is matched as a typed
     * keyword is. The page's client_data keyword is the text read.
     */
    private void union(Call call) throws IOException {
        byte[] picture = uploads.get(call.param("picUrl"));
        if (picture == null) {
            call.html(resultPage("", new ArrayList<Map<String, Object>>(), "图片不存在，请重新拍照"));
            return;
        }
        String text = recognise(picture);
        StandInServer.log("recognised " + call.param("picUrl") + ": " + text);
        call.html(resultPage(text, matching(call, text), "没有找到相关题目"));
    }

    /** The picture's text as tesseract reads it (Chinese and English), on one line; "" when it reads none. */
    private static String recognise(byte[] picture) throws IOException {
        File file = File.createTempFile("upload", ".img");
        try {
            Files.write(file.toPath(), picture);
            Process tesseract = new ProcessBuilder("tesseract", file.getPath(), "-", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(Call.readAll(tesseract.getInputStream()), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract failed with exit code " + tesseract.exitValue());
            }
            // tesseract sets Chinese characters apart with spaces
            return text.trim().replaceAll("\\s+", " ").replaceAll(" (?=[^\\x00-\\x7f])|(?<=[^\\x00-\\x7f]) ", "");
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    /** Typed search: the questions of the subject sent that match the keyword, or on the composition tab (99) the compositions. */
    private void list(Call call) throws IOException {
        String keyword = call.param("keyword").trim();
        call.html(resultPage(keyword, call.param("sid").equals("99") ? compositions(keyword) : matching(call, keyword),
                "没有找到相关题目"));
    }

    /** The compositions that the composition search finds for the keyword, those with it in their title first. */
    private static List<Map<String, Object>> compositions(String keyword) throws IOException {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        int titled = 0;
        for (Map<String, Object> c : items(StandInServer.readJson("compositions.json"))) {
            if (Api.holds(c, keyword)) {
                found.add(c.get("title").toString().contains(keyword) ? titled++ : found.size(), StandInServer.map(
                        "sid", 99, "type", 0, "text", c.get("title"), "url", articleUrl(c.get("id")), "content", c.get("content")));
            }
        }
        return found;
    }

    /** The questions of the subject sent holding at least half of the keyword's characters, best first. */
    private static List<Map<String, Object>> matching(Call call, String keyword) throws IOException {
        Set<Integer> wanted = new HashSet<Integer>();
        for (int c : keyword.toLowerCase().replaceAll("\\s", "").codePoints().toArray()) {
            wanted.add(c);
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        List<Integer> scores = new ArrayList<Integer>();
        for (Map<String, Object> q : questions()) {
            String text = q.get("text").toString().toLowerCase();
            int score = 0;
            for (int c : wanted) {
                score += text.indexOf(c) >= 0 ? 1 : 0;
            }
            if (subjectMatches(call, q) && score > 0 && score * 2 >= wanted.size()) {
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score) {
                    at++;
                }
                scores.add(at, score);
                found.add(at, q);
            }
        }
        return found;
    }

    /**
     * A result page: the hidden client_data div ("KEY&&&TYPE", the app's history keyword and type) and one
     * link per question (or composition) carrying sid, n (its order) and url (its detail or article page).
     */
    private static String resultPage(String key, List<Map<String, Object>> found, String none)
            throws UnsupportedEncodingException {
        Object type = found.isEmpty() ? 0 : found.get(0).get("type");
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>搜索结果</title>")
                .append(STYLE).append("</head>\n<body>\n<div id=\"client_data\" style=\"display:none\">")
                .append(key.replace("<", "&lt;").replace(">", "&gt;")).append("&&&").append(type).append("</div>\n");
        int n = 0;
        for (Map<String, Object> q : found) {
            n++;
            String url = q.containsKey("url") ? q.get("url").toString() : detailUrl(q.get("id"));
            page.append("<div class=\"result\"><a href=\"http://www.app-server.example/go?sid=").append(q.get("sid"))
                    .append("&amp;n=").append(n).append("&amp;url=").append(URLEncoder.encode(url, "UTF-8"))
                    .append("\">").append(esc(q.get("text"))).append("</a><p class=\"answer\">")
                    .append(q.containsKey("answer") ? "答案：" + esc(q.get("answer")) : esc(q.get("content"))).append("</p></div>\n");
        }
        if (found.isEmpty()) {
            page.append("<p class=\"empty\">").append(none).append("</p>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private void detail(Call call, String id) throws IOException {
        for (Map<String, Object> q : questions()) {
            if (q.get("id").equals(id)) {
                StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>题目详情</title>")
                        .append(STYLE).append("</head>\n<body>\n<div class=\"question\" id=\"question\">").append(esc(q.get("text")));
                if (q.containsKey("image")) {
                    page.append("<br><img alt=\"示例站\" src=\"/redirect/quiz/").append(q.get("image")).append("\">");
                }
                page.append("</div>\n");
                if (q.containsKey("options")) {
                    page.append("<ul class=\"options\">");
                    for (Object option : (List<?>) q.get("options")) {
                        page.append("<li>").append(esc(option)).append("</li>");
                    }
                    page.append("</ul>\n");
                }
                call.html(page.append("<div class=\"answer\"><h4>答案</h4>").append(esc(q.get("answer")))
                        .append("</div>\n<div class=\"analysis\"><h4>解析</h4>").append(esc(q.get("analysis")))
                        .append("</div>\n</body></html>\n").toString());
                return;
            }
        }
        call.notFound();
    }

    /** The composition topics: each style with links to its compositions. */
    private void topic(Call call) throws IOException {
        Map<String, Object> data = StandInServer.readJson("compositions.json");
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>作文专题</title>")
                .append(STYLE).append("</head>\n<body>\n");
        for (Map.Entry<?, ?> style : ((Map<?, ?>) data.get("subjects")).entrySet()) {
            page.append("<h3>").append(esc(style.getValue())).append("</h3><ul>");
            for (Map<String, Object> c : items(data)) {
                if (style.getKey().equals(c.get("subject"))) {
                    page.append("<li><a href=\"").append(articleUrl(c.get("id"))).append("\">")
                            .append(esc(c.get("title"))).append("</a></li>");
                }
            }
            page.append("</ul>\n");
        }
        call.html(page.append("</body></html>\n").toString());
    }

    private void article(Call call, String id) throws IOException {
        Map<String, Object> data = StandInServer.readJson("compositions.json");
        for (Map<String, Object> c : items(data)) {
            if (c.get("id").equals(id)) {
                call.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(c.get("title")) + "</title>"
                        + STYLE + "</head>\n<body>\n<h2>" + esc(c.get("title")) + "</h2>\n<p class=\"info\">"
                        + esc(((Map<?, ?>) data.get("grades")).get(c.get("grade"))) + " · "
                        + esc(((Map<?, ?>) data.get("subjects")).get(c.get("subject"))) + " · " + c.get("words")
                        + "字</p>\n<div class=\"content\">" + esc(c.get("content")) + "</div>\n</body></html>\n");
                return;
            }
        }
        call.notFound();
    }

    static void file(Call call, String folder, String name) throws IOException {
        byte[] data = StandInServer.dataFile(folder, name);
        if (data == null) {
            call.notFound();
        } else {
            call.send(200, StandInServer.contentType(name), data);
        }
    }

    private static boolean subjectMatches(Call call, Map<String, Object> q) {
        String sid = call.param("sid");
        return sid.isEmpty() || sid.equals("0") || sid.equals(q.get("sid").toString());
    }

    private static List<Map<String, Object>> questions() throws IOException {
        return items(StandInServer.readJson("questions.json"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> data) {
        return (List<Map<String, Object>>) data.get("items");
    }

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
