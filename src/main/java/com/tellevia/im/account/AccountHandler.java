/*
 * Stores and looks up Account rows in the local xUtils database, keyed by vid. Every read and
 * write goes through one read-write lock shared by all instances, so lookups can overlap but saves
 * run alone.
 */
package com.tellevia.im.account;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AccountHandler {
	/**
	 * Static, so every AccountHandler shares it even though each one holds its own DbUtils.
	 */
	public static final ReadWriteLock rwl = new ReentrantReadWriteLock();
	DbUtils db;
	public AccountHandler(Context context){
		db = DbUtils.create(context);
	}
	public void saveAccount(Account account){
		try{
			// The lookup takes and releases the read lock itself before the write lock is taken
			// here; ReentrantReadWriteLock cannot upgrade a read lock, so this order keeps the
			// thread from blocking on itself.
			Account ac = getAccount(account.getVid());
			rwl.writeLock().lock();
			if(ac!=null){
				db.update(account, WhereBuilder.b("vid", "=", account.getVid()));
			}else{
				db.save(account);
			}
		}catch(DbException e){
			e.printStackTrace();
		}finally {
			rwl.writeLock().unlock();
		}
	}
	/**
	 * Returns the first row whose vid matches, or null when none exists or the query throws.
	 */
	public Account getAccount(String vid){
		Account account  = null;
		try{
			rwl.readLock().lock();
			account = db.findFirst(Selector.from(Account.class).where("vid","=",vid));
		}catch(DbException e){
			e.printStackTrace();
		}finally {
			rwl.readLock().unlock();
		}
		return account;
	}
	public Account getLastAccount(){
		Account account  = null;
		try{
			rwl.readLock().lock();
			// The true flag sorts lasttime in descending order, so the first row is the most
			// recently used account.
			account = db.findFirst(Selector.from(Account.class).orderBy("lasttime",true));
		}catch(DbException e){
			e.printStackTrace();
		}finally {
			rwl.readLock().unlock();
		}
		return account;
	}
}
