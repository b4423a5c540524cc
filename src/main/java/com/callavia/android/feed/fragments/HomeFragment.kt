package com.callavia.android.feed.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.appsetup.ConfigRepository
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.appsetup.config.SectionConfig
import com.callavia.android.databinding.FragmentListBinding
import com.callavia.android.feed.adapter.MainFeedAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The home feed (the profile's home feed URL), kept in SectionConfig and listed. */
@AndroidEntryPoint(Fragment::class)
class HomeFragment : Hilt_HomeFragment(R.layout.fragment_list) {
    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to the view's lifecycle, so a load still running when the view goes is cancelled
        // before it binds.
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed load leaves the list empty.
            runCatching { configRepository.getSectionFeed(ProfileConfig.getHomeFeedUrl()) }.onSuccess {
                // showFeed reads SectionConfig, so the feed has to be stored before the list is
                // built.
                SectionConfig.setConfiguration(it, isHome = true)
                FragmentListBinding.bind(view).rvList.showFeed()
            }
        }
    }
}

/** Lists SectionConfig's pinned content, breaking news and asset feed, in that order. */
fun RecyclerView.showFeed() {
    // Each call sets a fresh layout manager and adapter.
    layoutManager = LinearLayoutManager(context)
    // listOfNotNull drops a missing pinned item or breaking news. For example, with no pinned
    // content the list is breaking news, then the asset feed.
    adapter = MainFeedAdapter(
        listOfNotNull(SectionConfig.getPinnedContent(), SectionConfig.getBreakingNews()) +
                SectionConfig.getAssetFeed()
    )
}
