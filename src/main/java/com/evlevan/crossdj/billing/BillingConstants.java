/*
 * Static, process-wide state for rewarded unlocks that screens read and write directly; this class
 * never resets it itself.
 */
package com.evlevan.crossdj.billing;

import androidx.lifecycle.MutableLiveData;

import java.util.Set;

/**
 * What a rewarded video has unlocked in this session.
 */
public class BillingConstants {

    public static boolean isRecordingRewarded = false;

    /**
     * Names of the effects unlocked in this session.
     */
    public static final MutableLiveData<Set<String>> rewardedFxInSession = new MutableLiveData<>();
}
