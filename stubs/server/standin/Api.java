// Part of the stand-in server for the app's own hosts (stubs/server), which can't be had here; see StandInServer.
package standin;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.StandInServer.map;

/**
 * The stand-in's JSON API on www.homework-app.example: SMS login, accounts, regions and schools,
 * composition search, update check, splash, tokens and the daily report. Users and codes live in
 * memory for the life of the server; reports are kept in the log.
 */
final class Api {

    private static final String HOST = "http://www.homework-app.example/";

    private final SecureRandom random = new SecureRandom();

    /** Pending SMS codes by phone number. */
    private final Map<String, String> codes = new HashMap<String, String>();

    /** Users by phone number, with the fields account/update stored. */
    private final Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();

    /** Upload uid by device serial, kept across token refreshes. */
    private final Map<String, String> uids = new HashMap<String, String>();

    synchronized void handle(Call call) throws IOException {
        String p = call.path;
        if (p.equals("/account/sms/send")) {
            sendSms(call, call.form());
        } else if (p.equals("/account/sms/check")) {
            checkSms(call, call.form());
        } else if (p.equals("/account/update")) {
            updateAccount(call);
        } else if (p.equals("/loc/pro")) {
            call.json(places(regions(), "code", "name"));
        } else if (p.startsWith("/loc/city/")) {
            Map<String, Object> province = find(regions(), p.substring("/loc/city/".length()));
            call.json(province == null ? empty() : places(list(province, "cities"), "code", "name"));
        } else if (p.startsWith("/loc/area/")) {
            Map<String, Object> city = null;
            for (Map<String, Object> province : regions()) {
                city = city != null ? city : find(list(province, "cities"), p.substring("/loc/area/".length()));
            }
            call.json(city == null ? empty() : places(list(city, "areas"), "code", "name"));
        } else if (p.startsWith("/loc/school/")) {
            schools(call, p.substring("/loc/school/".length()));
        } else if (p.equals("/api/search/filter")) {
            searchCompositions(call);
        } else if (p.equals("/client/forceupdate")) {
            call.json(map("versions", StandInServer.readJson("versions.json").get("versions")));
        } else if (p.startsWith("/app/splash/")) {
            splash(call, p.substring("/app/splash/".length()));
        } else if (p.equals("/security/ocrtoken")) {
            call.json(token(call.param("sn"), true));
        } else if (p.equals("/security/jytoken")) {
            Object sn = Json.parseObject(call.bodyText()).get("sn");
            call.json(token(sn == null ? "" : sn.toString(), false));
        } else if (p.equals("/app/report")) {
            report(call);
        } else if (p.startsWith("/img/")) {
            // the image host that cached detail pages point at, also the splash image's host
            Pages.file(call, "img", p.substring("/img/".length()));
        } else {
            // includes security/7niutoken: no cloud storage here, so the app uploads to upload/upload.php
            call.notFound();
        }
    }

    private void sendSms(Call call, Map<String, String> form) throws IOException {
        String number = form.containsKey("number") ? form.get("number") : "";
        if (!number.matches("1[3-9]\\d{9}")) {
            call.json(map("code", -1, "msg", "手机号码格式不正确"));
        } else if ("true".equals(form.get("change")) && users.containsKey(number)) {
            call.json(map("code", -1, "msg", "该号码已绑定其他账号"));
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(number, code);
            // The code is only written to this server's log and no text message goes to the phone,
            // unlike a real SMS login service, which delivers it there.
            StandInServer.log("SMS to " + number + ": " + code);
            call.json(map("code", 1, "msg", "验证码已发送"));
        }
    }

    private void checkSms(Call call, Map<String, String> form) throws IOException {
        String number = form.containsKey("number") ? form.get("number") : "";
        String code = codes.get(number);
        if (code == null || !code.equals(form.get("code"))) {
            call.json(map("code", -1, "msg", "验证码错误"));
            return;
        }
        codes.remove(number);
        String old = form.containsKey("old") ? form.get("old") : "";
        Map<String, Object> user = !old.isEmpty() && users.containsKey(old) ? users.remove(old) : users.get(number);
        if (user == null) {
            user = map("uid", UUID.randomUUID().toString().replace("-", ""));
        }
        user.put("phoneNumber", number);
        users.put(number, user);
        call.json(map("code", 1, "msg", "登录成功", "user", user));
    }

    private void updateAccount(Call call) throws IOException {
        Map<String, Object> fields = Json.parseObject(call.bodyText());
        Object number = fields.get("phoneNumber");
        Map<String, Object> user = users.get(String.valueOf(number));
        if (user == null) {
            call.json(map("code", -1, "msg", "请先登录"));
            return;
        }
        user.putAll(fields);
        StandInServer.log("account " + number + ": " + Json.write(user));
        call.json(map("code", 1, "msg", "保存成功"));
    }

    private void schools(Call call, String areaCode) throws IOException {
        Map<String, Object> area = null;
        for (Map<String, Object> province : regions()) {
            for (Map<String, Object> city : list(province, "cities")) {
                area = area != null ? area : find(list(city, "areas"), areaCode);
            }
        }
        Object stage = area == null ? null : ((Map<?, ?>) area.get("schools")).get(call.param("category"));
        if (stage == null || ((List<?>) stage).isEmpty()) {
            call.json(empty());
        } else {
            call.json(map("code", 1, "msg", "ok", "data", stage));
        }
    }

    private void searchCompositions(Call call) throws IOException {
        String q = call.param("q").trim();
        String subject = call.param("gr");
        String grade = call.param("gd");
        long low = call.query.containsKey("wcl") ? Long.parseLong(call.param("wcl")) : Long.MIN_VALUE;
        long high = call.query.containsKey("wch") ? Long.parseLong(call.param("wch")) : Long.MAX_VALUE;
        int page = call.query.containsKey("pi") ? Integer.parseInt(call.param("pi")) : 1;
        int size = call.query.containsKey("ps") ? Integer.parseInt(call.param("ps")) : 10;
        List<Object> found = new ArrayList<Object>();
        for (Map<String, Object> c : list(StandInServer.readJson("compositions.json"), "items")) {
            long words = ((Number) c.get("words")).longValue();
            if (holds(c, q)
                    && (subject.isEmpty() || subject.equals(c.get("subject")))
                    && (grade.isEmpty() || grade.equals(c.get("grade")))
                    && words >= low && words <= high) {
                found.add(map("title", c.get("title"), "url", Pages.articleUrl(c.get("id")),
                        "content", c.get("content"), "grade", c.get("grade"), "subject", c.get("subject"),
                        "words", words));
            }
        }
        int from = Math.min(found.size(), Math.max(0, (page - 1) * size));
        int to = Math.min(found.size(), from + Math.max(0, size));
        call.json(map("Error", map("msg", 0), "Count", found.size(), "Data", found.subList(from, to)));
    }

    /** Whether the composition holds the keyword in its title or text; every composition holds an empty one. */
    static boolean holds(Map<String, Object> composition, String keyword) {
        return keyword.isEmpty() || composition.get("title").toString().contains(keyword)
                || composition.get("content").toString().contains(keyword);
    }

    /** The current splash when it is newer than the version the app sends as its id; else result 0. */
    private void splash(Call call, String id) throws IOException {
        Map<?, ?> splash = (Map<?, ?>) StandInServer.readJson("versions.json").get("splash");
        int version = ((Number) splash.get("version")).intValue();
        int known;
        try {
            known = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            known = 0;
        }
        if (version <= known) {
            call.json(map("result", 0));
        } else {
            call.json(map("result", 1, "splash", HOST + "img/" + splash.get("image"), "version", version));
        }
    }

    /** A new random token for a device; the OCR token also carries the device's upload uid and a session. */
    private Map<String, Object> token(String sn, boolean ocr) {
        if (sn.isEmpty()) {
            return map("code", -1, "msg", "缺少设备号");
        }
        Map<String, Object> reply = map("code", 1, "result", UUID.randomUUID().toString().replace("-", ""),
                "time", System.currentTimeMillis());
        if (ocr) {
            if (!uids.containsKey(sn)) {
                uids.put(sn, UUID.randomUUID().toString().replace("-", ""));
            }
            reply.put("uid", uids.get(sn));
            reply.put("session", UUID.randomUUID().toString().replace("-", ""));
        }
        StandInServer.log((ocr ? "ocrtoken " : "jytoken ") + sn + ": " + reply.get("result"));
        return reply;
    }

    private void report(Call call) throws IOException {
        Map<String, Object> report;
        try {
            report = Json.parseObject(call.bodyText());
        } catch (IllegalArgumentException e) {
            call.json(map("code", -1, "msg", "报告格式错误"));
            return;
        }
        StandInServer.log("report: " + Json.write(report));
        call.json(map("code", 1, "msg", "success"));
    }

    private List<Map<String, Object>> regions() throws IOException {
        return list(StandInServer.readJson("regions.json"), "provinces");
    }

    private static Map<String, Object> empty() {
        return map("code", 0, "msg", "empty");
    }

    private static Map<String, Object> places(List<Map<String, Object>> items, String code, String name) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> item : items) {
            data.add(map("id", Integer.valueOf(item.get(code).toString()), "code", item.get(code), "name", item.get(name)));
        }
        return map("code", 1, "msg", "ok", "data", data);
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String code) {
        for (Map<String, Object> item : items) {
            if (item.get("code").equals(code)) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> parent, String key) {
        return (List<Map<String, Object>>) parent.get(key);
    }
}
