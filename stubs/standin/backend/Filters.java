/*
 * Part of the backend stand-in (see BackendServer): the filter pages (media, short video and
 * aggregate retrieval). The filters a channel offers are the categories, areas and years its
 * items have; a retrieval keeps the items matching the chosen options and sorts them by the
 * chosen order.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

final class Filters {
    static final String ALL = "all";
    /** filter codes as the retrieval requests send them back */
    static final String CATE = "cate", AREA = "area", YEAR = "year", ORDER = "order";

    private Filters() {
    }

    /** FSBaseEntity.Filter list (category, and area and year when asked) of these items. */
    static JSONArray filters(List<JSONObject> items, boolean areaAndYear) {
        TreeSet<String> cates = new TreeSet<>(), areas = new TreeSet<>(), years = new TreeSet<>(Collections.reverseOrder());
        for (JSONObject it : items) {
            for (String cate : it.getString("category").split(",")) {
                cates.add(cate.trim());
            }
            if (it.getString("area") != null) {
                areas.add(it.getString("area"));
            }
            if (it.getString("release") != null && it.getString("release").length() >= 4) {
                years.add(it.getString("release").substring(0, 4));
            }
        }
        JSONArray out = new JSONArray();
        out.add(filter(CATE, "类型", cates));
        if (areaAndYear) {
            out.add(filter(AREA, "地区", areas));
            out.add(filter(YEAR, "年份", years));
        }
        return out;
    }

    private static JSONObject filter(String code, String name, Iterable<String> values) {
        JSONArray options = new JSONArray();
        options.add(Api.obj("id", ALL, "name", "全部"));
        for (String v : values) {
            options.add(Api.obj("id", v, "name", v));
        }
        return Api.obj("code", code, "name", name, "selected", ALL, "options", options);
    }

    /** FSBaseEntity.Order: most watched, newest, best rated (the last only where there are scores). */
    static JSONObject orders(boolean withScore) {
        JSONArray options = new JSONArray();
        options.add(Api.obj("id", "hot", "name", "最热"));
        options.add(Api.obj("id", "new", "name", "最新"));
        if (withScore) {
            options.add(Api.obj("id", "score", "name", "评分"));
        }
        return Api.obj("code", ORDER, "name", "排序", "selected", "hot", "options", options);
    }

    /** The items matching the request's filter options, in its order; null for an unknown order. */
    static List<JSONObject> retrieve(List<JSONObject> items, BackendServer.Request req, final Catalogue c) {
        List<JSONObject> out = new ArrayList<>();
        String cate = req.param(CATE, ALL), area = req.param(AREA, ALL), year = req.param(YEAR, ALL);
        for (JSONObject it : items) {
            boolean ok = ALL.equals(cate) || ("," + it.getString("category") + ",").contains("," + cate + ",");
            ok &= ALL.equals(area) || area.equals(it.getString("area"));
            ok &= ALL.equals(year) || (it.getString("release") != null && it.getString("release").startsWith(year));
            if (ok) {
                out.add(it);
            }
        }
        String order = req.param(ORDER, "hot");
        if ("hot".equals(order)) {
            Collections.sort(out, (a, b) -> Long.compare(c.vv(b, "total"), c.vv(a, "total")));
        } else if ("new".equals(order)) {
            Collections.sort(out, (a, b) -> b.getString("release").compareTo(a.getString("release")));
        } else if ("score".equals(order)) {
            Collections.sort(out, (a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
        } else {
            return null;
        }
        return out;
    }
}
