/*
 * Checks the recording and effect rewarded-video screens against an ad object that finishes
 * loading LOAD_MILLIS after the request, on the main looper, and plays as soon as it is shown.
 * Each test drives that looper by hand: it waits for the load, or it clicks watch and idles so the
 * posted show callbacks run. The ad object's one-shot failure switches and the billing and unlock
 * state are static, so they are reset after every test. The assertions read the reward flags, the
 * latest toast, the screen texts and whether the activity is finishing.
 */
package com.solvevex.serato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlevan.common.controllers.MobileServices;
import com.evlevan.crossdj.R;
import com.evlevan.crossdj.billing.BillingConstants;
import com.evlevan.crossdj.billing.CrossBillingController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoActivityTest {

    private static final MobileServices.Ads ADS = MobileServices.Ads.INSTANCE;

    @After
    public void resetStandIns() {
        BillingConstants.isRecordingRewarded = false;
        // setValue is used rather than postValue because a posted value would land only after the
        // main looper runs.
        BillingConstants.rewardedFxInSession.setValue(null);
        CrossBillingController.Companion.getInstance().setEligibleForFreeTrial(false);
        ADS.setNextLoadFails(false);
        ADS.setNextShowFails(false);
        ADS.setNextAdClosesBeforeReward(false);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // and any ad request it made on start is already queued.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RewardedVideoActivity open() {
        return open(RewardedVideoActivity.class, null);
    }

    private static void waitForAdLoad() {
        // Idling for exactly LOAD_MILLIS runs the load callback, which the ad object posts with
        // that same delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(MobileServices.Ads.LOAD_MILLIS));
    }

    private static void watch(RewardedVideoActivity activity) {
        activity.findViewById(R.id.watch_video_btn).performClick();
        // idle() runs what the click posted, so the show callbacks, and with them the reward and
        // the finish, happen before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertSecondLineIn11sp(Activity activity, CharSequence text, String firstLine) {
        Spanned spanned = (Spanned) text;
        AbsoluteSizeSpan span = spanned.getSpans(0, text.length(), AbsoluteSizeSpan.class)[0];
        // The span starts at the newline and runs to the end, so the newline and the second line
        // are both drawn at the smaller size.
        assertEquals(firstLine.length(), spanned.getSpanStart(span));
        assertEquals(text.length(), spanned.getSpanEnd(span));
        float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
        // Worked case: at a scaled density of 1.5, 11 sp is 16.5 px, and adding 0.5 before
        // truncating gives 17, the pixel size the span must hold.
        assertEquals((int) (11 * scaledDensity + 0.5f), span.getSize());
    }

    @Test
    public void watchingTheWholeVideoUnlocksRecording() {
        RewardedVideoActivity activity = open();
        assertEquals(activity.getString(R.string.first_rewarded_video_title), text(activity, android.R.id.title));
        assertEquals(activity.getString(R.string.first_rewarded_video_msg), text(activity, android.R.id.message));
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.first_rewarded_ad_title_size),
                ((TextView) activity.findViewById(android.R.id.title)).getTextSize(), 0f);
        CharSequence watchText = ((Button) activity.findViewById(R.id.watch_video_btn)).getText();
        String firstLine = activity.getString(R.string.try_for_free);
        assertEquals(firstLine + "\n" + activity.getString(R.string.watch_short_video), watchText.toString());
        assertSecondLineIn11sp(activity, watchText, firstLine);
        assertEquals(activity.getString(R.string.subscribe), text(activity, R.id.subscribe_btn));

        waitForAdLoad();
        watch(activity);

        assertTrue(BillingConstants.isRecordingRewarded);
        assertEquals(activity.getString(R.string.success_record_unlock), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void watchBeforeTheLoadShowsProgressThenPlaysTheAd() {
        RewardedVideoActivity activity = open();
        watch(activity);
        // A click before the ad is ready hides the button and shows the progress view, and no
        // reward is given yet.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.watch_video_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_loading).getVisibility());
        assertFalse(BillingConstants.isRecordingRewarded);

        // The finished load is expected to start the show by itself, without a second click.
        waitForAdLoad();

        assertTrue(BillingConstants.isRecordingRewarded);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adLoadedInTheBackgroundGivesTheWatchButtonBack() {
        ActivityController<RewardedVideoActivity> controller = Robolectric.buildActivity(RewardedVideoActivity.class).setup();
        RewardedVideoActivity activity = controller.get();
        watch(activity);
        // The load finishes while the screen is stopped, and it is expected not to play. After
        // resume the button comes back for the user to press.
        controller.pause().stop();
        waitForAdLoad();
        controller.restart().resume();
        assertFalse(BillingConstants.isRecordingRewarded);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watch_video_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ads_loading).getVisibility());

        // The ad is already loaded, so the idle() inside watch is enough to play it.
        watch(activity);
        assertTrue(BillingConstants.isRecordingRewarded);
    }

    @Test
    public void adClosedBeforeTheRewardUnlocksNothing() {
        RewardedVideoActivity activity = open();
        waitForAdLoad();
        // Set after the load so that only the show is affected: the ad then opens and closes
        // without a complete callback.
        ADS.setNextAdClosesBeforeReward(true);
        watch(activity);

        assertFalse(BillingConstants.isRecordingRewarded);
        assertEquals(activity.getString(R.string.issue_rewarde_video_not_watched_end), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadFailingWhileTheUserWaitsClosesTheScreen() {
        // Set before open because the screen requests its ad while it starts, and the switch
        // covers only that one request.
        ADS.setNextLoadFails(true);
        RewardedVideoActivity activity = open();
        watch(activity);
        waitForAdLoad();

        assertEquals(activity.getString(R.string.issue_load_rewarded_video), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adFailingToShowSwitchesToTheOtherTexts() {
        RewardedVideoActivity activity = open();
        waitForAdLoad();
        // A failed show keeps the screen open and switches the title and message to the other
        // texts, unlike a failed load, which closes the screen.
        ADS.setNextShowFails(true);
        watch(activity);

        assertEquals(activity.getString(R.string.issue_rewarded_video_playback), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ads_loading).getVisibility());
        assertEquals(activity.getString(R.string.other_rewarded_video_title), text(activity, android.R.id.title));
        assertEquals(activity.getString(R.string.other_rewarded_video_msg), text(activity, android.R.id.message));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void subscribeAndCloseFinishWithTheirResults() {
        RewardedVideoActivity subscribed = open();
        subscribed.findViewById(R.id.subscribe_btn).performClick();
        assertTrue(subscribed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(subscribed).getResultCode());

        RewardedVideoActivity dismissed = open();
        dismissed.findViewById(R.id.dismiss_btn).performClick();
        assertTrue(dismissed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dismissed).getResultCode());
    }

    @Test
    public void freeTrialUserSeesTheTrialTextsOnSubscribe() {
        // Must be set before open, because the subscribe text is expected to be built while the
        // screen is created.
        CrossBillingController.Companion.getInstance().setEligibleForFreeTrial(true);
        RewardedVideoActivity activity = open();
        CharSequence subscribeText = ((Button) activity.findViewById(R.id.subscribe_btn)).getText();
        String firstLine = activity.getString(R.string.unlock_all_features);
        assertEquals(firstLine + "\n" + activity.getString(R.string.start_free_trial), subscribeText.toString());
        assertSecondLineIn11sp(activity, subscribeText, firstLine);
    }

    @Test
    public void watchingTheWholeVideoUnlocksTheEffect() {
        // Echo is unlocked beforehand to check that the new name is added to the set rather than
        // replacing it.
        BillingConstants.rewardedFxInSession.setValue(Collections.singleton("Echo"));
        Intent intent = new Intent().putExtra(FxRewardedVideoActivity.REWARDED_FX_UNLOCK_NAME_KEY, "Flanger");
        FxRewardedVideoActivity activity = open(FxRewardedVideoActivity.class, intent);
        assertEquals(activity.getString(R.string.rewarded_fx_video_title, "Flanger"), text(activity, android.R.id.title));
        assertEquals(activity.getString(R.string.rewarded_fx_video_msg, "Flanger"), text(activity, android.R.id.message));
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.other_rewarded_ad_title_size),
                ((TextView) activity.findViewById(android.R.id.title)).getTextSize(), 0f);

        waitForAdLoad();
        watch(activity);

        Set<String> unlocked = BillingConstants.rewardedFxInSession.getValue();
        // Set equality compares content, so the order in which the screen stores names doesn't
        // matter.
        assertEquals(Set.of("Echo", "Flanger"), unlocked);
        assertFalse(BillingConstants.isRecordingRewarded);
        assertEquals(activity.getString(R.string.success_fx_unlock, "Flanger"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void effectScreenWithoutANameClosesAtOnce() {
        // With no intent there is no effect name, and the screen is expected to finish during its
        // start before any title is set.
        FxRewardedVideoActivity activity = open(FxRewardedVideoActivity.class, null);
        assertTrue(activity.isFinishing());
        assertEquals("", text(activity, android.R.id.title));
    }
}
