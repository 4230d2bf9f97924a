/*
 * API stand-in: in-memory state of the replacement backend (see ApiServer), seeded from
 * stubs/apistub/seed.json. Also holds the helpers tests use to act as the coach side.
 */
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiState {

    /** Pay method of a bill paid from the trainee's balance (2 WeChat, 3 Alipay, 4 balance). */
    static final int PAY_BALANCE = 4;

    int port = ApiServer.DEFAULT_PORT;
    /** Base URL of the request being served; absolute URLs in replies start with it. */
    String base = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT;

    final JSONObject seed;
    final Map<Integer, JSONObject> provinces, cities, districts, fields, coaches, subjects, classes,
            activities, videos, ads, testItems, trainees, registrations;
    /** Reservations (kind "res") and trainee training plans (kind "plan") share one id space. */
    final Map<Integer, JSONObject> orders, activityOrders;
    final Map<Integer, JSONObject> contacts = new LinkedHashMap<Integer, JSONObject>();
    final Map<Integer, JSONObject> bills = new LinkedHashMap<Integer, JSONObject>();
    final List<JSONObject> coachComments, activityComments, testProgress, prices;
    final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    final List<JSONObject> scores = new ArrayList<JSONObject>();
    final Map<String, List<JSONObject>> questions = new HashMap<String, List<JSONObject>>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, Integer> smsCount = new HashMap<String, Integer>();
    /** Promotion codes each trainee has already used (trainee id -> codes). */
    final Map<Integer, Set<String>> usedCodes = new HashMap<Integer, Set<String>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Set<String> namedFiles = new HashSet<String>();
    private final Random random = new Random();
    private int nextId = 1000;

    public ApiState(String seedPath) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        resolve(seed);
        provinces = byId("provinces");
        cities = byId("cities");
        districts = byId("districts");
        fields = byId("trainingFields");
        coaches = byId("coaches");
        subjects = byId("subjects");
        classes = byId("classes");
        activities = byId("activities");
        videos = byId("videos");
        ads = byId("advertisements");
        testItems = byId("testItems");
        trainees = byId("trainees");
        registrations = byId("registrations");
        orders = byId("reservations");
        activityOrders = byId("activityOrders");
        coachComments = list("coachComments");
        activityComments = list("activityComments");
        testProgress = list("testProgress");
        prices = list("prices");
        JSONObject q = seed.getJSONObject("questions");
        for (String subject : q.keySet()) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            JSONArray rows = q.getJSONArray(subject);
            for (int i = 0; i < rows.size(); i++) {
                items.add(question(Integer.parseInt(subject), Integer.parseInt(subject) * 1000 + i + 1, rows.getJSONArray(i)));
            }
            questions.put(subject, items);
        }
        for (JSONObject r : registrations.values()) {
            JSONObject t = traineeByTel(r.getString("tel"));
            if (t != null) {
                r.put("traineeId", t.getIntValue("id"));
            }
        }
    }

    // ------------------------------------------------------------------ helpers for tests

    /** The last SMS code made for this phone by validPhone, or null. */
    public synchronized String codeFor(String tel) {
        return smsCodes.get(tel);
    }

    /** The feedback sent with insertFeedBack (traineeId, content, createdTime), oldest first. */
    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<JSONObject>(feedbacks);
    }

    /** Finds or creates the trainee with this phone, sets the balance and returns a fresh token. */
    public synchronized String seedTrainee(String tel, double balance) {
        JSONObject t = traineeByTel(tel);
        if (t == null) {
            t = newTrainee(tel, "1", 0);
        }
        t.put("balance", balance);
        return newToken(t);
    }

    /** The trainee a token belongs to (a live object of the state), or null. */
    public synchronized JSONObject trainee(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : trainees.get(id);
    }

    /** The coach app takes a paid training plan (status -1 -> 0) at one of the plan's fields. */
    public synchronized void takePlan(int planId, int coachId, int trainingFieldId) {
        JSONObject p = orders.get(planId);
        if (p == null || !"plan".equals(p.getString("kind")) || p.getIntValue("status") != -1) {
            throw new IllegalStateException("plan " + planId + " is not waiting for a coach");
        }
        if (!coaches.containsKey(coachId) || !p.getJSONArray("fieldIds").contains(trainingFieldId)) {
            throw new IllegalArgumentException("unknown coach or field not in the plan");
        }
        p.put("coachId", coachId);
        p.put("trainingFieldId", trainingFieldId);
        p.put("status", 0);
        p.put("takenTime", now());
    }

    /** The coach marks a reservation or a taken plan as trained: it then waits for the trainee's review (status 3). */
    public synchronized void finishTraining(int orderId) {
        JSONObject o = orders.get(orderId);
        int st = o == null ? -99 : o.getIntValue("status");
        if (o == null || !(st == 0 || st == 1)) {
            throw new IllegalStateException("order " + orderId + " is not paid and waiting for training");
        }
        o.put("status", 3);
    }

    /** The coach app changes a paid reservation: it then waits for the trainee's confirmation (status 0 -> 7). */
    public synchronized void askConfirmation(int orderId) {
        JSONObject o = orders.get(orderId);
        if (o == null || !"res".equals(o.getString("kind")) || o.getIntValue("status") != 0) {
            throw new IllegalStateException("reservation " + orderId + " is not paid and waiting for training");
        }
        o.put("status", 7);
    }

    /** The organiser checks the trainee in: a paid activity order becomes attended (status 1 -> 3). */
    public synchronized void attendActivity(int activityOrderId) {
        JSONObject o = activityOrders.get(activityOrderId);
        if (o == null || o.getIntValue("status") != 1) {
            throw new IllegalStateException("activity order " + activityOrderId + " is not paid and waiting");
        }
        o.put("status", 3);
    }

    /** The coach marks a test item practised in a trained order (mark 1 not mastered, 2 basic, 3 mastered). */
    public synchronized void markTestItem(int orderId, int testItemId, int mark) {
        JSONObject o = orders.get(orderId);
        int st = o == null ? -99 : o.getIntValue("status");
        if (o == null || !(st == 3 || st == 4) || !testItems.containsKey(testItemId) || mark < 1 || mark > 3) {
            throw new IllegalStateException("order " + orderId + " is not trained, or no such test item or mark");
        }
        int traineeId = o.getIntValue("traineeId");
        for (int i = testProgress.size() - 1; i >= 0; i--) {
            JSONObject p = testProgress.get(i);
            if (p.getIntValue("traineeId") == traineeId && p.getIntValue("testItemId") == testItemId) {
                testProgress.remove(i);
            }
        }
        JSONObject p = new JSONObject(true);
        p.put("traineeId", traineeId);
        p.put("testItemId", testItemId);
        p.put("mark", mark);
        p.put("createdTime", o.getString("date") + String.format(" %02d:00:00", o.getIntValue("end")));
        testProgress.add(p);
    }

    /** The mock-exam scores kept for the trainee with this phone (copies, oldest first). */
    public synchronized List<JSONObject> scoresOf(String tel) {
        JSONObject t = traineeByTel(tel);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject sc : scores) {
            if (t != null && sc.getIntValue("traineeId") == t.getIntValue("id")) {
                list.add((JSONObject) sc.clone());
            }
        }
        return list;
    }

    /** The reservations and plans of the trainee this token belongs to (live objects), oldest first. */
    public synchronized List<JSONObject> ordersOf(String token) {
        JSONObject t = trainee(token);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : orders.values()) {
            if (t != null && o.getIntValue("traineeId") == t.getIntValue("id")) {
                list.add(o);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ shared operations

    int newId() {
        return nextId++;
    }

    JSONObject traineeByTel(String tel) {
        for (JSONObject t : trainees.values()) {
            if (t.getString("tel").equals(tel)) {
                return t;
            }
        }
        return null;
    }

    JSONObject newTrainee(String tel, String licenseType, int cityId) {
        JSONObject t = new JSONObject(true);
        int id = newId();
        t.put("id", id);
        t.put("tel", tel);
        t.put("userName", "学员" + tel.substring(Math.max(0, tel.length() - 4)));
        t.put("gender", 1);
        t.put("drivingLicenseType", licenseType);
        t.put("balance", 0);
        t.put("promotionCode", "T" + id);
        if (cities.containsKey(cityId)) {
            t.put("cityId", cityId);
        }
        trainees.put(id, t);
        return t;
    }

    String newToken(JSONObject t) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, t.getIntValue("id"));
        return token;
    }

    String newSmsCode(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        Integer n = smsCount.get(tel);
        smsCount.put(tel, n == null ? 1 : n + 1);
        return code;
    }

    /** Takes money from the balance; refused when the balance is too low. */
    void charge(JSONObject t, double amount) {
        double balance = t.getDoubleValue("balance");
        if (amount > balance + 1e-6) {
            throw new ApiServer.ApiError(2, "余额不足");
        }
        t.put("balance", round(balance - amount));
    }

    void credit(JSONObject t, double amount) {
        t.put("balance", round(t.getDoubleValue("balance") + amount));
    }

    /** Writes a bill of the trainee; ref is put under refKey (reservationId, planId, activityOrderId, registrationId...). */
    JSONObject bill(JSONObject t, int billType, double amount, int payType, String refKey, Object ref) {
        JSONObject b = new JSONObject(true);
        b.put("id", newId());
        b.put("traineeId", t.getIntValue("id"));
        b.put("billType", billType);
        b.put("amount", round(amount));
        b.put("payTime", now());
        b.put("payType", payType);
        if (refKey != null) {
            b.put(refKey, ref);
        }
        bills.put(b.getIntValue("id"), b);
        return b;
    }

    /** Price of a subject in a city, or -1 when the city does not offer it. */
    double price(int cityId, int subjectId) {
        for (JSONObject p : prices) {
            if (p.getIntValue("cityId") == cityId && p.getIntValue("subjectId") == subjectId) {
                return p.getDoubleValue("price");
            }
        }
        return -1;
    }

    int cityOfField(JSONObject field) {
        JSONObject d = districts.get(field.getIntValue("district"));
        return d == null ? 0 : d.getIntValue("cityId");
    }

    /** The city a coach works in: the city of the coach's first training field. */
    int cityOfCoach(JSONObject coach) {
        JSONArray f = coach.getJSONArray("trainingFields");
        return f == null || f.isEmpty() || !fields.containsKey(f.getInteger(0)) ? 0 : cityOfField(fields.get(f.getInteger(0)));
    }

    int defaultCityId() {
        for (JSONObject c : cities.values()) {
            if ("深圳市".equals(c.getString("name"))) {
                return c.getIntValue("id");
            }
        }
        return 0;
    }

    /** Absolute URL for a path served here (kept as is when already absolute). */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return base + path;
    }

    // ------------------------------------------------------------------ files

    /** Keeps uploaded bytes in memory and returns the URL they are served at. */
    String storeUpload(ApiServer.Part part) {
        String name = part.filename == null ? "" : part.filename;
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".bin";
        String path = "/files/upload/" + newId() + ext;
        files.put(path, part.data);
        return url(path);
    }

    /** Serves an upload, or a file the seed names (generated PNG images, placeholder video). */
    ApiServer.Reply file(String path) {
        byte[] data = files.get(path);
        if (data == null && namedFiles.contains(path)) {
            data = path.endsWith(".mp4") ? placeholderVideo() : png(96, 96, path.hashCode() & 0xFFFFFF);
            files.put(path, data);
        }
        if (data == null) {
            return ApiServer.Reply.notFound();
        }
        String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new ApiServer.Reply(200, type, data);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", z.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** An MP4 container (ftyp + free boxes) without tracks: downloadable, not playable. */
    private static byte[] placeholderVideo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        try {
            d.writeInt(24);
            d.writeBytes("ftypisom");
            d.writeInt(512);
            d.writeBytes("isommp41");
            d.writeInt(16);
            d.writeBytes("free");
            d.writeBytes("apistub!");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ time and numbers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Today plus some days, as yyyy-MM-dd. */
    static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Money for a reply: whole amounts as integers (3980, not 3980.0). */
    static Number money(double v) {
        double r = round(v);
        return r == Math.rint(r) ? (Number) Integer.valueOf((int) r) : (Number) Double.valueOf(r);
    }

    // ------------------------------------------------------------------ seed

    private Map<Integer, JSONObject> byId(String key) {
        Map<Integer, JSONObject> map = new LinkedHashMap<Integer, JSONObject>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            map.put(a.getJSONObject(i).getIntValue("id"), a.getJSONObject(i));
        }
        return map;
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    /** Seed row [type, content, [options], answer labels, explanation] -> question object. */
    private static JSONObject question(int subject, int id, JSONArray row) {
        JSONObject q = new JSONObject(true);
        q.put("id", id);
        q.put("subject", subject);
        q.put("type", row.getIntValue(0));
        q.put("content", row.getString(1));
        JSONArray options = new JSONArray();
        JSONArray texts = row.getJSONArray(2);
        for (int i = 0; i < texts.size(); i++) {
            JSONObject o = new JSONObject(true);
            o.put("label", String.valueOf((char) ('A' + i)));
            o.put("content", texts.getString(i));
            options.add(o);
        }
        q.put("questionOptionList", options);
        JSONArray answers = new JSONArray();
        String labels = row.getString(3);
        // a true/false question has the single label 对 or 错; others one letter per right option
        for (String label : row.getIntValue(0) == 3 ? new String[]{labels} : labels.split("")) {
            JSONObject a = new JSONObject();
            a.put("label", label);
            answers.add(a);
        }
        q.put("answerList", answers);
        q.put("questionExplain", row.getString(4));
        return q;
    }

    private static final Pattern RELATIVE_DAY = Pattern.compile("^([+-]\\d+)d( .*)?$");

    /** Resolves relative dates in the seed ("+3d 09:00:00" -> date three days from today) and collects /files/ names. */
    private void resolve(Object node) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                if (e.getValue() instanceof String) {
                    e.setValue(resolveString((String) e.getValue()));
                } else {
                    resolve(e.getValue());
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i) instanceof String) {
                    a.set(i, resolveString(a.getString(i)));
                } else {
                    resolve(a.get(i));
                }
            }
        }
    }

    private String resolveString(String s) {
        if (s.startsWith("/files/")) {
            namedFiles.add(s);
            return s;
        }
        Matcher m = RELATIVE_DAY.matcher(s);
        return m.matches() ? day(Integer.parseInt(m.group(1))) + (m.group(2) == null ? "" : m.group(2)) : s;
    }
}
