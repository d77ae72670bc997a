/*
 * Binds rows of four list adapters to Gson-parsed beans. It checks each row's visible texts and
 * thumbnail height against the screen width and density that Session holds after initialize. The
 * helpers read a TextView's text, reporting hidden views as "(hidden)", read the icon's layout
 * height, and build history JSON whose lasttime is in epoch milliseconds in the system zone.
 */
package com.tellevia.ui.adapter;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellevia.AppTest;
import com.tellevia.ui.bean.Category;
import com.tellevia.ui.bean.History;
import com.tellevia.ui.bean.Video;
import com.tellevia.util.Session;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class VideoAdaptersTest extends AppTest {
    private static String text(View row, int id) {
        TextView v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "(hidden)";
    }

    private static int iconHeight(View row) {
        return row.findViewById(R.id.ivIcon).getLayoutParams().height;
    }

    private static String history(String title, String time) {
        // The local time is read in the system zone so the expected date and time match the wall
        // clock given here. For example, "2024-03-05T10:00" must show as date 2024-03-05 and time
        // 10:00.
        long ms = LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return "{title:'" + title + "',lasttime:" + ms + "}";
    }

    /** Job 20: the video, category and history adapters bind titles, sized thumbnails, times and day headers. */
    @Test
    public void bindRows() {
        Application app = RuntimeEnvironment.getApplication();
        // Session must be initialised before the adapters bind rows; the expected heights below
        // use the same screen_width and screen_density values.
        Session.getSession().initialize(app);
        int width = (int) Session.getSession().get("screen_width");
        float density = (float) Session.getSession().get("screen_density");
        ListView parent = new ListView(app);
        Gson gson = new Gson();
        List<Video> videos = Arrays.asList(gson.fromJson("[{id:1,title:'增值税申报'},{id:2,title:'个人所得税汇算'},{id:3,title:'企业所得税'}]", Video[].class));

        FindVideoAdapter find = new FindVideoAdapter();
        find.setVideos(videos);
        View row = find.getView(0, null, parent);
        assertEquals("增值税申报", text(row, R.id.tvTitle));
        // Three thumbnails fit across: the width minus 35 dp of spacing, divided by 3 and
        // truncated to int. For example, a 720 px screen at density 2 gives (720 - 70) / 3 = 216.
        assertEquals((int) ((width - 35 * density) / 3), iconHeight(row));
        // Passing the row back as convertView must reuse the same view and rebind it with the new
        // title.
        assertSame(row, find.getView(1, row, parent));
        assertEquals("个人所得税汇算", text(row, R.id.tvTitle));

        HomeVideoAdapter home = new HomeVideoAdapter(app, videos);
        int[] reported = new int[1];
        // Binding a row reports a height to the listener, and it must equal getCountHeight(). With
        // three videos, that height exceeds two thumbnail heights.
        home.setOnSizeChanged(h -> reported[0] = h);
        row = home.getView(2, null, parent);
        assertEquals("企业所得税", text(row, R.id.tvTitle));
        assertEquals((int) ((width - 35 * density) / 3), iconHeight(row));
        assertEquals(home.getCountHeight(), reported[0]);
        assertTrue(reported[0] > 2 * iconHeight(row));

        VideoCategoryAdapter categories = new VideoCategoryAdapter();
        categories.setCategories(Arrays.asList(gson.fromJson("[{id:3,title:'税种'}]", Category[].class)));
        row = categories.getView(0, null, parent);
        assertEquals("税种", text(row, R.id.tvTitle));
        // Categories fit two across: (width - 40 dp) / 2, for example (720 - 80) / 2 = 320 at
        // density 2.
        assertEquals((int) ((width - 40 * density) / 2), iconHeight(row));

        UserVideoAdapter user = new UserVideoAdapter();
        user.setHistories(Arrays.asList(gson.fromJson("[" + history("增值税申报", "2024-03-05T10:00") + ","
                + history("个人所得税汇算", "2024-03-05T08:30") + "," + history("企业所得税", "2024-03-04T21:15") + "]", History[].class)));
        // The histories are given newest first. The second entry falls on the same day as the
        // first, so its date header is hidden; the third starts a new day and shows its date.
        String[][] want = {{"2024-03-05", "10:00", "增值税申报"}, {"(hidden)", "08:30", "个人所得税汇算"}, {"2024-03-04", "21:15", "企业所得税"}};
        for (int i = 0; i < 3; i++) {
            row = user.getView(i, null, parent);
            assertEquals(Arrays.asList(want[i]), Arrays.asList(text(row, R.id.tvDate), text(row, R.id.tvTime), text(row, R.id.tvTitle)));
        }
    }
}
