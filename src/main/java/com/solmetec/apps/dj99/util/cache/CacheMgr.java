package com.solmetec.apps.dj99.util.cache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.util.FileUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Byte cache by category and key. A record is the expiry time (ms, 8 bytes) followed by the data.
 * It is kept in MemoryCache and on disk as <cache dir>/http_cache/<category>/<md5 of key>, so an
 * entry outlives the process.
 */
public class CacheMgr {
    private static CacheMgr _ins;

    private static final String CACHE_DIR = "http_cache";
    /**
     * clearAll renames the cache folder to this prefix plus the time; cleanDelayDeletFile deletes
     * such folders.
     */
    private static final String DELAY_DELETE_PREFIX = "http_cache_delete_";

    /**
     * Part of every MemoryCache key. MemoryCache cannot drop entries, so clearAll raises this and
     * the old entries are no longer found; MemoryCache evicts them by size.
     */
    private int nGeneration = 0;

    public static CacheMgr getInstance() {
        if (_ins == null) {
            _ins = new CacheMgr();
        }
        return _ins;
    }

    private CacheMgr() {
    }

    /**
     * The cached data, also when it is out of time (isOutOfTime tells); null when nothing is
     * cached.
     */
    public byte[] readBytes(String category, String key) {
        byte[] record = readRecord(category, key);
        if (record == null) {
            return null;
        }
        return Arrays.copyOfRange(record, 8, record.length);
    }

    /**
     * True when the entry's time has passed or nothing is cached.
     */
    public boolean isOutOfTime(String category, String key) {
        byte[] record = readRecord(category, key);
        if (record == null) {
            return true;
        }
        return System.currentTimeMillis() > ByteBuffer.wrap(record).getLong();
    }

    /**
     * Keeps data for timeCount units of timeUnit seconds, e.g. (24 * 60 * 60, 1) for one day,
     * replacing an earlier entry under the same key.
     */
    public void cache(String category, int timeUnit, int timeCount, String key, byte[] data) {
        long expire = System.currentTimeMillis() + 1000L * timeUnit * timeCount;
        byte[] record = ByteBuffer.allocate(8 + data.length).putLong(expire).put(data).array();
        MemoryCache.getIns().updateCache(memoryKey(category, key), record);

        File file = cacheFile(category, key);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(record);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets every entry. The folder on disk is only renamed here; cleanDelayDeletFile deletes it.
     */
    public void clearAll() {
        nGeneration++;
        File cacheDir = App.getContext().getCacheDir();
        new File(cacheDir, CACHE_DIR).renameTo(new File(cacheDir, DELAY_DELETE_PREFIX + System.currentTimeMillis()));
    }

    /**
     * Deletes the folders that clearAll set aside.
     */
    public void cleanDelayDeletFile() {
        File[] files = App.getContext().getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(DELAY_DELETE_PREFIX)) {
                FileUtils.deleteAllFile(file.getAbsolutePath());
                file.delete();
            }
        }
    }

    /**
     * From memory, else from disk (then kept in memory too); null when missing or shorter than
     * its time field.
     */
    private byte[] readRecord(String category, String key) {
        String memKey = memoryKey(category, key);
        byte[] record = MemoryCache.getIns().getCache(memKey);
        if (record != null) {
            return record;
        }

        File file = cacheFile(category, key);
        if (!file.exists() || file.length() < 8) {
            return null;
        }
        record = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(record);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MemoryCache.getIns().updateCache(memKey, record);
        return record;
    }

    private String memoryKey(String category, String key) {
        return nGeneration + "/" + category + "/" + key;
    }

    private File cacheFile(String category, String key) {
        File dir = new File(new File(App.getContext().getCacheDir(), CACHE_DIR), category);
        return new File(dir, new Md5FileNameGenerator().generate(key));
    }
}
