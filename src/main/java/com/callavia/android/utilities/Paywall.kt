package com.callavia.android.utilities

import android.view.View
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.databinding.LayoutRestrictedBinding
import com.callavia.android.user.PaywallResult
import com.callavia.android.user.launchLoginFlow
import com.callavia.android.user.launchSubscribeFlow

/**
 * Only the exact, case-sensitive type "nag".
 */
fun PaywallResult.isNagPaywall(): Boolean = type == "nag"

/** Nag paywall for asset [uuid]: the config's text and a subscribe button. */
fun LayoutRestrictedBinding.showUpgradeMessage(result: PaywallResult, uuid: String) {
    // The asset's uuid is the source passed to the subscribe flow; no sign-in button is shown.
    show(AppConfig.getPaywallDescription(), uuid, false)
}

/** Hard paywall for asset [uuid]: the config's text, subscribe and, with [signIn], sign-in. */
fun LayoutRestrictedBinding.showPaywall(result: PaywallResult, uuid: String, signIn: Boolean) {
    show(AppConfig.getPaywallDescription(), uuid, signIn)
}

/** The meter notice ("N of M free articles") with a subscribe button. */
fun LayoutRestrictedBinding.showMeterMessage(result: PaywallResult) {
    // A null message shows as empty text; the source reported is "meter".
    show(result.message.orEmpty(), "meter", false)
}

private fun LayoutRestrictedBinding.show(message: String, source: String, signIn: Boolean) {
    tvRestrictedMessage.text = message
    // The activity is looked up at click time; the layout must be shown inside an
    // AppCompatActivity.
    btnSubscribe.setOnClickListener { launchSubscribeFlow(root.activity(), source) }
    btnSignIn.visibility = if (signIn) View.VISIBLE else View.GONE
    btnSignIn.setOnClickListener { launchLoginFlow(root.activity(), source) }
    clRestricted.visibility = View.VISIBLE
}
