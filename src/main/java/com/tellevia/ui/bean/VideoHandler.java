/*
 * Wraps an xUtils DbUtils database to store and query Video, Category, Version, RecommendAD,
 * RecommendCategory and History rows. Every query, insert, update and delete runs under one static
 * ReentrantReadWriteLock shared by all instances: reads take the read lock, writes the write lock.
 * The Video, Category, Version and History saves first look up an existing row, then insert or
 * update it. Recommendation tables are only appended to or cleared wholesale, and
 * getRecommendCategories enriches stored rows through further lookups. A DbException is printed
 * and yields null or no change instead of propagating.
 */
package com.tellevia.ui.bean;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VideoHandler {
	/**
	 * One DbUtils per instance, created from the Context; instances coordinate only through the
	 * static lock.
	 */
	DbUtils db;
	/**
	 * Static, so locking spans every VideoHandler in the process, but only calls made through this
	 * class are guarded.
	 */
	public static final ReadWriteLock rwl = new ReentrantReadWriteLock();
	
	public VideoHandler(Context context) {
		this.db = DbUtils.create(context);
	}
	
	/**
	 * Insert-or-update keyed on the video's id.
	 */
	public void saveVideo(Video video) {
		try {
			Video tmpVideo = getVideo(video.getId());
			// Taken only after getVideo has released its read lock; this lock cannot upgrade a
			// held read lock, so acquiring it while reading would block forever.
			rwl.writeLock().lock();
			if (tmpVideo == null) {
				db.save(video);
			} else {
				db.update(video, WhereBuilder.b("id", "=", video.getId()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	public Video getVideo(int id) {
		Video video = null;
		try {
			rwl.readLock().lock();
			video = db.findFirst(Selector.from(Video.class).where("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return video;
	}
	
	public List<Video> getVideos(int fid) {
		List<Video> videos = null;
		try {
			rwl.readLock().lock();
			// Videos whose fid equals the argument, ordered by num ascending since the descending
			// flag is false.
			videos = db.findAll(Selector.from(Video.class).where("fid", "=", fid).orderBy("num", false));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return videos;
	}
	public List<Video> getVideos20() {
		List<Video> videos = null;
		try {
			rwl.readLock().lock();
			// SQL applies the order before the limit, so this returns the 20 rows with the largest
			// ids, largest first.
			videos = db.findAll(Selector.from(Video.class).limit(20).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return videos;
	}
	public List<Video> findVideos(String key) {
		List<Video> videos = null;
		// Matches titles containing the key's characters in order, with anything between them
		char[] chars = key.toCharArray();
		// For key "abc" this builds "%a%b%c%", which matches "a xbc". An empty key gives "%",
		// which matches every non-null title. A % or _ in the key acts as a wildcard.
		String newkey = "%";
		for (int i = 0; i < chars.length; i++) {
			newkey += chars[i] + "%";
		}
		try {
			rwl.readLock().lock();
			videos = db.findAll(Selector.from(Video.class).where("title", "like", newkey));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return videos;
	}
	
	
	public void saveCategory(Category category) {
		try {
			// Same lookup-then-lock insert-or-update as saveVideo, keyed on the category's id.
			Category tmpCategory = getCategory(category.getId());
			
			rwl.writeLock().lock();
			if (tmpCategory == null) {
				db.save(category);
			} else {
				db.update(category, WhereBuilder.b("id", "=", category.getId()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	public Category getCategory(int id) {
		Category category = null;
		try {
			rwl.readLock().lock();
			category = db.findFirst(Selector.from(Category.class).where("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return category;
	}
	
	public List<Category> getCategories(int fid) {
		List<Category> categories = null;
		try {
			rwl.readLock().lock();
			// Only direct children of fid are returned, ordered by num ascending; the unfiltered
			// overload below returns all categories in that order.
			categories = db.findAll(Selector.from(Category.class).where("fid", "=", fid).orderBy("num", false));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return categories;
	}
	
	public List<Category> getCategories() {
		List<Category> categories = null;
		try {
			rwl.readLock().lock();
			categories = db.findAll(Selector.from(Category.class).orderBy("num", false));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return categories;
	}
	
	/**
	 * Keeps a single Version row: when any row exists, the first one found is updated, matched by
	 * that stored row's id rather than the argument's id.
	 */
	public void saveVersion(Version version) {
		try {
			Version tmpVersion = getVersion();
			rwl.writeLock().lock();
			if (tmpVersion == null) {
				db.save(version);
			} else {
				db.update(version, WhereBuilder.b("id", "=", tmpVersion.getId()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	public Version getVersion() {
		Version version = null;
		try {
			rwl.readLock().lock();
			version = db.findFirst(Selector.from(Version.class));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return version;
	}
	
	/**
	 * Always inserts without checking for an existing row; removeAllRecommendADs clears the whole
	 * table.
	 */
	public void saveRecommendAD(RecommendAD recommendAD) {
		try {
			rwl.writeLock().lock();
			db.save(recommendAD);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	public List<RecommendAD> getRecommendADs() {
		List<RecommendAD> recommendADs = null;
		try {
			rwl.readLock().lock();
			recommendADs = db.findAll(Selector.from(RecommendAD.class).orderBy("id", false));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return recommendADs;
	}
	
	public void removeAllRecommendADs() {
		try {
			rwl.writeLock().lock();
			db.deleteAll(RecommendAD.class);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	/**
	 * Plain insert like saveRecommendAD; removeAllRecommendCategories empties the table.
	 */
	public void saveRecommendCategory(RecommendCategory recommendCategory) {
		try {
			rwl.writeLock().lock();
			db.save(recommendCategory);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	public List<RecommendCategory> getRecommendCategories() {
		List<RecommendCategory> recommendCategories = null;
		try {
			rwl.readLock().lock();
			recommendCategories = db.findAll(Selector.from(RecommendCategory.class).orderBy("id", false));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		
		// Enrichment runs after the read lock is released, and each lookup below takes its own
		// read lock, so rows can change between lookups.
		if (recommendCategories != null && recommendCategories.size() > 0) {
			for (int i = 0, len = recommendCategories.size(); i < len; i++) {
				// An id of 0 or less means no category is looked up; a missing id still sets the
				// category to null.
				if (recommendCategories.get(i).getId() > 0) {
					recommendCategories.get(i).setCategory(getCategory(recommendCategories.get(i).getId()));
				}
				// A fresh list each time. Only slots above 0 are looked up, in slot order 1 to 8,
				// e.g. slots 3, 0, 7 give [video 3, video 7]. An id with no stored video adds a
				// null entry.
				recommendCategories.get(i).setVideos(new ArrayList<Video>());
				if (recommendCategories.get(i).getVideoid_1() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_1()));
				}
				if (recommendCategories.get(i).getVideoid_2() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_2()));
				}
				if (recommendCategories.get(i).getVideoid_3() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_3()));
				}
				if (recommendCategories.get(i).getVideoid_4() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_4()));
				}
				if (recommendCategories.get(i).getVideoid_5() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_5()));
				}
				if (recommendCategories.get(i).getVideoid_6() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_6()));
				}
				if (recommendCategories.get(i).getVideoid_7() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_7()));
				}
				if (recommendCategories.get(i).getVideoid_8() > 0) {
					recommendCategories.get(i).getVideos().add(getVideo(recommendCategories.get(i).getVideoid_8()));
				}
				// Walk up the parent chain to the top-level category
				Category tmpCategory = recommendCategories.get(i).getCategory();
				// Example: category 12 has fid 4, and category 4 has fid 0, so fid becomes 4. If a
				// parent lookup returns null, the chain ends at null and fid stays unchanged. The
				// fid chain must reach 0 or a missing id, or this loop never ends.
				while (tmpCategory != null) {
					if (tmpCategory.getFid() != 0) {
						tmpCategory = getCategory(tmpCategory.getFid());
					} else {
						break;
					}
				}
				if (tmpCategory != null) {
					recommendCategories.get(i).setFid(tmpCategory.getId());
				}
			}
		}
		
		return recommendCategories;
	}
	
	public void removeAllRecommendCategories() {
		try {
			rwl.writeLock().lock();
			db.deleteAll(RecommendCategory.class);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	/**
	 * Insert-or-update keyed on id. It stamps lasttime on the passed object with the current epoch
	 * milliseconds under the write lock, so getHistories ranks this entry newest.
	 */
	public void saveHistory(History history) {
		try {
			History historyTmp = getHistory(history.getId());
			rwl.writeLock().lock();
			history.setLasttime(System.currentTimeMillis());
			if (historyTmp == null) {
				db.save(history);
			} else {
				db.update(history, WhereBuilder.b("id", "=", history.getId()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	public History getHistory(int id) {
		History history = null;
		try {
			rwl.readLock().lock();
			history = db.findFirst(Selector.from(History.class).where("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return history;
	}
	
	public List<History> getHistories() {
		List<History> histories = null;
		try {
			rwl.readLock().lock();
			// At most 50 rows, largest lasttime first, i.e. the 50 most recently saved.
			histories = db.findAll(Selector.from(History.class).limit(50).orderBy("lasttime", true));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.readLock().unlock();
		}
		return histories;
	}
	
	public void removeHistories() {
		try {
			rwl.writeLock().lock();
			db.deleteAll(History.class);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			rwl.writeLock().unlock();
		}
	}
}
