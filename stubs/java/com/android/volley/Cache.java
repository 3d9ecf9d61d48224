// Stand-in for VolleyPlus com.android.volley.Cache: the response cache of a RequestQueue, keyed by url.
package com.android.volley;

import java.util.Map;

public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    /** Marks the entry stale; with fullExpire it is not served at all any more. */
    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void initialize();

    void clear();

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders;

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}
