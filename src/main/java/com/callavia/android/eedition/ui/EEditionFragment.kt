package com.callavia.android.eedition.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.R
import com.callavia.android.databinding.FragmentEeditionBinding
import com.callavia.android.db.Prefs
import com.callavia.android.eedition.viewmodel.EEditionPagesViewModel
import com.callavia.android.utilities.PromptUtil

/** The e-edition tab: the newest edition's pages, a PageDetailFragment each, in a pager. */
class EEditionFragment : Fragment(R.layout.fragment_eedition) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = FragmentEeditionBinding.bind(view).vpPages
        // Scoped to the activity, so the pages outlive the tab's view and are shared with
        // PageDetailFragment.
        val viewModel = ViewModelProvider(requireActivity()).get(EEditionPagesViewModel::class.java)

        // Each new page list replaces the adapter, and with it every page fragment.
        viewModel.pages.observe(viewLifecycleOwner) { pages ->
            pager.adapter = object : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {
                override fun getItemCount() = pages.size

                // The fragment reads currentPageModel when its view is created, after this.
                override fun createFragment(position: Int): Fragment {
                    viewModel.currentPageModel = pages[position]
                    return PageDetailFragment()
                }
            }
        }
        // The fragments share pageDetails: a page shown again is loaded again.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Pages may not have arrived yet; a position without a page is ignored.
                val page = viewModel.pages.value?.getOrNull(position) ?: return
                PromptUtil.eEditionRead = true
                // createFragment may already have made this page current; in that case no second
                // request is made.
                if (viewModel.currentPageModel == page) return
                viewModel.currentPageModel = page
                viewModel.getPageDetails(pageId = page.id)
            }
        })
        // A new pager starts out of drawing.
        viewModel.editMode = false
        viewModel.editModeOn.observe(viewLifecycleOwner) { pager.isUserInputEnabled = !it }
        // A double tap switches the shown page between fitting the width and fitting the height.
        viewModel.pageDoubleClicked.observe(viewLifecycleOwner) {
            if (it != true) return@observe
            // Reset first so each double tap is handled once. A true left in place would fire
            // again for a new observer, e.g. after rotation.
            viewModel.pageDoubleClicked.value = false
            Prefs.isFitToHeight = !Prefs.isFitToHeight
            // FragmentStateAdapter tags each fragment "f" plus its item id. That id is the
            // position here, because getItemId is not overridden.
            val page = childFragmentManager.findFragmentByTag("f${pager.currentItem}") as? PageDetailFragment
            viewModel.pageDetails.value?.let { page?.loadImage(it) }
        }
        // Once per activity; coming back to the tab shows the same edition.
        if (viewModel.pages.value == null) viewModel.loadPages()
    }
}
