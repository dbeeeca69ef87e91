/*
 * Shows a dialog-styled screen that offers to unlock a feature by watching a rewarded video ad, or
 * to subscribe instead. onCreate binds the views, wires the three buttons and starts preloading an
 * ad through MobileServices.Ads. The two listener fields then drive the flow: the load listener
 * shows the ad if the user has already tapped watch, and the status listener sets a static unlock
 * flag once the ad has reported completion and is closed. The flags userIsWaitingForVideoAds and
 * loadingHasBeenHandled are shared between the watch click handler and these callbacks, so a tap
 * never starts a second load while one is still pending.
 */
package com.solvevex.serato;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;

import com.evlevan.common.ads.AdLoadListener;
import com.evlevan.common.ads.RewardedAdStatusListener;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.utils.Utils;
import com.evlevan.crossdj.R;
import com.evlevan.crossdj.billing.BillingConstants;
import com.evlevan.crossdj.billing.CrossBillingController;

public class RewardedVideoActivity extends AppCompatActivity {

    //Views from dialog xml
    protected TextView rewardDialogTitle;
    protected TextView rewardDialogMessage;
    protected Button watchVideoBtn;
    protected Button subscribeBtn;
    protected ProgressBar adsLoading;
    protected ImageButton dismissBtn;

    /**
     * Set by a watch tap made before the ad has loaded. Cleared when the ad opens, fails to show
     * or closes, or when a load finishes while the activity is not started. onAdLoaded shows the
     * ad only while this is true.
     */
    boolean userIsWaitingForVideoAds = false;
    /**
     * Starts false because onCreate begins a load. Either load callback sets it true, so the watch
     * button starts a fresh load only when no earlier load is outstanding; it is reset before that
     * new load begins.
     */
    boolean loadingHasBeenHandled = false;

    /**
     * Opaque handle passed back to MobileServices.Ads for every load, check, show and destroy
     * call. It is replaced whenever a new load is started.
     */
    private Object rewardedVideoAdWrapper = null;

    protected void fillRewardedTitleAndMessage() {
        Resources res = getResources();
        // The sizes are dimension resources already converted to pixels, so COMPLEX_UNIT_PX keeps
        // them from being scaled a second time.
        rewardDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.first_rewarded_ad_title_size));
        rewardDialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.first_rewarded_ad_msg_size));
        watchVideoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.first_rewarded_ad_btn_size));

        rewardDialogTitle.setText(R.string.first_rewarded_video_title);
        rewardDialogMessage.setText(R.string.first_rewarded_video_msg);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_rewarded_video);

        rewardDialogTitle = findViewById(android.R.id.title);
        rewardDialogMessage = findViewById(android.R.id.message);
        watchVideoBtn = findViewById(R.id.watch_video_btn);
        subscribeBtn = findViewById(R.id.subscribe_btn);
        adsLoading = findViewById(R.id.ads_loading);
        dismissBtn = findViewById(R.id.dismiss_btn);


        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if (!Utils.hasLollipop()) {
            rewardDialogTitle.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // When the user is eligible, customizeButtons later replaces this text with a two-line
        // spanned label.
        if (CrossBillingController.Companion.getInstance().isEligibleForFreeTrial()) {
            subscribeBtn.setText(R.string.try_for_free);
        }

        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this path sets RESULT_OK, which lets the caller tell a subscribe tap apart
                // from a dismiss or a finished ad.
                setResult(RESULT_OK);
                finish();
            }
        });
        watchVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ready preloaded ad is shown at once. Otherwise the tap is remembered, and the
                // spinner replaces the button until onAdLoaded shows the ad.
                if (MobileServices.Ads.INSTANCE.isRewardedAdLoaded(rewardedVideoAdWrapper)) {
                    MobileServices.Ads.INSTANCE.showRewardedAd(RewardedVideoActivity.this, rewardedVideoAdWrapper, rewardedAdStatusListener);
                } else {
                    userIsWaitingForVideoAds = true;
                    // hide the watch video button while the ad loads
                    watchVideoBtn.setVisibility(View.INVISIBLE);
                    adsLoading.setVisibility(View.VISIBLE);

                    // If the previous load is still pending, no new ad is created; that load's
                    // onAdLoaded will show the ad, because userIsWaitingForVideoAds is now true.
                    if(loadingHasBeenHandled) {
                        loadingHasBeenHandled = false;
                        rewardedVideoAdWrapper = MobileServices.Ads.INSTANCE.createRewardedAd(RewardedVideoActivity.this, getString(R.string.rewarded_video_unit_id));
                        MobileServices.Ads.INSTANCE.loadRewardedAd(rewardedVideoAdWrapper, adLoadListener);
                    }
                }
            }
        });

        // Index 0 is the start drawable. mutate keeps the white tint from reaching other users of
        // the same drawable, and the end, top and bottom slots are cleared when the drawable is
        // set back.
        Drawable[] drawables = watchVideoBtn.getCompoundDrawablesRelative();
        if (drawables.length > 0) {
            Drawable drawableStart = DrawableCompat.wrap(drawables[0].mutate());
            DrawableCompat.setTint(drawableStart, Color.WHITE);
            watchVideoBtn.setCompoundDrawablesRelative(drawableStart, null, null, null);
        }

        customizeButtons();

        fillRewardedTitleAndMessage();
        // preload the rewarded ad
        rewardedVideoAdWrapper = MobileServices.Ads.INSTANCE.createRewardedAd(RewardedVideoActivity.this, getString(R.string.rewarded_video_unit_id));
        MobileServices.Ads.INSTANCE.loadRewardedAd(rewardedVideoAdWrapper, adLoadListener);
    }

    @Override
    protected void onDestroy() {
        // Releases the handle whether or not its ad ever loaded or was shown.
        MobileServices.Ads.INSTANCE.destroyAd(this,rewardedVideoAdWrapper);
        super.onDestroy();
    }

    private void customizeButtons() {
        String trialText = getString(R.string.try_for_free) + "\n";
        String videoText = getString(R.string.watch_short_video);

        String watchVideoText = trialText + videoText;


        // This is the position of the newline, so the smaller span covers the break and the whole
        // second line. For example, a 9-character trial string plus the newline gives length 10
        // and index 9.
        int index = trialText.length() - 1;

        SpannableString spannableString = new SpannableString(watchVideoText);
        // Converts 11 scaled pixels to whole pixels with rounding: a scaledDensity of 2.0 gives
        // (int) 22.5 = 22, and 3.0 gives 33.
        AbsoluteSizeSpan subtitleSpan = new AbsoluteSizeSpan((int) (11 * getResources().getDisplayMetrics().scaledDensity + 0.5f));
        spannableString.setSpan(subtitleSpan, index, watchVideoText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        watchVideoBtn.setText(spannableString);

        // Builds the same two-line layout for the subscribe button, with the second line drawn at
        // the smaller size.
        if (CrossBillingController.Companion.getInstance().isEligibleForFreeTrial()) {
            String unlockText = getString(R.string.unlock_all_features) + "\n";
            String fullText = unlockText + getString(R.string.start_free_trial);

            int fulltextIndex = unlockText.length() - 1;

            SpannableString spannableFullString = new SpannableString(fullText);
            AbsoluteSizeSpan fullSubtitleSpan = new AbsoluteSizeSpan((int) (11 * getResources().getDisplayMetrics().scaledDensity + 0.5f));
            spannableFullString.setSpan(fullSubtitleSpan, fulltextIndex, fullText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            subscribeBtn.setText(spannableFullString);
        }
    }

    protected void onUnlockFeatureAfterReward() {
        // Sets the static flag in BillingConstants, then confirms the unlock with a short toast.
        BillingConstants.isRecordingRewarded = true;
        Toast.makeText(getApplicationContext(), getString(R.string.success_record_unlock), Toast.LENGTH_SHORT).show();
    }



    private AdLoadListener adLoadListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(@Nullable Object ad) {
            // Any finished load allows the next watch tap to start a new one.
            loadingHasBeenHandled = true;
            // A load that finishes while the activity is not started shows nothing and cancels the
            // wait, so no ad pops up over another screen. The watch button comes back for the
            // loaded ad.
            if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                userIsWaitingForVideoAds = false;
                watchVideoBtn.setVisibility(View.VISIBLE);
                adsLoading.setVisibility(View.GONE);
                return;
            }

            // When nobody is waiting, the ad stays loaded, and the next tap finds
            // isRewardedAdLoaded true and shows it directly.
            if (userIsWaitingForVideoAds) {
                MobileServices.Ads.INSTANCE.showRewardedAd(RewardedVideoActivity.this,  rewardedVideoAdWrapper, rewardedAdStatusListener);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed preload leaves the screen unchanged. Only a user who is already waiting
            // gets the toast and the screen closes. A later tap starts a new load.
            loadingHasBeenHandled = true;
            if (userIsWaitingForVideoAds) {
                Toast.makeText(RewardedVideoActivity.this, getString(R.string.issue_load_rewarded_video), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    private RewardedAdStatusListener rewardedAdStatusListener = new RewardedAdStatusListener() {
        // Remembers a completion that arrives before the close callback. It is never reset, so it
        // holds across every show made with this listener.
        boolean rewardEarned = false;

        @Override
        public void onRewardedAdOpened() {
            userIsWaitingForVideoAds = false;
        }

        @Override
        public void onRewardedAdClosed() {
            userIsWaitingForVideoAds = false;
            // The reward counts only if onRewardedAdComplete fired before the ad closed. Either
            // way the screen then finishes.
            if(rewardEarned) {
                onUnlockFeatureAfterReward();
            } else {
                // ad was closed before the reward was earned
                Toast.makeText(RewardedVideoActivity.this, R.string.issue_rewarde_video_not_watched_end, Toast.LENGTH_SHORT).show();
            }
            finish();
        }

        @Override
        public void onRewardedAdComplete() {
            rewardEarned = true;
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // A show failure keeps the screen open, restores the watch button and switches to the
            // alternate title and message, so the user can tap watch again.
            userIsWaitingForVideoAds = false;
            Toast.makeText(RewardedVideoActivity.this, getString(R.string.issue_rewarded_video_playback), Toast.LENGTH_LONG).show();
            adsLoading.setVisibility(View.GONE);
            watchVideoBtn.setVisibility(View.VISIBLE);
            rewardDialogTitle.setText(R.string.other_rewarded_video_title);
            rewardDialogMessage.setText(R.string.other_rewarded_video_msg);
        }
    };
}
