/*
 * Builds one switch per notification topic from ProfileConfig. A switch starts checked when the
 * server lists that topic for this install's token. The token and the subscribed list are each
 * fetched once, then each switch's listener subscribes or unsubscribes that token in the view's
 * lifecycle scope.
 */
package com.callavia.android.mainactivity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.databinding.FragmentNotificationsListBinding
import com.callavia.android.mainactivity.repository.NotificationRepository
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The profile's notification topics, each with a switch that is on when this install's token is subscribed to
 * it; turning a switch subscribes or unsubscribes the token.
 */
@AndroidEntryPoint(Fragment::class)
class NotificationsListFragment : Hilt_NotificationsListFragment() {

    @Inject
    lateinit var repository: NotificationRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentNotificationsListBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Switches are added to the topics container in code; the layout supplies only the
        // container.
        val topics = FragmentNotificationsListBinding.bind(view).topics
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch {
            val token = repository.getFirebaseToken()
            // Unreachable server: every topic is shown off.
            val subscribed = runCatching { repository.getSubscribedTopics(token) }.getOrDefault(emptyList())
            ProfileConfig.getNotificationTopics().forEach { topic ->
                topics.addView(SwitchCompat(view.context).apply {
                    text = topic.title
                    // Topics are matched by id, so a server entry with a different title still
                    // counts as subscribed.
                    isChecked = subscribed.any { it.id == topic.id }
                    // The listener is attached after isChecked is set, so the initial state does
                    // not trigger a subscribe or unsubscribe call.
                    setOnCheckedChangeListener { _, on ->
                        scope.launch {
                            // A failing server call is dropped here, and the switch stays where
                            // the user put it.
                            runCatching {
                                if (on) repository.subscribe(token, topic.id) else repository.unsubscribe(token, topic.id)
                            }
                        }
                    }
                })
            }
        }
    }
}
