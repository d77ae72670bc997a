/*
 * Stores Keys rows in the xUtils SQLite database, each identified by its key string. Saving is an
 * upsert that stamps the current time. The class can also look up one key, list the most recently
 * saved keys up to a limit, and delete them all. A static read-write lock guards every operation;
 * it is separate from ConversationHandler's lock. Database errors are printed and swallowed.
 */
package com.tencent.qcloud.presentation.msg;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class KeysHandler {
    DbUtils db;
    public static final ReadWriteLock rwl = new ReentrantReadWriteLock();

    //获取指针
    public KeysHandler(Context c) {
        db = DbUtils.create(c);
    }

    //保存key
    public void saveKeys(Keys keys){
        try {
            rwl.writeLock().lock();
            // This lookup runs under the write lock, which is allowed because the write holder may
            // also take the read lock. Two saves of the same new key therefore cannot both insert.
            Keys ks = getKeys(keys.getKey());
            // The timestamp is refreshed on both insert and update, so getKeyList ranks a key by
            // its last save.
            keys.setTimestamp(System.currentTimeMillis());
            if (ks != null) {
                db.update(keys, WhereBuilder.b("key", "=", ks.getKey()));
            } else {
                db.save(keys);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    //获取keys
    public Keys getKeys(String key){
        Keys keys = null;
        try {
            rwl.readLock().lock();
            keys = db.findFirst(Selector.from(Keys.class).where("key", "=", key));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        return keys;
    }

    //获取keys列表
    public List<Keys> getKeyList(int limit){
        List<Keys> keys = null;
        try {
            rwl.readLock().lock();
            // Returns at most limit rows, newest timestamp first, since true sorts descending.
            // Returns null if the query throws.
            keys = db.findAll(Selector.from(Keys.class).limit(limit).orderBy("timestamp", true));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        return keys;
    }

    //清空keys
    public void clearKeys(){
        try {
            rwl.writeLock().lock();
            // Removes every Keys row regardless of key.
            db.deleteAll(Keys.class);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }
}
