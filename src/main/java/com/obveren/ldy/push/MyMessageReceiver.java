/*
 * Receives push callbacks. Notifications, notification openings and removals are only logged. A
 * push message does work only while a login token is stored: it speaks a new-task prompt through
 * TtsManager and posts EventRefresh(3001), which MainActivity turns into a refresh message for the
 * mission page handler.
 */
package com.obveren.ldy.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.ui.tts.TtsManager;
import com.obveren.ldy.event.EventRefresh;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";
    /**
     * Cached on this receiver instance and filled lazily by the first message that arrives while a
     * token is stored.
     */
    private TtsManager notificationHelper;

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Null extras are logged as their own case instead of being iterated.
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.d(REC_TAG,
                        "@Get diy param : Key=" + entry.getKey() + " , Value="
                                + entry.getValue());
            }
        } else {
            Log.d(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.d(REC_TAG, "收到一条推送通知 ： " + title);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // An empty token skips both the spoken prompt and the refresh event.
        if (!TextUtils.isEmpty(SharedPrefUtils.getInstance().getString("login_token", ""))) {
            // The speaker is one per process. Its first speak starts the engine and speaks once
            // the engine is ready and its voice parameters are set; later ones reuse it.
            if (notificationHelper == null) {
                notificationHelper = TtsManager.getInstance(context);
            }
            notificationHelper.speak("您有新的运输任务");
            EventBus.getDefault().post(new EventRefresh(3001));
        }
        // An exception while reading the title, including one from a null message, is caught and
        // logged, so this callback does not throw.
        try {
            Log.d(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
        } catch (Exception e) {
            Log.d(REC_TAG, e.toString());
        }
        //接收到一条推送消息 和 透传消息
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(REC_TAG, "onNotificationOpened ：" + "  : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.d(REC_TAG, "onNotificationRemoved ： " + messageId);
    }
}
