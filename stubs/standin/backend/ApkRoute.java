/*
 * Part of the backend stand-in (see BackendServer): the app-update download server. It serves the
 * installation package a version's update answer points at, GET http://update.videoapp.example/apk/<name>,
 * as a small ZIP file made from the name (the same bytes each time), so that its MD5 can be told
 * in the update answer: url(name) and md5(name) are for the update-check route.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApkRoute implements BackendServer.Route {
    public static final String HOST = "update.videoapp.example";
    public static final String PREFIX = "/apk/";

    static void register(BackendServer server) {
        server.route(HOST, PREFIX, new ApkRoute());
    }

    /** The download URL of a package file name, e.g. "VideoHD_2.6.0.apk". */
    public static String url(String name) {
        return "http://" + HOST + PREFIX + name;
    }

    /** The package file's bytes: a ZIP holding one entry that names the file. */
    public static byte[] bytes(String name) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            ZipEntry entry = new ZipEntry("assets/standin-package.txt");
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(("stand-in installation package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lower-case hex MD5 of bytes(name). */
    public static String md5(String name) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes(name))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BackendServer.Response handle(BackendServer.Request request) {
        String name = request.path.substring(PREFIX.length());
        if (!"GET".equals(request.method) || !name.endsWith(".apk") || name.contains("/")) {
            return BackendServer.Response.notFound();
        }
        return BackendServer.Response.bytes("application/vnd.android.package-archive", bytes(name));
    }
}
