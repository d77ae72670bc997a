/*
 * Exercises VideoHandler's local store through one handler on the test application: videos,
 * categories, recommended categories and ads, the version record and watch history. Beans are
 * parsed by Gson from compact JSON. titles flattens any mix of Video, Category and History rows
 * into their titles, so orders can be compared as lists. Saving an existing id replaces that row,
 * and later steps rely on it.
 */
package com.tellevia.ui.bean;

import com.google.gson.Gson;
import com.tellevia.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VideoHandlerTest extends AppTest {
    private static <T> T bean(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    private static List<Object> titles(List<?> rows) {
        List<Object> out = new ArrayList<>();
        // Any row that is neither a Video nor a Category is cast to History.
        for (Object r : rows) out.add(r instanceof Video ? ((Video) r).getTitle() : r instanceof Category ? ((Category) r).getTitle() : ((History) r).getTitle());
        return out;
    }

    /** Job 20: videos, categories, recommendations, version and history are stored, updated, ordered, searched and cleared. */
    @Test
    public void keepsTheCatalogue() {
        VideoHandler h = new VideoHandler(RuntimeEnvironment.getApplication());
        // This saves 22 videos under fid 9 with num 11 to 32, which is more than the 20 that
        // getVideos20 returns.
        for (int i = 1; i <= 22; i++)
            h.saveVideo(bean("{id:" + i + ",fid:9,num:" + (i + 10) + ",title:'视频" + i + "'}", Video.class));
        // Ids 1 to 3 are saved again under fid 7, replacing their earlier rows, so the total stays
        // at 22.
        h.saveVideo(bean("{id:1,fid:7,num:2,title:'增值税申报'}", Video.class));
        h.saveVideo(bean("{id:2,fid:7,num:1,title:'个人所得税汇算'}", Video.class));
        h.saveVideo(bean("{id:3,fid:7,num:3,title:'企业所得税'}", Video.class));
        assertEquals("增值税申报", h.getVideo(1).getTitle());
        assertNull(h.getVideo(99));
        // getVideos(fid) orders by num ascending: num 1, 2 and 3 belong to ids 2, 1 and 3.
        assertEquals(List.of("个人所得税汇算", "增值税申报", "企业所得税"), titles(h.getVideos(7)));
        List<Video> latest = h.getVideos20();
        assertEquals(20, latest.size());
        // The highest ids come first, 22 down to 3, so ids 2 and 1 are left out even though they
        // were saved last.
        assertEquals(22, latest.get(0).getId());
        assertEquals(3, latest.get(19).getId());
        // The search text must match as one substring: "所税" occurs in two titles, and the reversed
        // "税所" occurs in none.
        assertEquals(List.of("个人所得税汇算", "企业所得税"), titles(h.findVideos("所税")));
        assertTrue(h.findVideos("税所").isEmpty());

        h.saveCategory(bean("{id:3,fid:0,num:1,title:'税种'}", Category.class));
        h.saveCategory(bean("{id:12,fid:3,num:2,title:'增值税'}", Category.class));
        h.saveCategory(bean("{id:13,fid:3,num:1,title:'所得税'}", Category.class));
        // Saving id 12 again renames it and gives it num 3, so within fid 3 it now sorts after id
        // 13, which has num 1.
        h.saveCategory(bean("{id:12,fid:3,num:3,title:'增值税专题'}", Category.class));
        assertEquals(List.of("所得税", "增值税专题"), titles(h.getCategories(3)));
        // Without a fid, every category is returned: the root with fid 0 first, then its children
        // in num order.
        assertEquals(List.of("税种", "所得税", "增值税专题"), titles(h.getCategories()));

        // Recommendation slots refer to video ids. videoid_1 = 2 and videoid_3 = 1 come back as
        // those two videos in slot order, with the absent slot 2 skipped. The fid comes from
        // category 12, which has fid 3.
        h.saveRecommendCategory(bean("{id:12,videoid_1:2,videoid_3:1}", RecommendCategory.class));
        RecommendCategory rc = h.getRecommendCategories().get(0);
        assertEquals("增值税专题", rc.getCategory().getTitle());
        assertEquals(List.of("个人所得税汇算", "增值税申报"), titles(rc.getVideos()));
        assertEquals(3, rc.getFid());
        h.removeAllRecommendCategories();
        assertTrue(h.getRecommendCategories().isEmpty());

        h.saveRecommendAD(bean("{title:'广告一'}", RecommendAD.class));
        h.saveRecommendAD(bean("{title:'广告二'}", RecommendAD.class));
        assertEquals(2, h.getRecommendADs().size());
        h.removeAllRecommendADs();
        assertTrue(h.getRecommendADs().isEmpty());

        // After the second save, the stored version keeps id 1 but carries the newer videolast.
        h.saveVersion(bean("{id:1,videolast:'2024-01-01'}", Version.class));
        h.saveVersion(bean("{id:5,videolast:'2024-02-01'}", Version.class));
        assertEquals("2024-02-01", h.getVersion().getVideolast());
        assertEquals(1, h.getVersion().getId());

        // Id 1 is saved twice. The second save restamps the existing entry instead of adding one,
        // so history holds two entries with id 1 the newest.
        for (String json : new String[]{"{id:1,title:'增值税申报'}", "{id:2,title:'个人所得税汇算'}", "{id:1,title:'增值税申报'}"}) {
            History history = bean(json, History.class);
            h.saveHistory(history);
            // The stamp is the real clock's: let it move on, so the next save is stamped later.
            while (System.currentTimeMillis() <= history.getLasttime()) Thread.yield();
        }
        // Histories are listed newest first by lasttime.
        assertEquals(List.of("增值税申报", "个人所得税汇算"), titles(h.getHistories()));
        assertTrue(h.getHistory(1).getLasttime() > h.getHistory(2).getLasttime());
        h.removeHistories();
        assertTrue(h.getHistories().isEmpty());
    }
}
