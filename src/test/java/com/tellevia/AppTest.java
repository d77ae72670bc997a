package com.tellevia;

import com.tencent.imsdk.TIMServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Runs a test under Robolectric with the app created from the manifest and fresh stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startServers() {
        StandInServer.start();
        StandInServer.reset();
        TIMServer.reset();
    }
}
