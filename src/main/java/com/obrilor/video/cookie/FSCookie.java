package com.obrilor.video.cookie;

import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Cookie管理: the cookies the app's servers set, kept for the app's HTTP requests. It is the
 * process's CookieHandler after init, so every HttpURLConnection sends and stores them. Cookies
 * with a lifetime are also kept in the local database (FSLocal), so they outlive the process;
 * session cookies live in memory only. FSLocal is initialised first.
 */
public class FSCookie implements CookieStore {
    private static final String TAG = "FSCookie";
    private static FSCookie instance = null;

    /**
     * Holds the cookies in memory and answers which ones go with a request.
     */
    private final CookieStore memory = new CookieManager().getCookieStore();

    private FSCookie() {
    }

    public static synchronized FSCookie getInstance() {
        if (instance == null) {
            instance = new FSCookie();
        }
        return instance;
    }

    /**
     * Drops the kept cookies that ran out, loads the others and installs this store as the
     * process's cookie handler.
     *
     * @param policy which cookies to accept; null accepts those of the server that was asked
     *               (CookiePolicy.ACCEPT_ORIGINAL_SERVER)
     */
    public synchronized void init(CookiePolicy policy) {
        memory.removeAll();
        long now = System.currentTimeMillis();
        FSLocal.getInstance().clearCookies(now);
        List<FSDbCookieEntity> kept = FSLocal.getInstance().getCookies();
        if (kept != null) {
            for (FSDbCookieEntity entity : kept) {
                try {
                    HttpCookie cookie = new HttpCookie(entity.getName(), entity.getValue());
                    cookie.setDomain(emptyToNull(entity.getDomain()));
                    cookie.setPath(emptyToNull(entity.getPath()));
                    cookie.setMaxAge(Math.max(1, (entity.getExpires() - now) / 1000));
                    cookie.setSecure(entity.getSecure());
                    cookie.setHttpOnly(entity.getHttpOnly());
                    cookie.setVersion(entity.getVersion());
                    cookie.setComment(emptyToNull(entity.getComment()));
                    cookie.setCommentURL(emptyToNull(entity.getCommentURL()));
                    cookie.setPortlist(emptyToNull(entity.getPortList()));
                    memory.add(emptyToNull(entity.getUri()) == null ? null : new URI(entity.getUri()), cookie);
                } catch (Exception e) {
                    FSLogcat.e(TAG, "cookie " + entity.getName() + " not loaded", e);
                }
            }
        }
        CookieHandler.setDefault(new CookieManager(this, policy));
    }

    private static String emptyToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    private static FSDbCookieEntity toEntity(URI uri, HttpCookie cookie, long expires) {
        FSDbCookieEntity entity = new FSDbCookieEntity();
        entity.setUri(uri == null ? "" : uri.toString());
        entity.setDomain(cookie.getDomain());
        entity.setName(cookie.getName());
        entity.setValue(cookie.getValue());
        entity.setPath(cookie.getPath());
        entity.setExpires(expires);
        entity.setDiscard(cookie.getDiscard());
        entity.setSecure(cookie.getSecure());
        entity.setVersion(cookie.getVersion());
        entity.setComment(cookie.getComment());
        entity.setCommentURL(cookie.getCommentURL());
        entity.setHttpOnly(cookie.isHttpOnly());
        entity.setPortList(cookie.getPortlist());
        entity.setCreateTM(System.currentTimeMillis());
        return entity;
    }

    /**
     * Cookies with a lifetime are kept in the database too; one that arrives with no lifetime
     * left is a server deleting it, and its kept row is run out.
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        if (cookie.getMaxAge() > 0 && !cookie.getDiscard()) {
            FSLocal.getInstance().addCookie(toEntity(uri, cookie,
                    System.currentTimeMillis() + cookie.getMaxAge() * 1000));
        } else if (cookie.getMaxAge() == 0) {
            FSLocal.getInstance().addCookie(toEntity(uri, cookie, 0));
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        FSLocal.getInstance().addCookie(toEntity(uri, cookie, 0));
        return memory.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        FSLocal.getInstance().clearCookies(Long.MAX_VALUE);
        return memory.removeAll();
    }
}
