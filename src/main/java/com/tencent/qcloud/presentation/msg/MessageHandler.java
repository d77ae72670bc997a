/*
 * Persists and queries DBMessage rows for a local chat history through xUtils DbUtils, scoped by
 * vid and peer. Writers (save, mark read, soft delete, hard delete, cache clearing) take the
 * static write lock. Readers take the read lock only around the query and rebuild the objects
 * afterwards, outside the lock. Each row stores its TIMMessage and its element list as JSON
 * strings, and every read path rebuilds them with Gson, using getTIMElems to pick the element
 * class from elemType. The list, count, at-me and search queries skip rows with status 4;
 * getMessage, readMessages and getNickname do not.
 */
package com.tencent.qcloud.presentation.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.imsdk.ext.ugc.TIMUGCElem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Local message store built on xUtils DbUtils. Rows are keyed by msgId and scoped by vid and
 * peer. A status of 4 marks a row as deleted while keeping it in the table.
 */
public class MessageHandler {

    /**
     * Database handle from DbUtils.create for the Context given to the constructor.
     */
    DbUtils db;
    /**
     * Static, so one lock guards every MessageHandler instance, including the new ones
     * MsgSearch.search creates on each call.
     */
    public static final ReadWriteLock rwl = new ReentrantReadWriteLock();

    public MessageHandler(Context cxt) {
        db = DbUtils.create(cxt);
    }

    /**
     * Inserts a new row or merges into an existing one by msgId, and drops element type 0 without
     * writing. When a row exists, a read flag already set stays set and an upload value of 0 stays
     * 0. Statuses 4 and 6 also carry over, so a soft-deleted message stays hidden if it arrives
     * again. Every other field is overwritten by the incoming message. Example: old row
     * isRead=true and status 4, incoming isRead=false with another status, gives a stored row with
     * isRead=true and status 4.
     */
    public void saveMessage(DBMessage message) {
        if (message.getElemType() == 0)
            return;
        try {
            // The write lock is held across the lookup through getMessage, so no other write comes
            // between them.
            rwl.writeLock().lock();
            // getMessage takes the read lock while this thread holds the write lock, which
            // ReentrantReadWriteLock permits. It also rebuilds the old row's JSON, though only its
            // flags are used here.
            DBMessage old = getMessage(message.getMsgId());
            if (old != null) {
                if (old.isRead()) {
                    message.setRead(true);
                }
                if (old.getUpload() == 0) {
                    message.setUpload(old.getUpload());
                }
                // 保留旧记录中状态为4(已删除)或6的消息状态
                if (old.getStatus() == 4) {
                    message.setStatus(4);
                } else if (old.getStatus() == 6) {
                    message.setStatus(6);
                }
                db.update(message, WhereBuilder.b("msgId", "=", message.getMsgId()));
            } else {
                // Timestamps are in seconds. A new row without one gets the current time, so the
                // time-ordered queries and clearCache can place it.
                if (message.getTimestamp() == 0) {
                    message.setTimestamp(System.currentTimeMillis() / 1000);
                }
                db.save(message);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Returns the row for msgId with its TIMMessage and elements rebuilt from JSON, or null if
     * there is no such row or the query failed. Soft-deleted rows are returned too.
     */
    public DBMessage getMessage(String id) {
        DBMessage message = null;
        try {
            rwl.readLock().lock();
            message = db.findFirst(Selector.from(DBMessage.class).where("msgId", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        // Deserialization runs after the read lock is released; only the database access is
        // guarded.
        if (message != null) {
            Gson gson = new Gson();
            message.setMessage(gson.fromJson(message.getMessageData(), TIMMessage.class));
            message.setElems(getTIMElems(gson, message.getElemType(), message.getElemsData()));
        }
        return message;
    }

    /**
     * 将本地数据库中的一条消息标记为已删除
     *
     */
    public void removeMessage(DBMessage dbMessage) {
        // Soft delete. The passed object itself gets status 4 and the whole object is written back
        // by msgId, so any other field changed on it is written as well. The list and count
        // queries then skip the row, and saveMessage keeps the status if the message is saved
        // again.
        try {
            rwl.writeLock().lock();
            dbMessage.setStatus(4);
            db.update(dbMessage, WhereBuilder.b("msgId", "=", dbMessage.getMsgId()));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }


    /**
     * 将该会话中的所有消息设为已读
     */
    public void readMessages(String vid, String peer) {
        // Marks every row of the conversation read, soft-deleted rows included. Each unread row is
        // updated separately under a single hold of the write lock, and rows already read cause no
        // write.
        try {
            Log.e("http", "readMessages--vid : " + vid + "  peer : " + peer);
            rwl.writeLock().lock();
            List<DBMessage> messages = db.findAll(Selector.from(DBMessage.class).where("peer", "=", peer).and("vid", "=", vid));
            if(messages!=null){
                for(DBMessage message : messages)
                if (!message.isRead()) {
                    message.setRead(true);
                    db.update(message, WhereBuilder.b("msgId", "=", message.getMsgId()));
                }
            }


        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Does nothing for null and writes only when the flag actually changes. The passed object's
     * flag is set as well.
     */
    public void readMessage(DBMessage dbMessage) {
        try {
            rwl.writeLock().lock();
            if (dbMessage != null) {
                if (!dbMessage.isRead()) {
                    dbMessage.setRead(true);
                    db.update(dbMessage, WhereBuilder.b("msgId", "=", dbMessage.getMsgId()));
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * With lastTime 0 this returns the newest num non-deleted messages. Otherwise it returns the
     * newest num non-deleted messages strictly older than lastTime (seconds). Both order by timestamp
     * descending, newest first.
     */
    public List<DBMessage> getMessages(String vid, String peer, int num, long lastTime) {
        List<DBMessage> messages = null;
        try {
            rwl.readLock().lock();
            // Paging example: load with lastTime 0, then pass the timestamp of the oldest message
            // received as lastTime to fetch the next older page. Rows sharing that exact second
            // are left out by the strict "<". The result is null when the query fails.
            if (lastTime == 0) {
                messages = db.findAll(Selector.from(DBMessage.class).where("peer", "=", peer).and("vid", "=", vid).
                        and("status", "!=", 4).limit(num).orderBy("timestamp", true));
            } else {
                messages = db.findAll(Selector.from(DBMessage.class).where("timestamp", "<", lastTime).and("peer", "=", peer).and("vid", "=", vid).
                        and("status", "!=", 4).limit(num).orderBy("timestamp", true));
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        if (messages != null) {
            Gson gson = new Gson();
            for (DBMessage message : messages) {
                message.setMessage(gson.fromJson(message.getMessageData(), TIMMessage.class));
                message.setElems(getTIMElems(gson, message.getElemType(), message.getElemsData()));
            }
        }
        return messages;
    }

    /**
     * Returns the first nickname found on a message not sent by self in this conversation,
     * soft-deleted rows included, or null if there is none. The query has no ordering, so when
     * rows carry differing nicknames the pick follows the database's row order, not recency.
     */
    public String getNickname(String vid, String peer) {
        List<DBMessage> messages = null;
        try {
            rwl.readLock().lock();
            messages = db.findAll(Selector.from(DBMessage.class).where("peer", "=", peer).and("vid", "=", vid));


        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }

        if(messages!=null){
            for(DBMessage dbMessage :messages){
                if(!dbMessage.isSelf() && !TextUtils.isEmpty(dbMessage.getNickName())){
                    return dbMessage.getNickName();
                }
            }
        }


        return null;
    }

    /**
     * Counts unread, non-deleted rows of one conversation. It returns 0 when the query fails, the
     * same as for no unread rows.
     */
    public long countMessagesUnread(String vid, String peer) {
        long unread = 0;
        try {
            rwl.readLock().lock();
            unread = db.count(Selector.from(DBMessage.class).where("peer", "=", peer).and("vid", "=", vid).and("status", "!=", 4).
                    and("isRead", "=", new Boolean(false)));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        return unread;
    }
    /**
     * Total unread across every conversation of vid, leaving out group tips, group system messages
     * and the peer named "admin". The per-conversation overload above applies none of these
     * exclusions.
     */
    public long countMessagesUnread(String vid) {
        long unread = 0;
        try {
            rwl.readLock().lock();
            unread = db.count(Selector.from(DBMessage.class).where("vid", "=", vid).and("status", "!=", 4).
                    and("isRead", "=", new Boolean(false)).and("elemType", "!=", DBMessage.GroupTips).and("elemType","!=", DBMessage.GroupSystem).and("peer","!=","admin"));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        return unread;
    }

    /**
     * Returns one unread, non-deleted row flagged atMe, rebuilt from JSON, or null. No ordering is
     * given, so when several such rows exist the database decides which one comes back.
     */
    public DBMessage getMessagesAtMe(String vid, String peer) {
        DBMessage message = null;
        try {
            rwl.readLock().lock();
            message = db.findFirst(Selector.from(DBMessage.class).where("peer", "=", peer).and("vid", "=", vid).
                    and("status", "!=", 4).and("isRead", "=", new Boolean(false)).and("atMe", "=", true));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        if (message != null) {
            Gson gson = new Gson();
            message.setMessage(gson.fromJson(message.getMessageData(), TIMMessage.class));
            message.setElems(getTIMElems(gson, message.getElemType(), message.getElemsData()));
        }
        return message;
    }

    /**
     * Time 0 returns the whole conversation; otherwise only rows strictly newer than time. There
     * is no limit, and results come newest first like getMessages.
     */
    public List<DBMessage> getMessagesAfterTime(String vid, String peer, long time) {
        List<DBMessage> messages = null;
        try {
            rwl.readLock().lock();
            if (time == 0) {
                messages = db.findAll(Selector.from(DBMessage.class).where("peer", "=", peer).and("vid", "=", vid).
                        and("status", "!=", 4).orderBy("timestamp", true));
            } else {
                messages = db.findAll(Selector.from(DBMessage.class).where("timestamp", ">", time).and("peer", "=", peer).
                        and("status", "!=", 4).and("vid", "=", vid).orderBy("timestamp", true));
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        if (messages != null) {
            Gson gson = new Gson();
            for (DBMessage message : messages) {
                message.setMessage(gson.fromJson(message.getMessageData(), TIMMessage.class));
                message.setElems(getTIMElems(gson, message.getElemType(), message.getElemsData()));
            }
        }
        return messages;
    }

    /**
     * Matches the text column as a substring across all conversations of vid, newest first. The
     * input is placed between LIKE's % wildcards as given, so a % or _ inside it also acts as a
     * wildcard.
     */
    public List<DBMessage> getMessagesLike(String vid, String like) {
        List<DBMessage> messages = null;
        try {
            rwl.readLock().lock();
            messages = db.findAll(Selector.from(DBMessage.class).where("text", "like", "%" + like + "%").and("vid", "=", vid).
                    and("status", "!=", 4).orderBy("timestamp", true));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.readLock().unlock();
        }
        if (messages != null) {
            Gson gson = new Gson();
            for (DBMessage message : messages) {
                message.setMessage(gson.fromJson(message.getMessageData(), TIMMessage.class));
                message.setElems(getTIMElems(gson, message.getElemType(), message.getElemsData()));
            }
        }
        return messages;
    }

    /**
     * 清除某一会话
     *
     */
    public void delete(String vid, String peer) {
        // Hard delete of every row of the conversation, unlike removeMessage's status 4 marker. A
        // message saved again after this has no old row to merge with, so it is stored as new.
        try {
            rwl.writeLock().lock();
            db.delete(DBMessage.class, WhereBuilder.b("vid", "=", vid).and("peer", "=", peer));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Hard deletes rows older than the given number of days across all vids and peers. Example:
     * days 7 gives a cutoff of now minus 604800 seconds. Days 0 deletes every row stamped before
     * the current second.
     */
    public void clearCache(int days) {
        try {
            rwl.writeLock().lock();
            long time = System.currentTimeMillis() / 1000 - 24 * 3600 * days;
            db.delete(DBMessage.class, WhereBuilder.b("timestamp", "<", time));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Rebuilds the element list from its JSON according to elemType. An unknown type yields an
     * empty list. Every type except Text deserializes the whole array as that one element class.
     */
    public List<TIMElem> getTIMElems(Gson gson, int type, String content) {
        List<TIMElem> elems = new ArrayList<>();
        if (type == DBMessage.Text) {
            List<Map<String, Object>> list = gson.fromJson(content, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            List<TIMElem> elemList = new ArrayList<>();
            for (Map<String, Object> map : list) {
                // Text rows can mix text and face elements, so each stored map's "type" entry
                // picks TIMTextElem or TIMFaceElem and any other entry is dropped. The map is
                // turned back into JSON and read again as the chosen class.
                if (map.get("type").equals("Text")) {
                    elemList.add(gson.fromJson(gson.toJson(map), TIMTextElem.class));
                } else if (map.get("type").equals("Face")) {
                    elemList.add(gson.fromJson(gson.toJson(map), TIMFaceElem.class));
                }
            }
            elems.addAll(elemList);
        } else if (type == DBMessage.Custom) {
            List<TIMCustomElem> elemList = gson.fromJson(content, new TypeToken<List<TIMCustomElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.Image) {
            List<TIMImageElem> elemList = gson.fromJson(content, new TypeToken<List<TIMImageElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.Sound) {
            List<TIMSoundElem> elemList = gson.fromJson(content, new TypeToken<List<TIMSoundElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.Location) {
            List<TIMLocationElem> elemList = gson.fromJson(content, new TypeToken<List<TIMLocationElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.File) {
            List<TIMFileElem> elemList = gson.fromJson(content, new TypeToken<List<TIMFileElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.Face) {
            List<TIMFaceElem> elemList = gson.fromJson(content, new TypeToken<List<TIMFaceElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.GroupTips) {
            List<TIMGroupTipsElem> elemList = gson.fromJson(content, new TypeToken<List<TIMGroupTipsElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.GroupSystem) {
            List<TIMGroupSystemElem> elemList = gson.fromJson(content, new TypeToken<List<TIMGroupSystemElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.Video) {
            List<TIMVideoElem> elemList = gson.fromJson(content, new TypeToken<List<TIMVideoElem>>() {
            }.getType());
            elems.addAll(elemList);
        } else if (type == DBMessage.UGC) {
            List<TIMUGCElem> elemList = gson.fromJson(content, new TypeToken<List<TIMUGCElem>>() {
            }.getType());
            elems.addAll(elemList);
        }

        return elems;
    }
}
