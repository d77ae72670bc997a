/*
 * Launches PdfActivity once with a remote url that cannot be fetched and once with a local path
 * that does not exist, checking the toast, the loading dialog and that no page views are added to
 * llPages.
 */
package com.tellevia.ui;

import android.content.Intent;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class PdfActivityTest extends AppTest {
    /** Job 11 error paths: a remote PDF that cannot be fetched ends the loading dialog with "下载失败"; a missing local one says "无法打开文件". */
    @Test
    public void unreadablePdfs() throws Exception {
        App app = App.getInstance();
        PdfActivity remote = (PdfActivity) Screens.launch(new Intent(app, PdfActivity.class)
                .putExtra("url", "http://m.service.example/files/doc/none.pdf"));
        // A remote url must create the loading dialog pd before the download is attempted.
        assertNotNull(remote.pd);
        assertTrue(Screens.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(remote.pd.isShowing());
        assertEquals(0, remote.llPages.getChildCount());

        PdfActivity local = (PdfActivity) Screens.launch(new Intent(app, PdfActivity.class)
                .putExtra("url", app.getCacheDir() + "/none.pdf"));
        assertEquals("无法打开文件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, local.llPages.getChildCount());
    }
}
