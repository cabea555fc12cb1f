package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Custom actions of the audio player's notification: the player offers only the standard play,
 * pause and seek controls, so it adds none.
 */
public class NotificationExtrasProvider implements PlayerNotificationManager.CustomActionReceiver {

    @Override
    public Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId) {
        return Collections.emptyMap();
    }

    @Override
    public List<String> getCustomActions(Player player) {
        return Collections.emptyList();
    }

    @Override
    public void onCustomAction(Player player, String action, Intent intent) {
    }
}
