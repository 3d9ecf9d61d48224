// Stand-in for VolleyPlus com.android.volley.cache.DiskLruBasedCache: a size-capped disk cache, one data file (named by getFilenameForKey) and one ".meta" file per entry, least recently used dropped first.
package com.android.volley.cache;

import com.android.volley.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Map;

public class DiskLruBasedCache implements Cache {
    private static final String META_SUFFIX = ".meta";

    public static class ImageCacheParams {
        public File diskCacheDir;
        public int diskCacheSize;

        public ImageCacheParams(File diskCacheDir, int diskCacheSize) {
            this.diskCacheDir = diskCacheDir;
            this.diskCacheSize = diskCacheSize;
        }
    }

    private final File mRootDirectory;
    private final long mMaxCacheSizeInBytes;

    public DiskLruBasedCache(ImageCacheParams params) {
        mRootDirectory = params.diskCacheDir;
        mMaxCacheSizeInBytes = params.diskCacheSize;
    }

    /** The name of the file that holds the data of this key: the MD5 hex of the key. */
    public String getFilenameForKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(key.hashCode());
        }
    }

    @Override
    public synchronized void initialize() {
        if (!mRootDirectory.exists()) {
            mRootDirectory.mkdirs();
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File dataFile = new File(mRootDirectory, getFilenameForKey(key));
        Entry entry = readMeta(key);
        if (entry == null || !dataFile.exists()) {
            return null;
        }
        try {
            byte[] data = new byte[(int) dataFile.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(dataFile));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            entry.data = data;
            dataFile.setLastModified(System.currentTimeMillis());
            return entry;
        } catch (IOException e) {
            remove(key);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        initialize();
        File dataFile = new File(mRootDirectory, getFilenameForKey(key));
        try {
            FileOutputStream out = new FileOutputStream(dataFile);
            try {
                out.write(entry.data);
            } finally {
                out.close();
            }
            writeMeta(key, entry);
        } catch (IOException e) {
            remove(key);
            return;
        }
        prune();
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Entry entry = readMeta(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            try {
                writeMeta(key, entry);
            } catch (IOException e) {
                remove(key);
            }
        }
    }

    @Override
    public synchronized void remove(String key) {
        String name = getFilenameForKey(key);
        new File(mRootDirectory, name).delete();
        new File(mRootDirectory, name + META_SUFFIX).delete();
    }

    @Override
    public synchronized void clear() {
        File[] metaFiles = listMetaFiles();
        for (File meta : metaFiles) {
            dataFileOf(meta).delete();
            meta.delete();
        }
    }

    private File[] listMetaFiles() {
        File[] files = mRootDirectory.listFiles((dir, name) -> name.endsWith(META_SUFFIX));
        return files == null ? new File[0] : files;
    }

    private File dataFileOf(File meta) {
        String name = meta.getName();
        return new File(mRootDirectory, name.substring(0, name.length() - META_SUFFIX.length()));
    }

    /** Deletes the least recently used entries until the cache is under its size. */
    private void prune() {
        File[] metaFiles = listMetaFiles();
        long total = 0;
        for (File meta : metaFiles) {
            total += meta.length() + dataFileOf(meta).length();
        }
        if (total <= mMaxCacheSizeInBytes) {
            return;
        }
        Arrays.sort(metaFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(dataFileOf(a).lastModified(), dataFileOf(b).lastModified());
            }
        });
        for (File meta : metaFiles) {
            if (total <= mMaxCacheSizeInBytes * 9 / 10) {
                break;
            }
            File data = dataFileOf(meta);
            total -= meta.length() + data.length();
            data.delete();
            meta.delete();
        }
    }

    private Entry readMeta(String key) {
        File metaFile = new File(mRootDirectory, getFilenameForKey(key) + META_SUFFIX);
        if (!metaFile.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(metaFile));
            try {
                if (!key.equals(in.readUTF())) {
                    return null;
                }
                Entry entry = new Entry();
                entry.etag = in.readBoolean() ? in.readUTF() : null;
                entry.serverDate = in.readLong();
                entry.lastModified = in.readLong();
                entry.ttl = in.readLong();
                entry.softTtl = in.readLong();
                int count = in.readInt();
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < count; i++) {
                    headers.put(in.readUTF(), in.readUTF());
                }
                entry.responseHeaders = headers;
                return entry;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void writeMeta(String key, Entry entry) throws IOException {
        DataOutputStream out = new DataOutputStream(
                new FileOutputStream(new File(mRootDirectory, getFilenameForKey(key) + META_SUFFIX)));
        try {
            out.writeUTF(key);
            out.writeBoolean(entry.etag != null);
            if (entry.etag != null) {
                out.writeUTF(entry.etag);
            }
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    out.writeUTF(header.getKey());
                    out.writeUTF(header.getValue());
                }
            }
        } finally {
            out.close();
        }
    }
}
