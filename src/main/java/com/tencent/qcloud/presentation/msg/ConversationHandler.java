/*
 * Stores DBConversation rows in the xUtils SQLite database, each identified by the pair of the
 * current user's vid and a peer. Saving is an upsert; the class can also look up one pair, list a
 * user's conversations and delete a pair. A static read-write lock guards every operation: reads
 * take the read lock and writes take the write lock. Database errors are printed and swallowed, so
 * a failed lookup returns null and a failed write does nothing.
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

public class ConversationHandler {
    DbUtils db;
    /**
     * The lock is static, so all ConversationHandler instances share it. A thread holding the
     * write lock may still take the read lock, which is why saveConversation can call
     * getConversation without deadlocking.
     */
    public static final ReadWriteLock rwl = new ReentrantReadWriteLock();

    //获取指针
    public ConversationHandler(Context c) {
        db = DbUtils.create(c);
    }

    //保存会话
    public void saveConversation(DBConversation conversation) {
        try {
            // The write lock is held across the lookup, so two saves of a new pair can't both insert.
            // An existing row for the pair is updated; otherwise a new row is inserted.
            rwl.writeLock().lock();
            DBConversation dc = getConversation(conversation.getVid(), conversation.getPeer());
            if (dc != null) {
                // Rows are matched on vid and peer, not on the row id, so the incoming object need
                // not carry the stored row's id.
                db.update(conversation, WhereBuilder.b("vid", "=", conversation.getVid()).and("peer", "=", conversation.getPeer()));
            } else {
                db.save(conversation);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    //获取会话
    public DBConversation getConversation(String vid, String peer) {
        DBConversation conversation = null;
        try {
            rwl.readLock().lock();
            // Returns the first row for the pair, or null when no row matches or the query throws.
            conversation = db.findFirst(Selector.from(DBConversation.class).where("vid", "=", vid).and("peer", "=", peer));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        return conversation;
    }

    //获取会话列表
    public List<DBConversation> getConversations(String vid) {
        List<DBConversation> conversations = null;
        try {
            rwl.readLock().lock();
            // Leaves out any conversation whose peer is "admin". If the query throws, the method
            // returns null rather than an empty list.
            conversations = db.findAll(Selector.from(DBConversation.class).where("vid", "=", vid).and("peer", "!=", "admin"));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        return conversations;
    }

    //删除会话
    public void delete(String vid, String peer) {
        try {
            rwl.writeLock().lock();
            // Removes every row for the pair; deleting a pair that has no row is not an error.
            db.delete(DBConversation.class, WhereBuilder.b("vid", "=", vid).and("peer", "=", peer));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

}
