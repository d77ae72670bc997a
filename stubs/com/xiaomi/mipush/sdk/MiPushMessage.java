// Stand-in for the Xiaomi push SDK (not served by any registry): no Xiaomi server; registration is issued locally and delivered by broadcast, written from the app's calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A push message; content is the app's payload (JSON text with "url" for this app). */
public class MiPushMessage implements Serializable {
    private String messageId;
    private String title;
    private String description;
    private String content;

    public MiPushMessage(String messageId, String title, String description, String content) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    /**
     * Only the content has a getter in this stub; the SDK's MiPushMessage also exposes the message
     * id, title and description.
     */
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},title={" + title + "},description={" + description + "},content={" + content + "}";
    }
}
