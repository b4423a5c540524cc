package com.callavia.android.mainactivity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.utilities.openAsset
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Opens what a notification carries: the asset "asset_id", else the "url" as a link (an app link
 * once the activity listens for links, any other URL in the web view).
 */
fun MainActivity.openAssetFromNotification(extras: Bundle?) {
    val assetId = extras?.getString("asset_id")
    val url = extras?.getString("url")
    // asset_id wins when both extras are present, and it always opens as "article".
    if (!assetId.isNullOrEmpty()) {
        openAsset(this, assetId, "article", "notification")
    } else if (url.isNullOrEmpty()) {
        return
    } else if (ProfileConfig.getAppLinkingAction(url) != null) {
        // withStarted holds the post until the activity is at least STARTED.
        lifecycleScope.launch { withStarted { EventBus.getDefault().post(Pair("link_data", url)) } }
    } else {
        // Any other non-empty URL opens in the web view screen.
        ViewModelProvider(this)[MainViewModel::class.java].openFragment("webkit", url)
    }
}
