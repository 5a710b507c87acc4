-- 聚合站点播放页的解析脚本（由 FSLuaParser 执行）
-- parse(req)：req.url 为站点的播放页地址；页面中的 <video src="..."> 为视频文件的地址。
-- 返回的表：retcode 为 "200" 时成功，format 列出可用的清晰度，seg 按清晰度给出分段地址。

local function fail(req, code, msg)
    return { retcode = code, retmsg = msg, url = req.url, site = req.site, vid = req.vid }
end

function parse(req)
    if req.url == nil or req.url == "" then
        return fail(req, "400", "no url")
    end
    local page = http_get(req.url)
    if page == nil then
        return fail(req, "404", "page not found: " .. req.url)
    end
    local src = string.match(page, "<video[^>]-%ssrc=\"([^\"]+)\"")
    if src == nil then
        return fail(req, "500", "no video on page: " .. req.url)
    end
    local seg = { { url = src } }
    return {
        retcode = "200",
        retmsg = "ok",
        url = req.url,
        site = req.site,
        vid = req.vid,
        type = "mp4",
        start = "0",
        ["end"] = "0",
        format = { "normal" },
        seg = { normal = seg }
    }
end
