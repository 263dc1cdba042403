/*
 * Sends tracking reports as form POSTs through AsyncTaskEntry to GosuSDKConstant.logOpenURL.
 * App-open and install reports both go through track. The only state change comes from an install
 * report whose answer has "code" 1: it sets the installed flag that GosuSDKUtils.getFlagInstalled
 * reads. Failures, and answers to open reports, are ignored.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports app opens and the first install to the game's tracking address (GosuSDKConstant.logOpenURL).
 */
public class OtherService {

    private final Context mContext;

    public OtherService(Context context) {
        this.mContext = context;
    }

    public void gosuTrackingAppOpen(String serverId, String playerId, String playerName) {
        track("open", serverId, playerId, playerName);
    }

    public void gosuTrackingInstallUser() {
        // An install report has no player, so server, player id and player name are sent as empty
        // values.
        track("install", "", "", "");
    }

    private void track(final String type, String serverId, String playerId, String playerName) {
        String url = GosuSDKConstant.logOpenURL;
        // Returns without sending anything when no URL is configured. That covers null, empty, and
        // the "N/A" default that setGameInfoServer writes when the init answer has no logOpenURL.
        if (url == null || url.length() == 0 || url.equals("N/A"))
            return;

        // type is added without encoding because only the fixed words "open" and "install" ever
        // reach it. Every other value goes through GosuSDKUtils.encode.
        String body = "log_id=" + GosuSDKUtils.encode(GosuSDKConstant.logID)
                + "&type=" + type
                + "&device_id=" + GosuSDKUtils.encode(GosuSDKUtils.getDeviceId(mContext))
                + "&device_name=" + GosuSDKUtils.encode(GosuSDKUtils.getDeviceName())
                + "&package=" + GosuSDKUtils.encode(mContext.getPackageName())
                + "&server_id=" + GosuSDKUtils.encode(serverId)
                + "&player_id=" + GosuSDKUtils.encode(playerId)
                + "&player_name=" + GosuSDKUtils.encode(playerName);

        // Request id 0 is passed back to every callback, but these callbacks do not read it.
        new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onSuccess(int id, String content) {
                // type is captured from track's argument, so only the answer to an install report
                // is examined.
                if (!type.equals("install"))
                    return;
                try {
                    // optInt gives 0 when "code" is missing, so only an explicit 1 marks the
                    // install as reported. A body that is not JSON throws JSONException, which is
                    // only printed.
                    if (new JSONObject(content).optInt("code") == 1)
                        GosuSDKUtils.saveFlagInstalled(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int id, String error) {
            }
        }).executePost(0, url, body);
    }
}
