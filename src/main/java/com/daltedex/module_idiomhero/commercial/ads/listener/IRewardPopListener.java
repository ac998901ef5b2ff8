package com.daltedex.module_idiomhero.commercial.ads.listener;

public interface IRewardPopListener extends IAdListener {
    void onReward();

    void onVideoComplete();

    void onAdClose();

    void onAdShow();
}
