/*
 * Specializes the rewarded-video screen for unlocking one effect. The effect name from the
 * launching intent fills the title and message, and after a reward it is added to the shared set
 * of effects rewarded this session. The unlock step acts only after the fill step has stored a
 * name.
 */
package com.solvevex.serato

import android.util.TypedValue
import android.view.View
import android.widget.Toast
import com.evlevan.crossdj.R
import com.evlevan.crossdj.billing.BillingConstants

/**
 * Activité dédiée à l'assemblage du contenu de la fenêtre de récompense pour
 * le déblocage d'un effet
 * */
class FxRewardedVideoActivity : RewardedVideoActivity() {
    companion object {
        @JvmField
        val REWARDED_FX_UNLOCK_NAME_KEY = "rewarded_fx_unlock_name"
    }

    /**
     * Stays null until the fill step reads the intent extra.
     */
    private var fxNameToUnlock: String? = null

    override fun fillRewardedTitleAndMessage() {
        fxNameToUnlock = intent.extras?.getString(REWARDED_FX_UNLOCK_NAME_KEY)
        // Without a name the screen closes before any text is set.
        if (fxNameToUnlock == null) {
            finish()
            return
        }
        subscribeBtn.visibility = View.VISIBLE
        // Dimension resources are already in pixels, so the pixel unit applies them without
        // further scaling.
        rewardDialogTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.other_rewarded_ad_title_size).toFloat()
        )
        rewardDialogMessage.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.other_rewarded_ad_msg_size).toFloat()
        )
        watchVideoBtn.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.other_rewarded_ad_btn_size).toFloat()
        )
        rewardDialogTitle.text =
            getString(R.string.rewarded_fx_video_title, fxNameToUnlock)
        rewardDialogMessage.text =
            getString(R.string.rewarded_fx_video_msg, fxNameToUnlock)
    }

    override fun onUnlockFeatureAfterReward() {
        fxNameToUnlock?.let {
            // Copies the current set and adds the name, or starts a one-element set if the value
            // is null. For example, {Echo} plus Flanger becomes {Echo, Flanger}, and a repeated
            // name leaves it unchanged.
            BillingConstants.rewardedFxInSession.value = BillingConstants.rewardedFxInSession.value?.toMutableSet()?.apply {
                add(it)
            } ?: mutableSetOf(it)
            Toast.makeText(applicationContext,
                getString(R.string.success_fx_unlock,fxNameToUnlock),
            Toast.LENGTH_SHORT).show()
        }
    }
}
