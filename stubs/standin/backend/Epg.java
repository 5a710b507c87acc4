/*
 * Part of the backend stand-in (see BackendServer): the programme guide of the live channels. Each
 * live channel in catalogue.json repeats one daily schedule; the guide of a day, the programme on
 * now and next, and each programme's state (ended, on air, bookable) follow from the clock.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class Epg {
    /** The states LiveInfoDayAdapter.Status knows. */
    static final String ENDED = "2", LIVE = "3", BOOKABLE = "4";
    private static final DateTimeFormatter CODE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private Epg() {
    }

    static LocalDateTime now() {
        return LocalDateTime.now();
    }

    static String code(LocalDate d) {
        return CODE.format(d);
    }

    /** A date code (yyyyMMdd) or null when it is not one. */
    static LocalDate parse(String code) {
        try {
            return LocalDate.parse(code, CODE);
        } catch (Exception e) {
            return null;
        }
    }

    /** The week the guide offers: three days back to three days ahead, today selected. */
    static JSONObject weeks() {
        LocalDate today = now().toLocalDate();
        JSONArray weeks = new JSONArray();
        for (int i = -3; i <= 3; i++) {
            LocalDate d = today.plusDays(i);
            JSONObject w = new JSONObject(true);
            w.put("code", code(d));
            w.put("name", (i == 0 ? "今天" : WEEKDAYS[d.getDayOfWeek().getValue() - 1])
                    + " " + d.getMonthValue() + "-" + d.getDayOfMonth());
            weeks.add(w);
        }
        JSONObject o = new JSONObject(true);
        o.put("selected", code(today));
        o.put("weeks", weeks);
        return o;
    }

    /** The programmes of one live channel on one day, each with id, name, time and state. */
    static List<JSONObject> day(JSONObject live, int liveIndex, LocalDate date) {
        JSONArray schedule = live.getJSONArray("schedule");
        LocalDateTime now = now();
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < schedule.size(); i++) {
            LocalDateTime start = LocalDateTime.of(date, LocalTime.parse(schedule.getJSONObject(i).getString("at")));
            LocalDateTime end = i + 1 < schedule.size()
                    ? LocalDateTime.of(date, LocalTime.parse(schedule.getJSONObject(i + 1).getString("at")))
                    : LocalDateTime.of(date.plusDays(1), LocalTime.MIDNIGHT);
            JSONObject e = new JSONObject(true);
            // fits an int: the app parses it as the alarm id of a booking
            e.put("id", String.valueOf(date.toEpochDay() * 1000 + liveIndex * 50 + i));
            e.put("name", schedule.getJSONObject(i).getString("name"));
            e.put("timeshow", schedule.getJSONObject(i).getString("at"));
            e.put("timestamp", start.atZone(ZoneId.systemDefault()).toEpochSecond());
            e.put("endtimestamp", end.atZone(ZoneId.systemDefault()).toEpochSecond());
            e.put("status", !now.isBefore(end) ? ENDED : !now.isBefore(start) ? LIVE : BOOKABLE);
            out.add(e);
        }
        return out;
    }

    /** The programme on air now (name, timeshow). */
    static JSONObject now(JSONObject live) {
        return around(live, 0);
    }

    static JSONObject next(JSONObject live) {
        return around(live, 1);
    }

    private static JSONObject around(JSONObject live, int offset) {
        LocalDate today = now().toLocalDate();
        List<JSONObject> all = new ArrayList<>(day(live, 0, today));
        all.addAll(day(live, 0, today.plusDays(1)));
        for (int i = 0; i < all.size(); i++) {
            if (LIVE.equals(all.get(i).getString("status"))) {
                return all.get(Math.min(i + offset, all.size() - 1));
            }
        }
        return all.get(0);
    }
}
