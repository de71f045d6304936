package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Alibaba push SDK's message (com.alibaba.sdk.android.push.notification.CPushMessage):
 * the title and content of one pushed message.
 */
public class CPushMessage {
    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
