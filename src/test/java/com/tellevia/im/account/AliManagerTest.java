/*
 * Drives AliManager's object storage calls against the OSS endpoint that StandInServer serves. The
 * asynchronous calls report through a main-looper Handler: handleMessage copies each message into
 * got. await polls got for a given what code, records the latest progress message on the way, then
 * clears the list so each await sees only later results. The single test runs its steps in order,
 * because the later checks, downloads and signed URL read the objects the first uploads stored.
 */
package com.tellevia.im.account;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.tellevia.AppTest;
import com.tellevia.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AliManagerTest extends AppTest {
    private static final String OSS = "https://ztax.oss-cn-beijing.aliyuncs.com/";
    private final List<android.os.Message> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A copy is kept because Android recycles a Message once handleMessage returns.
            got.add(android.os.Message.obtain(msg));
        }
    };

    /**
     * Last progress message seen by await; its obj is a Long pair checked after each transfer.
     */
    private android.os.Message progress;

    private android.os.Message await(int what) {
        android.os.Message[] m = new android.os.Message[1];
        Screens.waitFor(() -> {
            for (android.os.Message x : got) {
                // Every message is scanned, so the last match wins, and progress is refreshed in
                // the same pass.
                if (x.what == what) m[0] = x;
                if (x.what == AliManager.UPLOAD_PROGRESS || x.what == AliManager.DOWNLOAD_PROGRESS) progress = x;
            }
            return m[0] != null;
        }, 20000);
        // The list is cleared even on timeout, so stale results cannot satisfy the next await; a
        // timed-out await returns null.
        got.clear();
        return m[0];
    }

    /** Job 19: upload, exists, whole and ranged download, direct read and presigned URL all go to the OSS stand-in, reported through 10001-10006. */
    @Test
    public void storesAndServesObjects() throws Exception {
        AliManager.initialize(RuntimeEnvironment.getApplication());
        // Twenty bytes, so a whole-object transfer reports progress {20, 20}.
        byte[] data = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.txt");
        Files.write(src.toPath(), data);

        AliManager.upload(handler, src, "docs/a.txt");
        assertEquals("docs/a.txt", await(AliManager.UPLOAD_SUCCESS).obj);
        assertArrayEquals(new Long[]{20L, 20L}, (Long[]) progress.obj);
        assertArrayEquals(data, StandInServer.getFile(OSS + "docs/a.txt"));
        // A missing source file reports UPLOAD_FAILURE with the object key as obj.
        AliManager.upload(handler, new File(src.getParent(), "none"), "docs/c.txt");
        assertEquals("docs/c.txt", await(AliManager.UPLOAD_FAILURE).obj);
        AliManager.uploadImage(handler, src.getPath(), "img/b.png");
        assertEquals("img/b.png", await(AliManager.UPLOAD_SUCCESS).obj);
        assertArrayEquals(data, StandInServer.getFile(OSS + "img/b.png"));

        AliManager.setHostId("http://oss-cn-beijing-internal.aliyuncs.com");
        // isExist returns an HTTP status: 200 for a stored key, 404 for an absent one.
        assertEquals(200, new AliManager().isExist("docs/a.txt"));
        assertEquals(404, new AliManager().isExist("docs/none.txt"));

        File whole = new File(src.getParent(), "whole.txt");
        // A leading slash is accepted: /docs/a.txt reads the same object that docs/a.txt names.
        AliManager.downloadResource(handler, "/docs/a.txt", whole.getPath());
        await(AliManager.DOWNLOAD_SUCCESS);
        assertArrayEquals(new Long[]{20L, 20L}, (Long[]) progress.obj);
        assertArrayEquals(data, Files.readAllBytes(whole.toPath()));
        AliManager.downloadImage(handler, "docs/none.txt", whole.getPath());
        await(AliManager.DOWNLOAD_FAILURE);
        // A target under folders that do not exist makes every download variant report
        // DOWNLOAD_FAILURE instead of creating them.
        String lost = new File(src.getParent(), "no/dir/x.txt").getPath();
        AliManager.downloadImage(handler, "docs/a.txt", lost);
        assertNotNull(await(AliManager.DOWNLOAD_FAILURE));
        AliManager.downloadResource(handler, "docs/a.txt", lost);
        assertNotNull(await(AliManager.DOWNLOAD_FAILURE));
        AliManager.downloadData(handler, "docs/a.txt", lost, 0, 4);
        assertNotNull(await(AliManager.DOWNLOAD_FAILURE));

        File part = new File(src.getParent(), "part.txt");
        // The range 5 to 9 is inclusive: five bytes, so progress reads {5, 5}.
        AliManager.downloadData(handler, "/docs/a.txt", part.getPath(), 5, 9);
        await(AliManager.DOWNLOAD_SUCCESS);
        assertArrayEquals(new Long[]{5L, 5L}, (Long[]) progress.obj);
        // The bytes are written at their own offset: positions 0 to 4 are filler and 5 to 9 hold
        // 56789, giving a 10-byte file.
        byte[] p = Files.readAllBytes(part.toPath());
        assertEquals("56789", new String(Arrays.copyOfRange(p, 5, p.length), StandardCharsets.UTF_8));
        assertEquals(10, p.length);

        // The synchronous overload returns the object content itself; with arguments 10 and 0 it
        // yields the second half, abcdefghij.
        GetObjectResult r = AliManager.downloadData("docs/a.txt", 10, 0);
        assertEquals("abcdefghij", new String(r.getObjectContent().readAllBytes(), StandardCharsets.UTF_8));

        // The presigned URL must point at the bucket endpoint, carry Expires and be readable with
        // a plain GET.
        String url = AliManager.getPrivateFileUrl("/docs/a.txt", 60);
        assertTrue(url, url.startsWith(OSS + "docs/a.txt?") && url.contains("Expires="));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
