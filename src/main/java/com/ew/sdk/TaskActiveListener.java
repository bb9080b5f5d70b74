/*
 * Reward callback for tasks, stored in SelfAgent.activeListener by
 * SDKAgent.setTaskActivedListener.
 */
package com.ew.sdk;

import android.content.Context;

import e.w.RewardListener;

public interface TaskActiveListener extends RewardListener {

    @Override
    void onReward(Context context, int rewards);
}
