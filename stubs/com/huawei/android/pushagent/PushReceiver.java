// Stand-in for the Huawei push agent (not served by any registry): no Huawei server; the token is issued locally and delivered by broadcast, written from the app's calls.
package com.huawei.android.pushagent;

public class PushReceiver {
    /** Notification events passed to PushEventReceiver.onEvent. */
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }
}
