/*
 * Part of the backend stand-in (see BackendServer): the media files of the catalogue, by infohash,
 * on host media.videoapp.example (the "http" address of each file entry), which also serves the
 * peers of the P2P engine's stand-in (com.obrilor.video.mobile.p2p.FSP2P). A file is computed from
 * its hash, as long as the catalogue's filesize: an MP4 'ftyp' box and an 'mdat' box of bytes
 * drawn from SHA-1 of the hash by AdRoute.mp4 (a live channel's the same, served as a TS stream).
 *   GET /<hash>                the whole file
 *   GET /<hash>?meta           {"size":N,"piece":P}
 *   GET /<hash>?index=<i>      piece i: bytes [i*P, min((i+1)*P, N))
 * An infohash the catalogue doesn't hold, or a piece past the end, gets 404.
 */
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Locale;

final class MediaFileRoute implements BackendServer.Route {
    static final String HOST = "media.videoapp.example";
    static final int PIECE = 16 * 1024;

    static void register(BackendServer server) {
        server.route(HOST, "/", new MediaFileRoute());
    }

    @Override
    public BackendServer.Response handle(BackendServer.Request request) throws Exception {
        String hash = request.path.substring(1);
        JSONObject file = Catalogue.get().fileByHash(hash);
        if (file == null) {
            return BackendServer.Response.notFound();
        }
        byte[] media = AdRoute.mp4(hash.toLowerCase(Locale.US), file.getIntValue("filesize"));
        if (request.params.containsKey("meta")) {
            return BackendServer.Response.json("{\"size\":" + media.length + ",\"piece\":" + PIECE + "}");
        }
        String type = "live".equals(file.getString("kind")) ? "video/mp2t" : "video/mp4";
        if (!request.params.containsKey("index")) {
            return BackendServer.Response.bytes(type, media);
        }
        int index = request.intParam("index", -1);
        if (index < 0 || (long) index * PIECE >= media.length) {
            return BackendServer.Response.notFound();
        }
        int from = index * PIECE;
        return BackendServer.Response.bytes(type, Arrays.copyOfRange(media, from, Math.min(from + PIECE, media.length)));
    }
}
