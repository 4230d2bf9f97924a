/*
 * API stand-in: the handlers of the replacement backend (see ApiServer). Each public method
 * name(Req) serves the path /api/name; replies are computed from the request and ApiState.
 * Envelope: {"ret":0,"code":0,"msg":..,"data":..}; a refusal has a non-zero ret/code and a msg.
 */
package apistub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Req;

import static apistub.ApiState.money;
import static apistub.ApiState.now;

public class ApiHandlers {

    private static final String[] PAY_NAMES = {"", "", "微信支付", "支付宝支付", "个人账户"};
    private static final String[] EDITABLE = {"realName", "identity", "gender", "drivingLicenseType", "examLocation",
            "homeAddress", "workAddress", "homeDistinct", "workDistinct", "imageUrl", "cityId", "userName"};
    private static final String[] INT_FIELDS = {"gender", "homeDistinct", "workDistinct", "cityId"};

    private final ApiState state;

    ApiHandlers(ApiState state) {
        this.state = state;
    }

    // =================================================================== 1. start and tabs

    public Object queryProviceCityDistinctList(Req r) {
        JSONObject d = obj("proviceList", pick(state.provinces.values(), "id", "name"),
                "cityList", pick(state.cities.values(), "id", "name", "provinceId"),
                "districtList", pick(state.districts.values(), "id", "name", "cityId"));
        return ok(d);
    }

    /** data: whether the trainee with this phone still holds a valid login. */
    public Object checkLoginApi(Req r) {
        JSONObject t = state.traineeByTel(String.valueOf(r.get("tel")));
        return ok(t != null && state.tokens.containsValue(t.getIntValue("id")));
    }

    public Object queryTrainInfo(Req r) {
        return ok(traineeView(me(r)));
    }

    public Object queryRegistrationByTrainee(Req r) {
        JSONObject reg = registrationOf(me(r));
        if (reg == null) {
            throw new ApiError(1, "您还没有报名");
        }
        return ok(regView(reg));
    }

    public Object queryIconVersion(Req r) {
        return ok(state.seed.getString("iconVersion"));
    }

    public Object queryAllIcons(Req r) {
        JSONArray a = new JSONArray();
        for (Object o : state.seed.getJSONArray("icons")) {
            JSONObject icon = pick((JSONObject) o, "id", "name", "colorValue", "iconURL");
            icon.put("iconURL", state.url(icon.getString("iconURL")));
            a.add(icon);
        }
        return ok(a);
    }

    /** Training fields of a city (cityId), optionally of one district (districtId). */
    public Object listTrainingField(Req r) {
        int cityId = intOf(r, "cityId", 0);
        int districtId = intOf(r, "districtId", 0);
        JSONArray a = new JSONArray();
        for (JSONObject f : state.fields.values()) {
            if (state.cityOfField(f) == cityId && (districtId == 0 || f.getIntValue("district") == districtId)) {
                a.add(fieldView(f));
            }
        }
        return ok(a);
    }

    /** Served at /advertisement/api/queryAdvertisementList. */
    public Object queryAdvertisementList(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject ad : state.ads.values()) {
            JSONObject v = pick(ad, "id", "title", "photoURL", "status", "sortNo");
            v.put("name", ad.getString("title")); // the app's AdvertisementInfo reads name (the detail page's title)
            v.put("photoURL", state.url(v.getString("photoURL")));
            a.add(v);
        }
        return ok(a);
    }

    /** ?subjectId= videos of one subject (all without it). */
    public Object getVideoTutorialList(Req r) {
        int subjectId = intOf(r, "subjectId", 0);
        JSONArray a = new JSONArray();
        for (JSONObject v : state.videos.values()) {
            if (subjectId == 0 || v.getIntValue("subjectId") == subjectId) {
                a.add(videoView(v));
            }
        }
        return ok(a);
    }

    /** Classes of the city named cityName. */
    public Object queryClassList(Req r) {
        int cityId = cityIdByName(r.get("cityName"));
        JSONArray a = new JSONArray();
        for (JSONObject c : state.classes.values()) {
            if (c.getIntValue("cityId") == cityId) {
                a.add(classView(c));
            }
        }
        return ok(a);
    }

    /** ?cityId= activities of a city (all when 0). */
    public Object queryActionList(Req r) {
        int cityId = intOf(r, "cityId", 0);
        JSONArray a = new JSONArray();
        for (JSONObject act : state.activities.values()) {
            if (cityId == 0 || act.getIntValue("cityId") == cityId) {
                a.add(actionView(act));
            }
        }
        return ok(a);
    }

    /** HTML detail pages built from the data; null when there is no such page. */
    String page(String kind, String action, int id) {
        if ("advertisement/api".equals(kind) && "advertisementDetail".equals(action) && state.ads.containsKey(id)) {
            JSONObject ad = state.ads.get(id);
            return html(ad.getString("title"), ad.getString("photoURL"), "<p>" + esc(ad.getString("content")) + "</p>");
        }
        if ("classmanager".equals(kind) && state.classes.containsKey(id)) {
            JSONObject c = state.classes.get(id);
            StringBuilder sb = new StringBuilder("<p>价格：￥" + money(c.getDoubleValue("amount")) + "</p><p>分期：");
            for (Object m : c.getJSONArray("mortgageList")) {
                JSONObject mo = (JSONObject) m;
                sb.append(mo.getIntValue("order")).append("期 ￥").append(money(mo.getDoubleValue("amount"))).append("；");
            }
            sb.append("</p><p>").append(esc(c.getString("detail"))).append("</p>");
            if ("classDetailForMobile".equals(action)) {
                return html(c.getString("name"), null, sb.toString());
            }
            if ("classImgDetailForMobile".equals(action)) {
                return html(c.getString("name"), c.getString("photoURL"), sb.toString());
            }
        }
        if ("vedioTutorial".equals(kind) && "vedioDetailForMobile".equals(action) && state.videos.containsKey(id)) {
            JSONObject v = state.videos.get(id);
            return html(v.getString("title"), null, "<p>" + esc(v.getString("detail")) + "</p>");
        }
        if ("activity".equals(kind) && "activityDetailForMobile".equals(action) && state.activities.containsKey(id)) {
            JSONObject a = state.activities.get(id);
            return html(a.getString("title"), a.getString("photoURL"), "<p>时间：" + esc(a.getString("startTime")) + " 至 "
                    + esc(a.getString("endTime")) + "</p><p>地点：" + esc(a.getString("activityPlace")) + "</p><p>价格：￥"
                    + money(a.getDoubleValue("amount")) + "</p><p>" + esc(a.getString("detail")) + "</p>");
        }
        return null;
    }

    // =================================================================== 2. account

    /** Makes a 6-digit SMS code for the phone (written to the log; tests read it with codeFor). */
    public Object validPhone(Req r) {
        String tel = need(r, "tel", "手机号码");
        if (!tel.matches("\\d{11}")) {
            throw new ApiError(1, "手机号码格式不正确");
        }
        Integer sent = state.smsCount.get(tel);
        if (sent != null && sent >= state.seed.getIntValue("smsLimit")) {
            throw new ApiError(118, "获取验证码数量达到上限");
        }
        String code = state.newSmsCode(tel);
        System.out.println("[apistub] SMS code for " + tel + ": " + code);
        return ok(null);
    }

    /** Phone + SMS code -> finds or creates the trainee; the token is returned as access_token. */
    public Object loginApi(Req r) {
        String tel = need(r, "tel", "手机号码");
        String code = need(r, "validCode", "验证码");
        if (!code.equals(state.smsCodes.get(tel))) {
            throw new ApiError(117, "验证码错误");
        }
        state.smsCodes.remove(tel);
        state.smsCount.remove(tel);
        JSONObject t = state.traineeByTel(tel);
        if (t == null) {
            String type = "2".equals(r.get("drivingLicenseType")) ? "2" : "1";
            t = state.newTrainee(tel, type, cityIdByName(r.get("cityName")));
        }
        JSONObject reply = ok(traineeView(t));
        reply.put("access_token", state.newToken(t));
        return reply;
    }

    /** Cities where the service is open (they have prices, fields or classes). */
    public Object queryCityList(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject c : state.cities.values()) {
            int id = c.getIntValue("id");
            boolean open = false;
            for (JSONObject p : state.prices) {
                open |= p.getIntValue("cityId") == id;
            }
            if (open) {
                a.add(pick(c, "id", "name", "provinceId"));
            }
        }
        return ok(a);
    }

    public Object updateTrainInfo(Req r) {
        return updateTrainInfoEach(r);
    }

    /** Updates the fields sent (realName, identity, gender, addresses, imageUrl, cityId ...). */
    public Object updateTrainInfoEach(Req r) {
        String city = r.get("cityId");
        if (city != null && !state.cities.containsKey(intOf(r, "cityId", 0))) {
            throw new ApiError(1, "城市不存在");
        }
        if (r.get("access_token") == null && city != null) {
            // switching city while logged out: nothing to save on the server
            return ok(pick(state.cities.get(intOf(r, "cityId", 0)), "id", "name", "provinceId"));
        }
        JSONObject t = me(r);
        String gender = r.get("gender");
        if (gender != null && !gender.matches("[12]")) {
            throw new ApiError(1, "性别不正确");
        }
        String type = r.get("drivingLicenseType");
        if (type != null && !type.matches("[12]")) {
            throw new ApiError(1, "驾照类型不正确");
        }
        for (String key : EDITABLE) {
            String v = r.get(key);
            if (v != null) {
                t.put(key, isIntField(key) ? intOf(r, key, 0) : v);
            }
        }
        return ok(traineeView(t));
    }

    /** Multipart avatar upload (?access_token=); data: ["url"]. */
    public Object uploadTraineeImage(Req r) {
        me(r);
        JSONArray a = new JSONArray();
        a.add(state.storeUpload(firstPart(r)));
        return ok(a);
    }

    public Object insertFeedBack(Req r) {
        JSONObject t = me(r);
        JSONObject f = obj("id", state.newId(), "traineeId", t.getIntValue("id"), "content", need(r, "content", "反馈内容"),
                "createdTime", now());
        state.feedbacks.add(f);
        return ok(f);
    }

    // =================================================================== 3. booking

    /** Coaches of a training field (trainingField) who teach a subject (subjectId). */
    public Object getCoachByTrainingField(Req r) {
        JSONObject field = state.fields.get(intOf(r, "trainingField", 0));
        if (field == null) {
            throw new ApiError(1, "训练场不存在");
        }
        int subjectId = intOf(r, "subjectId", 0);
        double price = state.price(state.cityOfField(field), subjectId);
        JSONArray a = new JSONArray();
        for (JSONObject c : state.coaches.values()) {
            if (c.getJSONArray("trainingFields").contains(field.getIntValue("id")) && teaches(c, subjectId)) {
                a.add(coachView(c, price));
            }
        }
        return ok(a);
    }

    /**
     * The city's subjects, priced or not: 科目一 to 科目四 first in that order (OrderActivity's four
     * rows take them by position), then the others; each with its price where the city sets one.
     */
    public Object querySubjectListByCityId(Req r) {
        return subjects(r, false);
    }

    /** Only the subjects the city sets a price for. */
    public Object querySubjectListWithPriceByCityId(Req r) {
        return subjects(r, true);
    }

    private Object subjects(Req r, boolean pricedOnly) {
        int cityId = intOf(r, "cityId", 0);
        if (!state.cities.containsKey(cityId)) {
            cityId = state.defaultCityId();
        }
        final List<String> first = java.util.Arrays.asList("科目一", "科目二", "科目三", "科目四");
        List<JSONObject> all = new ArrayList<JSONObject>(state.subjects.values());
        all.sort(Comparator.comparingInt(sub -> {
            int i = first.indexOf(sub.getString("name"));
            return i < 0 ? first.size() : i;
        }));
        JSONArray a = new JSONArray();
        for (JSONObject sub : all) {
            double price = state.price(cityId, sub.getIntValue("id"));
            if (price >= 0 || !pricedOnly) {
                JSONObject v = pick(sub, "id", "name");
                if (price >= 0) {
                    v.put("price", money(price));
                }
                a.add(v);
            }
        }
        return ok(a);
    }

    /**
     * A coach's next 7 days in six 2-hour slots from 8:00: planN "1" = the coach works then;
     * availableN "0" free, "1" taken, "2" booked by this trainee.
     */
    public Object queryingCoachTrainingPlan(Req r) {
        JSONObject coach = coach(intOf(r, "coachId", 0));
        JSONObject t = meOpt(r);
        int subjectId = intOf(r, "subjectId", 0);
        JSONArray slots = coach.getJSONArray("workSlots");
        int hourNow = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        JSONArray a = new JSONArray();
        for (int d = 0; d < 7; d++) {
            String date = ApiState.day(d);
            JSONObject row = new JSONObject(true);
            row.put("trainDate", date);
            for (int k = 1; k <= 6; k++) {
                int begin = 8 + 2 * (k - 1);
                boolean works = slots.getIntValue(k - 1) == 1 && teaches(coach, subjectId);
                String available;
                if (!works || (d == 0 && begin <= hourNow)) {
                    available = "1";
                } else if (t != null && mineWithCoach(t, coach, date, begin, begin + 2)) {
                    available = "2";
                } else {
                    available = coachFree(coach, date, begin, begin + 2, "S") ? "0" : "1";
                }
                row.put("plan" + k, works ? "1" : "0");
                row.put("available" + k, available);
            }
            a.add(row);
        }
        return ok(a);
    }

    /**
     * Coach details (Id: the coach's id, or the coach code a scanned QR code holds) with one page of
     * comments; rank 0 all, 1 bad, 2 middle, 3 good.
     */
    public Object queryCoachDetail(Req r) {
        meOpt(r);
        JSONObject coach = coachByIdOrCode(r.get("Id"));
        int rank = intOf(r, "rank", 0);
        int cityId = state.cityOfCoach(coach);
        JSONObject v = coachView(coach, -1);
        v.put("introduction", coach.getString("introduction"));
        JSONArray subjectList = new JSONArray();
        for (Object id : coach.getJSONArray("subjects")) {
            JSONObject sub = state.subjects.get((Integer) id);
            double price = state.price(cityId, (Integer) id);
            if (sub != null && price >= 0) {
                JSONObject sv = pick(sub, "id", "name");
                sv.put("price", money(price));
                subjectList.add(sv);
            }
        }
        v.put("subjectList", subjectList);
        int good = 0, normal = 0, bad = 0;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : state.coachComments) {
            if (c.getIntValue("coachId") != coach.getIntValue("id")) {
                continue;
            }
            int score = c.getIntValue("score");
            int level = score >= 4 ? 3 : score == 3 ? 2 : 1;
            good += level == 3 ? 1 : 0;
            normal += level == 2 ? 1 : 0;
            bad += level == 1 ? 1 : 0;
            if (rank == 0 || rank == level) {
                list.add(pick(c, "id", "createdName", "createdURL", "score", "content", "createdTime"));
            }
        }
        Collections.reverse(list);
        for (JSONObject c : list) {
            c.put("createdURL", state.url(c.getString("createdURL")));
        }
        JSONObject count = obj("count", good + normal + bad, "good", good, "normal", normal, "bad", bad);
        v.put("commentCount", count);
        v.put("commentInfoList", page(r, list));
        return ok(v);
    }

    /** Books a coach: subject, trainDate, beginTime/endTime (hours), mode S/M/R, coachId ... -> the new unpaid order. */
    public Object insertReservation(Req r) {
        JSONObject t = me(r);
        JSONObject sub = subject(intOf(r, "subject", 0));
        JSONObject coach = coach(intOf(r, "coachId", 0));
        String date = date(need(r, "trainDate", "日期"));
        int begin = hour(need(r, "beginTime", "开始时间"), false);
        int end = hour(need(r, "endTime", "结束时间"), true);
        if (begin < 0 || end > 24 || begin >= end) {
            throw new ApiError(1, "预约时间不正确");
        }
        String mode = r.get("mode") == null || !r.get("mode").matches("[SMR]") ? "S" : r.get("mode");
        for (JSONObject o : state.orders.values()) {
            if (isRes(o) && busy(o) && o.getIntValue("traineeId") == t.getIntValue("id") && overlaps(o, date, begin, end)) {
                throw new ApiError(511, "您在这个时间段已有预约");
            }
        }
        if (!coachFree(coach, date, begin, end, mode)) {
            throw new ApiError(125, "教练在该时段已被预约");
        }
        int subjectId = sub.getIntValue("id");
        double price = state.price(state.cityOfCoach(coach), subjectId);
        if (price < 0) {
            price = state.price(cityOf(t), subjectId);
        }
        if (price < 0) {
            throw new ApiError(1, "该城市未开通此科目");
        }
        price = "M".equals(mode) ? ApiState.round(price * 0.8) : price;
        JSONObject field = r.get("trainingFieldId") == null ? null : state.fields.get(intOf(r, "trainingFieldId", 0));
        int id = state.newId();
        // 长训 is one flat price; everything else is priced per hour
        JSONObject o = obj("id", id, "kind", "res", "traineeId", t.getIntValue("id"), "coachId", coach.getIntValue("id"),
                "subject", subjectId, "type", intOf(r, "isTrainingRegister", 0), "mode", mode,
                "date", date, "begin", begin, "end", end, "price", price,
                "amount", "长训".equals(sub.getString("name")) ? price : ApiState.round(price * (end - begin)),
                "rendezvous", r.get("pickUpLocation") != null ? r.get("pickUpLocation")
                        : field != null ? field.getString("address") : "",
                "distinctId", intOf(r, "districtId", field != null ? field.getIntValue("district") : 0),
                "trainingFieldId", field != null ? field.getIntValue("id") : 0, "status", 2,
                "tradeNo", "R" + id + System.currentTimeMillis() % 100000, "createdTime", now());
        state.orders.put(id, o);
        return ok(orderView(o));
    }

    public Object queryReservationInfo(Req r) {
        return ok(orderView(myOrder(me(r), intOf(r, "id", 0), "res")));
    }

    /** Cancels a reservation or a training plan (id); money already paid goes back to the balance. */
    public Object cancelReservation(Req r) {
        JSONObject t = me(r);
        JSONObject o = myOrder(t, intOf(r, "id", 0), null);
        int st = o.getIntValue("status");
        boolean cancellable = isRes(o) ? (st == 0 || st == 1 || st == 2 || st == 7 || st == 8) : (st == 2 || st == -1 || st == 0);
        if (!cancellable) {
            throw new ApiError(125, "当前状态不能取消");
        }
        refund(t, o, isRes(o) ? "reservationId" : "planId");
        o.put("status", 5);
        o.put("cancelReason", r.get("cancelReason"));
        o.put("cancelTime", now());
        return ok(isRes(o) ? orderView(o) : planView(o));
    }

    /** The trainee confirms a reservation waiting for confirmation (status 7 -> 1). */
    public Object confirmReservationInfo(Req r) {
        JSONObject o = myOrder(me(r), intOf(r, "id", 0), "res");
        if (o.getIntValue("status") != 7) {
            throw new ApiError(1, "该预约不需要确认");
        }
        o.put("status", 1);
        return ok(orderView(o));
    }

    /** Reviews the coach of a trained reservation or plan (status 3 -> 4). */
    public Object insertComment(Req r) {
        JSONObject t = me(r);
        JSONObject o = myOrder(t, intOf(r, "reservationId", 0), null);
        if (o.getIntValue("status") != 3) {
            throw new ApiError(1, "当前订单不能评价");
        }
        int score = intOf(r, "score", 0);
        if (score < 1 || score > 5) {
            throw new ApiError(1, "请对教练做出评价");
        }
        if (!isRes(o) && r.get("content") == null) {
            throw new ApiError(1, "请填写评价内容"); // a plan's review needs its text
        }
        JSONObject c = obj("id", state.newId(), "coachId", o.getIntValue("coachId"), "traineeId", t.getIntValue("id"),
                "reservationId", o.getIntValue("id"), "createdName", displayName(t),
                "createdURL", t.getString("imageUrl"), "score", score,
                "content", r.get("content") == null ? "" : r.get("content"), "createdTime", now());
        state.coachComments.add(c);
        o.put("status", 4);
        double sum = 0;
        int n = 0;
        for (JSONObject cc : state.coachComments) {
            if (cc.getIntValue("coachId") == c.getIntValue("coachId")) {
                sum += cc.getIntValue("score");
                n++;
            }
        }
        state.coaches.get(c.getIntValue("coachId")).put("ranking", Math.round(sum / n * 10) / 10.0);
        return ok(c);
    }

    /** The dates (yyyy-MM-dd) that have reservations of the trainee; subjectName=isDrive keeps 陪驾 only. */
    public Object queryUserReservationDateList(Req r) {
        TreeSet<String> dates = new TreeSet<String>();
        for (JSONObject o : myReservations(me(r), r)) {
            dates.add(o.getString("date"));
        }
        return ok(new JSONArray(new ArrayList<Object>(dates)));
    }

    public Object queryUserReservationListWithDate(Req r) {
        String date = date(need(r, "selectDate", "日期"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : myReservations(me(r), r)) {
            if (o.getString("date").equals(date)) {
                list.add(orderView(o));
            }
        }
        return ok(page(r, list));
    }

    public Object queryUserReservationList(Req r) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : myReservations(me(r), r)) {
            list.add(0, orderView(o));
        }
        return ok(page(r, list));
    }

    /** Removes a finished, cancelled or expired reservation from the trainee's lists. */
    public Object trainDelete(Req r) {
        JSONObject o = myOrder(me(r), intOf(r, "id", 0), "res");
        int st = o.getIntValue("status");
        if (st != 4 && st != 5 && st != 6) {
            throw new ApiError(1, "只有已经完成的和取消的订单才可以删除");
        }
        o.put("deleted", true);
        return ok(null);
    }

    /** data: what is left to pay by Alipay/WeChat after the balance is used. */
    public Object queryReservtionPayPrice(Req r) {
        JSONObject t = me(r);
        JSONObject o = myOrder(t, intOf(r, "id", 0), "res");
        requireUnpaid(o, 2, 8);
        return ok(leftToPay(t, o.getDoubleValue("amount")));
    }

    public Object queryTrainingBalance(Req r) {
        return ok(money(me(r).getDoubleValue("balance")));
    }

    /** Pays a reservation (reservation2Id) from the balance; writes a bill. */
    public Object payBill(Req r) {
        JSONObject t = me(r);
        JSONObject o = myOrder(t, intOf(r, "reservation2Id", 0), "res");
        requireUnpaid(o, 2, 8);
        payFromBalance(t, r, o.getDoubleValue("amount"));
        o.put("paid", o.getDoubleValue("amount"));
        o.put("status", 0);
        JSONObject b = state.bill(t, 3, o.getDoubleValue("amount"), ApiState.PAY_BALANCE, "reservationId", o.getIntValue("id"));
        b.put("reservationType", o.getIntValue("type"));
        return ok(orderView(o));
    }

    /** Coaches free for a subject, day and hours (mode S one-to-one, M shared, R long training). */
    public Object seachBookingInformation(Req r) {
        JSONObject t = meOpt(r);
        int subjectId = subject(intOf(r, "subject", 0)).getIntValue("id");
        String date = date(need(r, "trainDate", "日期"));
        int begin = hour(need(r, "beginTime", "开始时间"), false);
        int end = hour(need(r, "endTime", "结束时间"), true);
        String mode = "M".equals(r.get("mode")) ? "M" : "R".equals(r.get("mode")) ? "R" : "S";
        final int districtId = intOf(r, "districtId", 0);
        int cityId = state.districts.containsKey(districtId) ? state.districts.get(districtId).getIntValue("cityId")
                : t != null ? cityOf(t) : state.defaultCityId();
        double price = state.price(cityId, subjectId);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : state.coaches.values()) {
            if (price < 0 || !teaches(c, subjectId) || state.cityOfCoach(c) != cityId || !coachFree(c, date, begin, end, mode)) {
                continue;
            }
            JSONObject b = obj("coachId", c.getIntValue("id"), "coachName", c.getString("realName"),
                    "experienceYears", c.getIntValue("experienceYears"), "imageUrl", state.url(c.getString("imageUrl")),
                    "ranking", c.getFloatValue("ranking"), "price", money("M".equals(mode) ? price * 0.8 : price),
                    "seatNum", c.getIntValue("seatNum"), "r_cunt", overlapping(c, date, begin, end).size(),
                    "inDistrict", inDistrict(c, districtId));
            found.add(b);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = Boolean.compare(b.getBooleanValue("inDistrict"), a.getBooleanValue("inDistrict"));
                return d != 0 ? d : Float.compare(b.getFloatValue("ranking"), a.getFloatValue("ranking"));
            }
        });
        return ok(page(r, found));
    }

    /** Current price of a subject (subjectId) and mode in the trainee's city. */
    public Object queryDrivingPrice(Req r) {
        JSONObject t = me(r);
        int subjectId = subject(intOf(r, "subjectId", 0)).getIntValue("id");
        double price = state.price(cityOf(t), subjectId);
        if (price < 0) {
            throw new ApiError(1, "该城市未开通此科目");
        }
        JSONObject d = obj("subjectId", subjectId, "mode", r.get("mode"),
                "price", money("M".equals(r.get("mode")) ? price * 0.8 : price));
        return ok(d);
    }

    /** A coach's next 7 days in the app's three periods (7-12, 12-18, 18-24): 0 free, 1 partly taken, 2 full. */
    public Object queryReservationCoachAgain(Req r) {
        me(r);
        JSONObject coach = coach(intOf(r, "coachId", 0));
        int[][] periods = {{7, 12}, {12, 18}, {18, 24}};
        String[] keys = {"morTime", "aftTime", "nigTime"};
        JSONArray a = new JSONArray();
        for (int d = 1; d <= 7; d++) {
            String date = ApiState.day(d);
            JSONObject row = obj("trainDate", date, "date", date, "coachId", coach.getIntValue("id"));
            for (int p = 0; p < 3; p++) {
                int taken = 0;
                for (int h = periods[p][0]; h < periods[p][1]; h++) {
                    taken += coachFree(coach, date, h, h + 1, "S") ? 0 : 1;
                }
                row.put(keys[p], taken == 0 ? 0 : taken < periods[p][1] - periods[p][0] ? 1 : 2);
            }
            a.add(row);
        }
        return ok(a);
    }

    /** Coaches whose phone, coach code or name contains searchStr. */
    public Object queryCoachByTelAndCode(Req r) {
        String q = need(r, "searchStr", "查询关键字").toUpperCase();
        JSONArray a = new JSONArray();
        for (JSONObject c : state.coaches.values()) {
            if (c.getString("tel").contains(q) || c.getString("promotionCode").toUpperCase().contains(q)
                    || c.getString("realName").contains(q)) {
                a.add(coachView(c, -1));
            }
        }
        return ok(a);
    }

    /** Coaches the trainee signed in with before (sign-in reservations), latest first. */
    public Object queryHistorySignInCoach(Req r) {
        JSONObject t = me(r);
        Map<Integer, JSONObject> seen = new LinkedHashMap<Integer, JSONObject>();
        List<JSONObject> mine = myReservations(t, r);
        Collections.reverse(mine);
        for (JSONObject o : mine) {
            if (o.getIntValue("type") != 0 && !seen.containsKey(o.getIntValue("coachId"))) {
                seen.put(o.getIntValue("coachId"), coachView(state.coaches.get(o.getIntValue("coachId")), -1));
            }
        }
        return ok(new JSONArray(new ArrayList<Object>(seen.values())));
    }

    // =================================================================== 4. plans and bills

    /** Publishes a training plan (a request any coach of the chosen fields may take); data: orderNo, trainingPlanId. */
    public Object insertTrainPlanByTrainee(Req r) {
        JSONObject t = me(r);
        String date = date(need(r, "dateStr", "日期"));
        String startTime = need(r, "startTimeStr", "开始时间");
        String endTime = need(r, "endTimeStr", "结束时间");
        int begin = hour(startTime, false);
        int end = hour(endTime, true);
        int duration = intOf(r, "duration", 0);
        if (begin >= end || duration <= 0 || duration > end - begin) {
            throw new ApiError(1, "练车时间不正确");
        }
        JSONObject sub = subject(intOf(r, "subject", 0));
        JSONArray fieldIds = new JSONArray();
        for (String id : need(r, "trainingFieldIds", "练车场地").split(",")) {
            JSONObject f = state.fields.get(parseInt(id.trim(), 0));
            if (f == null) {
                throw new ApiError(1, "训练场不存在");
            }
            fieldIds.add(f.getIntValue("id"));
        }
        for (JSONObject o : state.orders.values()) {
            int st = o.getIntValue("status");
            if (!isRes(o) && o.getIntValue("traineeId") == t.getIntValue("id") && (st == -1 || st == 0)
                    && overlaps(o, date, begin, end)) {
                throw new ApiError(128, "您在该时间段已经发布练车需求");
            }
        }
        double price = state.price(state.cityOfField(state.fields.get(fieldIds.getInteger(0))), sub.getIntValue("id"));
        if (price < 0) {
            throw new ApiError(1, "该城市未开通此科目");
        }
        int id = state.newId();
        JSONObject p = obj("id", id, "kind", "plan", "traineeId", t.getIntValue("id"), "subject", sub.getIntValue("id"),
                "date", date, "begin", begin, "end", end, "startTime", startTime, "endTime", endTime,
                "duration", duration, "fieldIds", fieldIds, "price", price, "amount", ApiState.round(price * duration),
                "status", 2, "orderNo", "P" + id + System.currentTimeMillis() % 100000, "createdTime", now());
        state.orders.put(id, p);
        return ok(obj("orderNo", p.getString("orderNo"), "trainingPlanId", String.valueOf(id),
                "amount", money(p.getDoubleValue("amount"))));
    }

    /** The trainee's paid plans; isPublished=1 keeps the open ones (waiting, taken, to review). */
    public Object queryTrainPlanByTrainee(Req r) {
        JSONObject t = me(r);
        boolean open = "1".equals(r.get("isPublished"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : state.orders.values()) {
            int st = o.getIntValue("status");
            if (!isRes(o) && o.getIntValue("traineeId") == t.getIntValue("id") && st != 2
                    && (!open || st == -1 || st == 0 || st == 3)) {
                list.add(0, planView(o));
            }
        }
        return ok(list);
    }

    public Object queryTraineePlanPayPrice(Req r) {
        JSONObject t = me(r);
        JSONObject p = myOrder(t, intOf(r, "Id", 0), "plan");
        requireUnpaid(p, 2, 2);
        return ok(leftToPay(t, p.getDoubleValue("amount")));
    }

    /** Pays a plan (reservation2Id) from the balance; the plan then waits for a coach (status -1). */
    public Object payBillOfTrainingPlan(Req r) {
        JSONObject t = me(r);
        JSONObject p = myOrder(t, intOf(r, "reservation2Id", 0), "plan");
        requireUnpaid(p, 2, 2);
        payFromBalance(t, r, p.getDoubleValue("amount"));
        p.put("paid", p.getDoubleValue("amount"));
        p.put("status", -1);
        state.bill(t, 12, p.getDoubleValue("amount"), ApiState.PAY_BALANCE, "planId", p.getIntValue("id"));
        return ok(planView(p));
    }

    /** A plan still waiting for a coach, with the coaches it was sent to. */
    public Object queryIssuedPlansOfTraineeDetail(Req r) {
        JSONObject p = myOrder(me(r), intOf(r, "Id", 0), "plan");
        JSONObject v = planView(p);
        v.put("orderAmount", money(p.getDoubleValue("amount")));
        JSONArray coaches = new JSONArray();
        for (JSONObject c : state.coaches.values()) {
            boolean atField = false;
            for (Object f : p.getJSONArray("fieldIds")) {
                atField |= c.getJSONArray("trainingFields").contains(f);
            }
            if (atField && teaches(c, p.getIntValue("subject"))) {
                coaches.add(coachView(c, p.getDoubleValue("price")));
            }
        }
        v.put("coachList", coaches);
        return ok(v);
    }

    /** Withdraws a plan no coach has taken yet; a paid amount goes back to the balance. */
    public Object deletePlanByTrainee(Req r) {
        JSONObject t = me(r);
        JSONObject p = myOrder(t, intOf(r, "id", 0), "plan");
        int st = p.getIntValue("status");
        if (st != 2 && st != -1) {
            throw new ApiError(1, "教练已接单，不能取消发布");
        }
        refund(t, p, "planId");
        p.put("status", 5);
        return ok(planView(p));
    }

    public Object listTrainingFieldByTrainPlan(Req r) {
        JSONObject p = myOrder(me(r), intOf(r, "trainPlanId", 0), "plan");
        JSONArray a = new JSONArray();
        for (Object id : p.getJSONArray("fieldIds")) {
            a.add(fieldView(state.fields.get((Integer) id)));
        }
        return ok(a);
    }

    /** A plan a coach has taken: coach, field, time and money. */
    public Object queryReceivedPlansOfTraineeDetail(Req r) {
        JSONObject p = myOrder(me(r), intOf(r, "Id", 0), "plan");
        JSONObject v = planView(p);
        JSONObject field = state.fields.get(p.containsKey("trainingFieldId") ? p.getIntValue("trainingFieldId")
                : p.getJSONArray("fieldIds").getIntValue(0));
        v.put("trainDate", p.getString("date"));
        v.put("detailTrainDate", v.getString("serveTime"));
        v.put("price", money(p.getDoubleValue("price")));
        v.put("trainingFieldName", field.getString("name"));
        v.put("rendezvous", field.getString("address"));
        v.put("latitude", field.getDoubleValue("latitude"));
        v.put("longitude", field.getDoubleValue("longitude"));
        if (p.containsKey("coachId")) {
            v.put("coach", coachView(state.coaches.get(p.getIntValue("coachId")), p.getDoubleValue("price")));
        }
        return ok(v);
    }

    public Object queryCancelReason(Req r) {
        return ok(state.seed.getJSONArray("cancelReasons"));
    }

    public Object queryBillList(Req r) {
        JSONObject t = me(r);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : state.bills.values()) {
            if (b.getIntValue("traineeId") == t.getIntValue("id")) {
                list.add(0, billView(b));
            }
        }
        return ok(page(r, list));
    }

    /** One bill with what it paid for: activityOrder, trainPlan or reservation2. */
    public Object queryBillDetail(Req r) {
        JSONObject t = me(r);
        JSONObject b = state.bills.get(intOf(r, "id", 0));
        if (b == null || b.getIntValue("traineeId") != t.getIntValue("id")) {
            throw new ApiError(1, "账单不存在");
        }
        JSONObject v = billView(b);
        if (b.containsKey("activityOrderId")) {
            JSONObject o = state.activityOrders.get(b.getIntValue("activityOrderId"));
            JSONObject ao = pick(o, "id", "orderNo");
            ao.put("activity", actionView(state.activities.get(o.getIntValue("activityId"))));
            v.put("activityOrder", ao);
        } else if (b.containsKey("planId")) {
            JSONObject p = state.orders.get(b.getIntValue("planId"));
            JSONObject tp = pick(p, "id", "orderNo");
            tp.put("serveTime", p.getString("date") + " " + planView(p).getString("serveTime"));
            v.put("trainPlan", tp);
        }
        return ok(v);
    }

    // =================================================================== 5. exam and progress

    /** ?subject=1 (科目一) or 2 (科目四): the question bank. */
    public Object queryQuestionList(Req r) {
        List<JSONObject> list = state.questions.get(String.valueOf(intOf(r, "subject", 0)));
        return ok(list == null ? new ArrayList<JSONObject>() : list);
    }

    public Object insertTraineeScores(Req r) {
        JSONObject t = me(r);
        int score = intOf(r, "scores", -1);
        if (score < 0 || score > 100) {
            throw new ApiError(1, "成绩不正确");
        }
        JSONObject sc = obj("id", state.newId(), "traineeId", t.getIntValue("id"), "scores", score,
                "subjectId", intOf(r, "subjectId", 0),
                "createdTime", r.get("createdTime") != null ? r.get("createdTime") : now());
        state.scores.add(sc);
        return ok(sc);
    }

    /** The stages of the trainee's own registration. */
    public Object queryTrainingProgressList(Req r) {
        JSONObject reg = registrationOf(me(r));
        return ok(reg == null ? new JSONArray() : stages(reg));
    }

    /** ?trainId= the stages of another registration (from a class's sign-up list). */
    public Object queryTrainingProgressListById(Req r) {
        JSONObject reg = state.registrations.get(intOf(r, "trainId", 0));
        if (reg == null) {
            throw new ApiError(1, "报名信息不存在");
        }
        return ok(stages(reg));
    }

    /** Every test item with the trainee's mark (0 none, 1 not mastered, 2 basic, 3 mastered) and its video. */
    public Object queryTestItemProgressListAll(Req r) {
        JSONObject t = me(r);
        JSONArray a = new JSONArray();
        for (JSONObject item : state.testItems.values()) {
            JSONObject v = obj("id", item.getIntValue("id"), "testItem", pick(item, "id", "name", "subjectId"),
                    "mark", 0);
            for (JSONObject p : state.testProgress) {
                if (p.getIntValue("traineeId") == t.getIntValue("id") && p.getIntValue("testItemId") == item.getIntValue("id")) {
                    v.put("mark", p.getIntValue("mark"));
                    v.put("createdTime", p.getString("createdTime"));
                }
            }
            if (state.videos.containsKey(item.getIntValue("videoId"))) {
                v.put("vedioTutorial", videoView(state.videos.get(item.getIntValue("videoId"))));
            }
            a.add(v);
        }
        return ok(a);
    }

    /** data.totalHour: hours of the trainee's trained reservations and plans. */
    public Object queryTestItemProgressTotalHour(Req r) {
        JSONObject t = me(r);
        int hours = 0;
        for (JSONObject o : state.orders.values()) {
            int st = o.getIntValue("status");
            if (o.getIntValue("traineeId") == t.getIntValue("id") && (st == 3 || st == 4)) {
                hours += isRes(o) ? o.getIntValue("end") - o.getIntValue("begin") : o.getIntValue("duration");
            }
        }
        return ok(obj("totalHour", hours));
    }

    // =================================================================== 6. sign-up

    /** Sign-ups of a class (Id), paged. */
    public Object queryClassSignList(Req r) {
        JSONObject c = state.classes.get(intOf(r, "Id", 0));
        if (c == null) {
            throw new ApiError(1, "班级不存在");
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject reg : state.registrations.values()) {
            if (reg.getIntValue("classId") == c.getIntValue("id")) {
                JSONObject v = pick(reg, "id", "realName", "createdTime");
                JSONObject t = reg.containsKey("traineeId") ? state.trainees.get(reg.getIntValue("traineeId")) : null;
                String img = t != null && t.getString("imageUrl") != null ? t.getString("imageUrl") : reg.getString("lifePhotoURL");
                v.put("imageUrl", state.url(img));
                list.add(0, v);
            }
        }
        return ok(page(r, list));
    }

    /** Signs up for a class; one registration per phone (code 514 otherwise). */
    public Object trainRegister(Req r) {
        JSONObject c = state.classes.get(intOf(r, "classId", 0));
        if (c == null) {
            throw new ApiError(1, "班级不存在");
        }
        String tel = need(r, "tel", "手机号码");
        if (!tel.matches("\\d{11}")) {
            throw new ApiError(1, "手机号码格式不正确");
        }
        String realName = need(r, "realName", "姓名");
        String identity = need(r, "identity", "身份证号");
        for (JSONObject reg : state.registrations.values()) {
            if (reg.getString("tel").equals(tel)) {
                throw new ApiError(514, "您已报名，无法重复报名");
            }
        }
        int id = state.newId();
        JSONArray stages = new JSONArray();
        stages.add(now()); // stage 1: 报名
        JSONObject reg = obj("id", id, "tel", tel, "realName", realName, "identity", identity,
                "gender", "2".equals(r.get("gender")) ? 2 : 1, "classId", c.getIntValue("id"), "amount", c.getDoubleValue("amount"),
                "status", 0, "orderNo", "E" + id + System.currentTimeMillis() % 100000, "createdTime", now(),
                "sfzzmurl", r.get("sfzzmurl"), "sfzfmurl", r.get("sfzfmurl"), "lifePhotoURL", r.get("lifePhotoURL"),
                "desiredTrainProvice", intOf(r, "desiredTrainProvice", 0), "desiredTrainCity", intOf(r, "desiredTrainCity", 0),
                "desiredTrainDistrict", intOf(r, "desiredTrainDistrict", 0), "desiredTrainPlace", r.get("desiredTrainPlace"),
                "stageTimes", stages, "paidFees", new JSONArray());
        JSONObject t = state.traineeByTel(tel);
        if (t != null) {
            reg.put("traineeId", t.getIntValue("id"));
            for (String key : new String[]{"realName", "identity"}) {
                if (t.getString(key) == null) {
                    t.put(key, reg.getString(key));
                }
            }
        }
        state.registrations.put(id, reg);
        return ok(regView(reg));
    }

    /** Multipart image upload; replies a bare array [{"fullUrl": url}]. */
    public Object upload(Req r) {
        JSONArray a = new JSONArray();
        a.add(obj("fullUrl", state.storeUpload(firstPart(r))));
        return ApiServer.Reply.json(a);
    }

    /** The instalments of a class. */
    public Object queryMortgageList(Req r) {
        JSONObject c = state.classes.get(intOf(r, "classId", 0));
        if (c == null) {
            throw new ApiError(1, "班级不存在");
        }
        return ok(mortgages(c));
    }

    /** /api/queryPaidFeeOfRegistration/{registrationId}: the instalments already paid. */
    public Object queryPaidFeeOfRegistration(Req r) {
        JSONObject t = me(r);
        JSONObject reg = state.registrations.get(r.pathId != 0 ? r.pathId : intOf(r, "id", 0));
        if (reg == null || reg != registrationOf(t)) {
            throw new ApiError(1, "报名信息不存在");
        }
        return ok(reg.getJSONArray("paidFees"));
    }

    /** The registration of the phone (the trainee's own) before paying instalments. */
    public Object prePayInstallment(Req r) {
        JSONObject t = me(r);
        String tel = r.get("tel") != null ? r.get("tel") : t.getString("tel");
        if (!tel.equals(t.getString("tel"))) {
            throw new ApiError(1, "只能查询自己的报名信息");
        }
        JSONObject reg = registrationOf(t);
        if (reg == null) {
            throw new ApiError(1, "您还没有报名");
        }
        return ok(pick(regView(reg), "id", "amount", "realName", "classId", "orderNo", "status"));
    }

    /** orderNo "registrationOrderNo_1-2_random": what is left to pay for those instalments after the balance. */
    public Object queryEnrollmentPrice(Req r) {
        JSONObject t = me(r);
        return ok(leftToPay(t, enrollment(t, need(r, "orderNo", "订单号")).getDoubleValue("sum")));
    }

    /** Pays the instalments named in out_trade_no from the balance. */
    public Object payBillForEnrollment(Req r) {
        JSONObject t = me(r);
        JSONObject e = enrollment(t, need(r, "out_trade_no", "订单号"));
        JSONObject reg = e.getJSONObject("registration");
        double sum = e.getDoubleValue("sum");
        state.charge(t, sum);
        JSONArray paid = reg.getJSONArray("paidFees");
        for (Object m : e.getJSONArray("mortgages")) {
            JSONObject mo = (JSONObject) m;
            JSONObject fee = obj("id", state.newId(), "feeId", mo.getIntValue("id"), "order", mo.getIntValue("order"),
                    "amount", mo.get("amount"), "payTime", now());
            paid.add(fee);
        }
        boolean all = paid.size() >= state.classes.get(reg.getIntValue("classId")).getJSONArray("mortgageList").size();
        reg.put("status", all ? 2 : 1);
        if (reg.getJSONArray("stageTimes").size() == 1) {
            reg.getJSONArray("stageTimes").add(now()); // stage 2: 缴费
        }
        state.bill(t, 8, sum, ApiState.PAY_BALANCE, "registrationId", reg.getIntValue("id"));
        return ok(regView(reg));
    }

    /** The trainee's own code to share and what it gives. */
    public Object queryPromotionCodeAmount(Req r) {
        JSONObject t = me(r);
        JSONObject d = obj("promotionCode", t.getString("promotionCode"),
                "amount", money(state.seed.getDoubleValue("shareCodeAmount")));
        return ok(d);
    }

    /** A promotion code (a seeded one or another trainee's) adds its amount to the balance, once per trainee. */
    public Object usePromotionCode(Req r) {
        JSONObject t = me(r);
        String code = need(r, "promotionCode", "优惠码").toUpperCase();
        if (code.equalsIgnoreCase(t.getString("promotionCode"))) {
            throw new ApiError(1, "不能使用自己的优惠码");
        }
        Integer tid = t.getIntValue("id");
        if (state.usedCodes.containsKey(tid) && state.usedCodes.get(tid).contains(code)) {
            throw new ApiError(1, "该优惠码已经使用过");
        }
        double amount = -1;
        for (Object o : state.seed.getJSONArray("promotionCodes")) {
            if (((JSONObject) o).getString("code").equalsIgnoreCase(code)) {
                amount = ((JSONObject) o).getDoubleValue("amount");
            }
        }
        for (JSONObject other : state.trainees.values()) {
            if (amount < 0 && code.equalsIgnoreCase(other.getString("promotionCode"))) {
                amount = state.seed.getDoubleValue("shareCodeAmount");
            }
        }
        if (amount < 0) {
            throw new ApiError(1, "优惠码无效");
        }
        if (!state.usedCodes.containsKey(tid)) {
            state.usedCodes.put(tid, new java.util.HashSet<String>());
        }
        state.usedCodes.get(tid).add(code);
        state.credit(t, amount);
        state.bill(t, 1, amount, ApiState.PAY_BALANCE, "promotionCode", code);
        JSONObject d = obj("promotionCode", code, "amount", money(amount),
                "balance", money(t.getDoubleValue("balance")));
        return ok(d);
    }

    // =================================================================== 7. activities

    /**
     * Signs up for an activity (activityId, count, contact...) or pays an existing order (Id).
     * isUserPay=true pays from the balance when it covers the amount; otherwise payAmount is
     * what Alipay/WeChat must still pay (the order stays unpaid, status 8).
     */
    public Object signUpAction(Req r) {
        JSONObject t = me(r);
        JSONObject o;
        if (r.get("Id") != null) {
            o = myActivityOrder(t, intOf(r, "Id", 0));
            if (o.getIntValue("status") != 8) {
                throw new ApiError(1, "订单不需要支付");
            }
        } else {
            JSONObject a = state.activities.get(intOf(r, "activityId", 0));
            if (a == null) {
                throw new ApiError(1, "活动不存在");
            }
            if (now().compareTo(a.getString("startTime")) >= 0) {
                throw new ApiError(1, "活动已开始，不能报名");
            }
            int count = intOf(r, "count", 1);
            if (count < 1) {
                throw new ApiError(1, "报名人数不正确");
            }
            int id = state.newId();
            double amount = ApiState.round(a.getDoubleValue("amount") * count);
            o = obj("id", id, "orderNo", "A" + id + System.currentTimeMillis() % 100000, "traineeId", t.getIntValue("id"),
                    "activityId", a.getIntValue("id"), "count", count, "amount", amount, "payAmount", amount,
                    "contactName", need(r, "contactName", "联系人"), "contactTel", need(r, "contactTel", "联系电话"),
                    "contactProvice", intOf(r, "contactProvice", 0), "contactCity", intOf(r, "contactCity", 0),
                    "contactDistrict", intOf(r, "contactDistrict", 0), "contactPlace", r.get("contactPlace"),
                    "remark", r.get("remark"), "status", 8, "createdTime", now(), "billIds", new JSONArray());
            state.activityOrders.put(id, o);
        }
        double amount = o.getDoubleValue("amount");
        double fromBalance = "true".equals(r.get("isUserPay")) ? Math.min(amount, t.getDoubleValue("balance")) : 0;
        if (amount - fromBalance <= 0) {
            // the balance covers it (or it is free): paid now
            state.charge(t, amount);
            o.put("paid", amount);
            o.put("payAmount", 0);
            o.put("status", 1);
            JSONObject b = state.bill(t, 10, amount, ApiState.PAY_BALANCE, "activityOrderId", o.getIntValue("id"));
            o.getJSONArray("billIds").add(b.getIntValue("id"));
        } else {
            // the rest needs Alipay/WeChat; nothing is taken from the balance until that arrives
            o.put("payAmount", ApiState.round(amount - fromBalance));
            o.put("paymethod", intOf(r, "paymethod", 3));
        }
        JSONObject d = obj("activityOrderId", o.getIntValue("id"), "orderNo", o.getString("orderNo"),
                "payAmount", money(o.getDoubleValue("payAmount")));
        return ok(d);
    }

    public Object queryContactList(Req r) {
        JSONObject t = me(r);
        JSONArray a = new JSONArray();
        for (JSONObject c : state.contacts.values()) {
            if (c.getIntValue("traineeId") == t.getIntValue("id")) {
                a.add(contactView(c));
            }
        }
        return ok(a);
    }

    public Object addContact(Req r) {
        JSONObject t = me(r);
        String tel = need(r, "contactTel", "联系电话");
        if (!tel.matches("\\d{11}")) {
            throw new ApiError(1, "手机号码格式不正确");
        }
        JSONObject c = obj("id", state.newId(), "traineeId", t.getIntValue("id"),
                "contactName", need(r, "contactName", "联系人"), "contactTel", tel,
                "contactProvice", intOf(r, "contactProvice", 0), "contactCity", intOf(r, "contactCity", 0),
                "contactDistrict", intOf(r, "contactDistrict", 0), "contactPlace", need(r, "contactPlace", "详细地址"));
        state.contacts.put(c.getIntValue("id"), c);
        return ok(contactView(c));
    }

    public Object queryMyActionList(Req r) {
        JSONObject t = me(r);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : state.activityOrders.values()) {
            if (o.getIntValue("traineeId") == t.getIntValue("id") && !o.getBooleanValue("deleted")) {
                list.add(0, activityOrderView(o));
            }
        }
        return ok(page(r, list));
    }

    public Object queryMyActionDetail(Req r) {
        return ok(activityOrderView(myActivityOrder(me(r), intOf(r, "id", 0))));
    }

    /** Cancels an unpaid activity order (8 -> 9). */
    public Object cancelActivityOrder(Req r) {
        JSONObject o = myActivityOrder(me(r), intOf(r, "id", 0));
        if (o.getIntValue("status") != 8) {
            throw new ApiError(1, "只有未付款的订单可以取消");
        }
        o.put("status", 9);
        return ok(activityOrderView(o));
    }

    /** Removes a closed activity order (done, refunded, cancelled, expired) from the list. */
    public Object deleteActivityOrder(Req r) {
        JSONObject o = myActivityOrder(me(r), intOf(r, "id", 0));
        int st = o.getIntValue("status");
        if (st != 4 && st != 6 && st != 7 && st != 9 && st != 11) {
            throw new ApiError(1, "进行中的订单不能删除");
        }
        o.put("deleted", true);
        return ok(null);
    }

    /**
     * Applies for the refund of a paid activity order (refundOrderNo) that has not started: the order
     * waits for the organiser's review (refunding, 5); the money stays paid until then.
     */
    public Object refundActivityOrder(Req r) {
        JSONObject t = me(r);
        String orderNo = need(r, "refundOrderNo", "订单号");
        JSONObject o = null;
        for (JSONObject ao : state.activityOrders.values()) {
            if (ao.getString("orderNo").equals(orderNo) && ao.getIntValue("traineeId") == t.getIntValue("id")) {
                o = ao;
            }
        }
        if (o == null) {
            throw new ApiError(1, "订单不存在");
        }
        refreshActivityOrder(o);
        if (o.getIntValue("status") != 1) {
            throw new ApiError(1, "当前订单不能退款");
        }
        o.put("status", 5);
        o.put("refundReason", r.get("otherReason") != null ? r.get("reason") + " " + r.get("otherReason") : r.get("reason"));
        return ok(activityOrderView(o));
    }

    /** Reviews an attended activity (order status 3 -> 4); commentImgListStr holds comma-separated photo URLs. */
    public Object insertActivityComment(Req r) {
        JSONObject t = me(r);
        JSONObject o = myActivityOrder(t, intOf(r, "activityOrderId", 0));
        if (o.getIntValue("status") != 3) {
            throw new ApiError(1, "参加活动后才能评价");
        }
        JSONObject c = obj("id", state.newId(), "activityId", o.getIntValue("activityId"),
                "traineeId", t.getIntValue("id"), "createdName", displayName(t),
                "createdURL", t.getString("imageUrl"), "content", need(r, "content", "评价内容"), "createdTime", now());
        JSONArray images = new JSONArray();
        if (r.get("commentImgListStr") != null) {
            for (String url : r.get("commentImgListStr").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
        }
        c.put("images", images);
        state.activityComments.add(c);
        o.put("status", 4);
        return ok(null);
    }

    /** Comments of an activity (id), newest first, paged. */
    public Object queryActivityComment(Req r) {
        int activityId = intOf(r, "id", 0);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : state.activityComments) {
            if (c.getIntValue("activityId") == activityId) {
                JSONObject v = pick(c, "id", "content", "createdName", "createdTime");
                v.put("createdURL", state.url(c.getString("createdURL")));
                JSONArray imgs = new JSONArray();
                for (Object url : c.getJSONArray("images")) {
                    imgs.add(obj("photoURL", state.url((String) url)));
                }
                v.put("commentImgList", imgs);
                list.add(0, v);
            }
        }
        return ok(page(r, list));
    }

    // =================================================================== views

    private JSONObject traineeView(JSONObject t) {
        JSONObject v = pick(t, "id", "tel", "userName", "realName", "identity", "gender", "drivingLicenseType",
                "examLocation", "homeAddress", "homeDistinct", "workAddress", "workDistinct", "imageUrl",
                "promotionCode", "cityId");
        v.put("imageUrl", state.url(t.getString("imageUrl")));
        v.put("balance", money(t.getDoubleValue("balance")));
        if (state.cities.containsKey(t.getIntValue("cityId"))) {
            v.put("cityName", state.cities.get(t.getIntValue("cityId")).getString("name"));
        }
        return v;
    }

    /** Coach as the app's CoachInfo; price (a string) only when >= 0. */
    private JSONObject coachView(JSONObject c, double price) {
        JSONObject v = pick(c, "id", "realName", "username", "tel", "experienceYears", "ranking", "promotionCode");
        v.put("imageUrl", state.url(c.getString("imageUrl")));
        if (price >= 0) {
            v.put("price", String.valueOf(money(price)));
        }
        return v;
    }

    private JSONObject fieldView(JSONObject f) {
        JSONObject v = pick(f, "id", "name", "address", "district", "latitude", "longitude");
        JSONObject d = state.districts.get(f.getIntValue("district"));
        v.put("districtName", d == null ? "" : d.getString("name"));
        int coaches = 0;
        for (JSONObject c : state.coaches.values()) {
            coaches += c.getJSONArray("trainingFields").contains(f.getIntValue("id")) ? 1 : 0;
        }
        v.put("coachAmount", coaches);
        return v;
    }

    private JSONObject videoView(JSONObject video) {
        JSONObject v = pick(video, "id", "title", "subjectId");
        v.put("imageURL", state.url(video.getString("imageURL")));
        v.put("vedioURL", state.url(video.getString("vedioURL")));
        return v;
    }

    private JSONObject classView(JSONObject c) {
        JSONObject v = pick(c, "id", "name", "cityId");
        v.put("amount", money(c.getDoubleValue("amount")));
        v.put("photoURL", state.url(c.getString("photoURL")));
        int count = 0;
        for (JSONObject reg : state.registrations.values()) {
            count += reg.getIntValue("classId") == c.getIntValue("id") ? 1 : 0;
        }
        v.put("traineeCount", count);
        v.put("mortgageList", mortgages(c));
        return v;
    }

    private JSONArray mortgages(JSONObject c) {
        JSONArray a = new JSONArray();
        for (Object m : c.getJSONArray("mortgageList")) {
            JSONObject v = pick((JSONObject) m, "id", "order");
            v.put("amount", money(((JSONObject) m).getDoubleValue("amount")));
            a.add(v);
        }
        return a;
    }

    private JSONObject actionView(JSONObject a) {
        JSONObject v = pick(a, "id", "title", "startTime", "endTime", "activityPlace");
        v.put("photoURL", state.url(a.getString("photoURL")));
        v.put("amount", money(a.getDoubleValue("amount")));
        JSONObject city = state.cities.get(a.getIntValue("cityId"));
        v.put("cityInfo", city == null ? new JSONObject() : pick(city, "id", "name", "provinceId"));
        int count = 0;
        for (JSONObject c : state.activityComments) {
            count += c.getIntValue("activityId") == a.getIntValue("id") ? 1 : 0;
        }
        v.put("count", count);
        return v;
    }

    private JSONObject orderView(JSONObject o) {
        JSONObject v = pick(o, "id", "type", "status", "mode", "rendezvous", "distinctId", "trainingFieldId", "tradeNo",
                "createdTime", "coachId");
        JSONObject sub = state.subjects.get(o.getIntValue("subject"));
        v.put("subject", String.valueOf(o.getIntValue("subject")));
        v.put("subjectName", sub.getString("name"));
        v.put("trainDate", o.getString("date"));
        v.put("startHour", String.format("%02d:00:00", o.getIntValue("begin")));
        v.put("endHour", String.format("%02d:00:00", o.getIntValue("end")));
        v.put("price", money(o.getDoubleValue("price")));
        v.put("amount", money(o.getDoubleValue("amount")));
        v.put("coach", coachView(state.coaches.get(o.getIntValue("coachId")), o.getDoubleValue("price")));
        return v;
    }

    private JSONObject planView(JSONObject p) {
        JSONObject v = pick(p, "id", "status", "orderNo", "duration", "createdTime");
        v.put("dateStr", p.getString("date"));
        v.put("serveTime", p.getString("startTime").substring(0, 5) + "-" + p.getString("endTime").substring(0, 5));
        v.put("subjectName", state.subjects.get(p.getIntValue("subject")).getString("name"));
        JSONArray ids = p.getJSONArray("fieldIds");
        v.put("trainingFieldName", state.fields.get(ids.getInteger(0)).getString("name"));
        v.put("trainingFieldNumber", ids.size());
        v.put("amount", money(p.getDoubleValue("amount")));
        if (p.containsKey("coachId")) {
            v.put("coachImageUrl", state.url(state.coaches.get(p.getIntValue("coachId")).getString("imageUrl")));
        }
        return v;
    }

    /** A bill as the app's BillInfo: paymethod {type,name}, name, and reservation2 for a reservation payment. */
    private JSONObject billView(JSONObject b) {
        JSONObject v = pick(b, "id", "billType", "payTime");
        v.put("amount", money(b.getDoubleValue("amount")));
        int payType = b.getIntValue("payType");
        JSONObject pm = obj("type", payType, "name", PAY_NAMES[payType]);
        v.put("paymethod", pm);
        int type = b.getIntValue("billType");
        v.put("reservationType", b.getIntValue("reservationType"));
        if (b.containsKey("reservationId")) {
            JSONObject o = state.orders.get(b.getIntValue("reservationId"));
            JSONObject sub = state.subjects.get(o.getIntValue("subject"));
            JSONObject res = obj("id", o.getIntValue("id"), "subjectInfo", pick(sub, "id", "name"),
                    "trainDate", o.getString("date"),
                    "startTime", o.getString("date") + String.format(" %02d:00:00", o.getIntValue("begin")));
            v.put("reservation2", res);
            v.put("name", sub.getString("name"));
        } else if (b.containsKey("activityOrderId")) {
            JSONObject ao = state.activityOrders.get(b.getIntValue("activityOrderId"));
            v.put("name", state.activities.get(ao.getIntValue("activityId")).getString("title"));
        } else {
            v.put("name", type == 1 || type == 2 ? "优惠码" : type == 7 ? "退款" : type == 8 ? "报名缴费"
                    : type == 12 ? "发布练车" : "账户");
        }
        return v;
    }

    private JSONObject regView(JSONObject reg) {
        JSONObject v = pick(reg, "id", "tel", "realName", "gender", "identity", "classId", "status", "orderNo",
                "createdTime", "desiredTrainProvice", "desiredTrainCity", "desiredTrainDistrict", "desiredTrainPlace");
        v.put("className", state.classes.get(reg.getIntValue("classId")).getString("name"));
        v.put("amount", money(reg.getDoubleValue("amount")));
        for (String key : new String[]{"sfzzmurl", "sfzfmurl", "lifePhotoURL"}) {
            v.put(key, state.url(reg.getString(key)));
        }
        return v;
    }

    private JSONArray stages(JSONObject reg) {
        JSONArray names = state.seed.getJSONArray("progressStages");
        JSONArray times = reg.getJSONArray("stageTimes");
        JSONArray a = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            JSONObject st = obj("id", i + 1, "progressValue", names.getJSONObject(i).getString("name"),
                    "finishFlag", i < times.size() ? 1 : 0,
                    "createdTime", i < times.size() ? times.getString(i) : "",
                    "remark", i == times.size() ? names.getJSONObject(i).getString("remark") : "");
            a.add(st);
        }
        return a;
    }

    private JSONObject contactView(JSONObject c) {
        JSONObject v = pick(c, "id", "contactName", "contactTel", "contactProvice", "contactCity", "contactDistrict", "contactPlace");
        v.put("contactProviceName", nameOf(state.provinces, c.getIntValue("contactProvice")));
        v.put("contactCityName", nameOf(state.cities, c.getIntValue("contactCity")));
        v.put("contactDistrictName", nameOf(state.districts, c.getIntValue("contactDistrict")));
        return v;
    }

    private JSONObject activityOrderView(JSONObject o) {
        refreshActivityOrder(o);
        JSONObject v = contactView(o);
        v.putAll(pick(o, "id", "orderNo", "count", "status", "createdTime", "remark"));
        v.put("tradeNo", o.getString("orderNo"));
        v.put("activity", actionView(state.activities.get(o.getIntValue("activityId"))));
        v.put("amount", money(o.getDoubleValue("amount")));
        v.put("payAmount", money(o.getDoubleValue("payAmount")));
        JSONArray billList = new JSONArray();
        for (Object id : o.getJSONArray("billIds")) {
            JSONObject b = billView(state.bills.get((Integer) id));
            billList.add(pick(b, "id", "billType", "amount", "payTime", "paymethod"));
        }
        v.put("billList", billList);
        return v;
    }

    /** Paid orders become ongoing (2) at the start and attended (3) at the end; unpaid ones expire (11) at the start. */
    private void refreshActivityOrder(JSONObject o) {
        JSONObject a = state.activities.get(o.getIntValue("activityId"));
        String now = now();
        int st = o.getIntValue("status");
        if (st == 8 && now.compareTo(a.getString("startTime")) >= 0) {
            o.put("status", 11);
        } else if ((st == 1 || st == 2) && now.compareTo(a.getString("endTime")) >= 0) {
            o.put("status", 3);
        } else if (st == 1 && now.compareTo(a.getString("startTime")) >= 0) {
            o.put("status", 2);
        }
    }

    private String html(String title, String image, String body) {
        image = state.url(image);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
                + "initial-scale=1\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
                + (image == null ? "" : "<img style=\"width:100%\" src=\"" + esc(image) + "\">") + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // =================================================================== lookups and rules

    /** The trainee of the request's access_token; refused when missing or unknown. */
    private JSONObject me(Req r) {
        String token = r.get("access_token");
        if (token == null) {
            throw new ApiError(100, "请先登录");
        }
        JSONObject t = state.trainee(token);
        if (t == null) {
            throw new ApiError(100, "登录已失效，请重新登录");
        }
        return t;
    }

    /** Like me(), but no token means an anonymous caller (null). */
    private JSONObject meOpt(Req r) {
        return r.get("access_token") == null ? null : me(r);
    }

    private JSONObject coachByIdOrCode(String v) {
        for (JSONObject c : state.coaches.values()) {
            if (c.getString("promotionCode").equalsIgnoreCase(v)) {
                return c;
            }
        }
        return coach(v != null && v.matches("\\d+") ? Integer.parseInt(v) : 0);
    }

    private JSONObject coach(int id) {
        JSONObject c = state.coaches.get(id);
        if (c == null) {
            throw new ApiError(1, "教练不存在");
        }
        return c;
    }

    private JSONObject subject(int id) {
        JSONObject sub = state.subjects.get(id);
        if (sub == null) {
            throw new ApiError(1, "科目不存在");
        }
        return sub;
    }

    /** A reservation or plan of the trainee (kind null: either). */
    private JSONObject myOrder(JSONObject t, int id, String kind) {
        JSONObject o = state.orders.get(id);
        if (o == null || o.getIntValue("traineeId") != t.getIntValue("id") || (kind != null && !kind.equals(o.getString("kind")))) {
            throw new ApiError(1, "订单不存在");
        }
        return o;
    }

    private JSONObject myActivityOrder(JSONObject t, int id) {
        JSONObject o = state.activityOrders.get(id);
        if (o == null || o.getIntValue("traineeId") != t.getIntValue("id")) {
            throw new ApiError(1, "订单不存在");
        }
        return o;
    }

    /** The trainee's visible reservations in booking order; subjectName=isDrive keeps 陪驾 only. */
    private List<JSONObject> myReservations(JSONObject t, Req r) {
        boolean drive = "isDrive".equals(r.get("subjectName"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : state.orders.values()) {
            if (isRes(o) && o.getIntValue("traineeId") == t.getIntValue("id") && !o.getBooleanValue("deleted")
                    && (!drive || "陪驾".equals(state.subjects.get(o.getIntValue("subject")).getString("name")))) {
                list.add(o);
            }
        }
        return list;
    }

    private JSONObject registrationOf(JSONObject t) {
        for (JSONObject reg : state.registrations.values()) {
            if (reg.getIntValue("traineeId") == t.getIntValue("id") || reg.getString("tel").equals(t.getString("tel"))) {
                reg.put("traineeId", t.getIntValue("id"));
                return reg;
            }
        }
        return null;
    }

    /** Parses "regOrderNo_1-2_random" into the registration, the chosen unpaid instalments and their sum. */
    private JSONObject enrollment(JSONObject t, String orderNo) {
        String[] parts = orderNo.split("_");
        JSONObject reg = registrationOf(t);
        if (reg == null || !reg.getString("orderNo").equals(parts[0])) {
            throw new ApiError(1, "报名订单不存在");
        }
        JSONArray all = state.classes.get(reg.getIntValue("classId")).getJSONArray("mortgageList");
        JSONArray chosen = new JSONArray();
        double sum = 0;
        for (String order : parts.length > 1 ? parts[1].split("-") : new String[0]) {
            for (Object m : all) {
                JSONObject mo = (JSONObject) m;
                if (String.valueOf(mo.getIntValue("order")).equals(order.trim())) {
                    for (Object f : reg.getJSONArray("paidFees")) {
                        if (((JSONObject) f).getIntValue("feeId") == mo.getIntValue("id")) {
                            throw new ApiError(1, "第" + order + "期已支付");
                        }
                    }
                    chosen.add(mo);
                    sum += mo.getDoubleValue("amount");
                }
            }
        }
        if (chosen.isEmpty()) {
            throw new ApiError(1, "请选择要支付的分期");
        }
        if (chosen.size() == all.size()) {
            sum = reg.getDoubleValue("amount"); // paying everything at once costs the class price
        }
        return obj("registration", reg, "mortgages", chosen, "sum", ApiState.round(sum));
    }

    private static boolean isRes(JSONObject o) {
        return "res".equals(o.getString("kind"));
    }

    /** Whether an order holds its coach's time: live reservations, and plans a coach has taken. */
    private static boolean busy(JSONObject o) {
        int st = o.getIntValue("status");
        return isRes(o) ? st != 5 && st != 6 : o.containsKey("coachId") && (st == 0 || st == 3 || st == 4);
    }

    private static boolean overlaps(JSONObject o, String date, int begin, int end) {
        return o.getString("date").equals(date) && o.getIntValue("begin") < end && begin < o.getIntValue("end");
    }

    private List<JSONObject> overlapping(JSONObject coach, String date, int begin, int end) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : state.orders.values()) {
            if (o.getIntValue("coachId") == coach.getIntValue("id") && busy(o) && overlaps(o, date, begin, end)) {
                list.add(o);
            }
        }
        return list;
    }

    /** One-to-one needs the coach free; shared (M) needs only shared bookings, fewer than the coach's seats. */
    private boolean coachFree(JSONObject coach, String date, int begin, int end, String mode) {
        List<JSONObject> taken = overlapping(coach, date, begin, end);
        if (!"M".equals(mode)) {
            return taken.isEmpty();
        }
        for (JSONObject o : taken) {
            if (!"M".equals(o.getString("mode"))) {
                return false;
            }
        }
        return taken.size() < coach.getIntValue("seatNum");
    }

    private boolean mineWithCoach(JSONObject t, JSONObject coach, String date, int begin, int end) {
        for (JSONObject o : overlapping(coach, date, begin, end)) {
            if (o.getIntValue("traineeId") == t.getIntValue("id")) {
                return true;
            }
        }
        return false;
    }

    private static boolean teaches(JSONObject coach, int subjectId) {
        return subjectId == 0 || coach.getJSONArray("subjects").contains(subjectId);
    }

    private boolean inDistrict(JSONObject coach, int districtId) {
        for (Object id : coach.getJSONArray("trainingFields")) {
            JSONObject f = state.fields.get((Integer) id);
            if (f != null && f.getIntValue("district") == districtId) {
                return true;
            }
        }
        return false;
    }

    private int cityOf(JSONObject t) {
        return state.cities.containsKey(t.getIntValue("cityId")) ? t.getIntValue("cityId") : state.defaultCityId();
    }

    private int cityIdByName(String name) {
        for (JSONObject c : state.cities.values()) {
            if (c.getString("name").equals(name)) {
                return c.getIntValue("id");
            }
        }
        return 0;
    }

    private static void requireUnpaid(JSONObject o, int status1, int status2) {
        int st = o.getIntValue("status");
        if (st != status1 && st != status2) {
            throw new ApiError(1, "订单不需要支付");
        }
    }

    private static Number leftToPay(JSONObject t, double amount) {
        return money(Math.max(0, amount - t.getDoubleValue("balance")));
    }

    /** Only the balance can pay here: a payAmount above 0 means an Alipay/WeChat payment, which has not arrived. */
    private void payFromBalance(JSONObject t, Req r, double amount) {
        if (dbl(r, "payAmount", 0) > 0) {
            throw new ApiError(3, "第三方支付尚未到账");
        }
        state.charge(t, amount);
    }

    private void refund(JSONObject t, JSONObject o, String refKey) {
        double paid = o.getDoubleValue("paid");
        if (paid > 0) {
            state.credit(t, paid);
            JSONObject b = state.bill(t, 7, paid, ApiState.PAY_BALANCE, refKey, o.getIntValue("id"));
            b.put("reservationType", o.getIntValue("type"));
            o.put("paid", 0);
        }
    }

    private static String displayName(JSONObject t) {
        return t.getString("realName") != null ? t.getString("realName")
                : t.getString("userName") != null ? t.getString("userName") : t.getString("tel");
    }

    private static String nameOf(Map<Integer, JSONObject> rows, int id) {
        return rows.containsKey(id) ? rows.get(id).getString("name") : "";
    }

    private static ApiServer.Part firstPart(Req r) {
        if (r.parts.isEmpty()) {
            throw new ApiError(1, "没有上传文件");
        }
        return r.parts.get(0);
    }

    // =================================================================== envelope and fields

    static JSONObject ok(Object data) {
        JSONObject o = obj("ret", 0, "code", 0, "msg", "成功");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    private static String need(Req r, String name, String label) {
        String v = r.get(name);
        if (v == null) {
            throw new ApiError(1, label + "不能为空");
        }
        return v;
    }

    private static int intOf(Req r, String name, int def) {
        return parseInt(r.get(name), def);
    }

    private static int parseInt(String v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(1, "参数格式不正确: " + v);
        }
    }

    private static double dbl(Req r, String name, double def) {
        try {
            return r.get(name) == null ? def : Double.parseDouble(r.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError(1, "参数格式不正确: " + name);
        }
    }

    private static boolean isIntField(String key) {
        for (String k : INT_FIELDS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** "8", "08:00" or "08:00:00" -> 8; an end time with minutes rounds up (23:59:59 -> 24). */
    private static int hour(String v, boolean roundUp) {
        String[] p = v.split(":");
        int h = parseInt(p[0], -1);
        boolean minutes = p.length > 1 && (parseInt(p[1], 0) > 0 || (p.length > 2 && parseInt(p[2], 0) > 0));
        return roundUp && minutes ? h + 1 : h;
    }

    private static String date(String v) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.format(f.parse(v));
        } catch (ParseException e) {
            throw new ApiError(1, "日期格式不正确");
        }
    }

    /** Page of a list by page.pageNo / page.pageSize (or pageNo / pageSize); 10 a page by default. */
    private static <T> List<T> page(Req r, List<T> all) {
        int no = Math.max(1, intOf(r, "page.pageNo", intOf(r, "pageNo", 1)));
        int size = Math.max(1, intOf(r, "page.pageSize", intOf(r, "pageSize", 10)));
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JSONObject pick(JSONObject row, String... keys) {
        JSONObject v = new JSONObject(true);
        for (String k : keys) {
            if (row.get(k) != null) {
                v.put(k, row.get(k));
            }
        }
        return v;
    }

    private static JSONArray pick(Collection<JSONObject> rows, String... keys) {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) {
            a.add(pick(row, keys));
        }
        return a;
    }
}
