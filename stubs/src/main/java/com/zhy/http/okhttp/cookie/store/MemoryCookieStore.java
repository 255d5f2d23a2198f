// Stand-in for the okhttputils library (com.zhy.http.okhttp), which can't be had: a cookie
// store held in memory, per host.
package com.zhy.http.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {

    private final Map<String, List<Cookie>> byHost = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> list = byHost.get(url.host());
        if (list == null) {
            list = new ArrayList<>();
            byHost.put(url.host(), list);
        }
        for (Cookie cookie : cookies) {
            for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                list.add(cookie);
            }
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> list = byHost.get(url.host());
        if (list != null) {
            for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() <= System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized boolean removeAll() {
        byHost.clear();
        return true;
    }
}
