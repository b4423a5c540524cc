package com.callavia.android.search.ui

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** The "for you" screen (its content is not defined yet). */
class ForYouFragment : Fragment()

/** One "for you" section (its content is not defined yet). */
class FragmentForYouSection : Fragment() {
    companion object {
        /**
         * Kept in the arguments under "section", so it survives the fragment's re-creation.
         */
        fun newInstance(section: String) = FragmentForYouSection().apply {
            arguments = bundleOf("section" to section)
        }
    }
}

/** The list of topics to follow (its content is not defined yet). */
class TopicsListFragment : Fragment()
