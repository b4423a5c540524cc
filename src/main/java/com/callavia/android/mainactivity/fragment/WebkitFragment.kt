/*
 * Hosts a WebView that loads the URL from its arguments after passing it through serverUrl. Links
 * that ProfileConfig maps to an app linking action are not followed in the view. Instead they are
 * posted on EventBus as a ("link_data", url) pair, the same event the notification path posts. All
 * other links load normally.
 */
package com.callavia.android.mainactivity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.utilities.network.serverUrl
import org.greenrobot.eventbus.EventBus

/** Shows a URL in a web view; a tapped app link is handed to the activity as "link_data". */
class WebkitFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View = WebView(requireContext()).apply {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Returning false lets the WebView load the link itself.
                if (ProfileConfig.getAppLinkingAction(url) == null) return false
                EventBus.getDefault().post(Pair("link_data", url))
                return true
            }
        }
        // A missing argument becomes an empty string before it reaches serverUrl.
        loadUrl(serverUrl(requireArguments().getString(ARG_URL).orEmpty()))
    }

    companion object {
        private const val ARG_URL = "url"

        fun newInstance(url: String) = WebkitFragment().apply { arguments = bundleOf(ARG_URL to url) }
    }
}
