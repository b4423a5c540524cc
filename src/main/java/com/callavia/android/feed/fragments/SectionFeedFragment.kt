/*
 * Shows one section's feed. newInstance stores the topic id in the arguments. onViewCreated loads
 * that section's config through ConfigRepository in the view's lifecycle scope, stores it in the
 * shared SectionConfig and fills the list with showFeed.
 */
package com.callavia.android.feed.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.callavia.android.R
import com.callavia.android.appsetup.ConfigRepository
import com.callavia.android.appsetup.config.SectionConfig
import com.callavia.android.databinding.FragmentListBinding
import com.callavia.android.sections.model.SectionTopic
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

/** One section's feed, loaded by the topic's id. */
@AndroidEntryPoint(Fragment::class)
class SectionFeedFragment : Hilt_SectionFeedFragment(R.layout.fragment_list) {
    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing id becomes an empty string, and getSectionConfig is still called with it.
        val id = requireArguments().getString(ARG_ID).orEmpty()
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed load leaves the list empty.
            runCatching { configRepository.getSectionConfig(id) }.getOrNull()?.let {
                // This must run before showFeed, which reads the pinned content, breaking news and
                // assets back out of SectionConfig.
                SectionConfig.setConfiguration(it)
                FragmentListBinding.bind(view).rvList.showFeed()
            }
        }
    }

    companion object {
        private const val ARG_ID = "id"

        fun newInstance(topic: SectionTopic): Fragment =
            SectionFeedFragment().apply { arguments = bundleOf(ARG_ID to topic.id) }
    }
}
