/*
 * Shows a dialog with two radio groups, sort order and date range, built in code and seeded from
 * the parent fragment's SearchViewModel. OK writes the chosen sort index and range back to the
 * view model. It then posts the query passed in through show, so the query's observer runs the
 * search again with the new filters.
 */
package com.callavia.android.search.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.callavia.android.R
import com.callavia.android.search.viewmodel.SearchViewModel

/** The filters of SearchFragment's view model (sort: the button's index); applying reruns the query. */
class DialogSearchFilters : DialogFragment() {
    /**
     * The view model is scoped to the parent fragment, so the dialog has to be shown from that
     * fragment's child FragmentManager to share its filters.
     */
    private val viewModel: SearchViewModel by viewModels({ requireParentFragment() })

    override fun onCreateDialog(savedInstanceState: Bundle?) = LinearLayout(requireContext()).let { view ->
        view.orientation = LinearLayout.VERTICAL
        val sort = view.radioGroup(R.array.search_sorts, viewModel.sortBy)
        // A dateRange missing from RANGES gives index -1, and radioGroup answers that by checking
        // the first button.
        val range = view.radioGroup(R.array.search_ranges, RANGES.indexOf(viewModel.dateRange))
        AlertDialog.Builder(requireContext()).setView(view).setPositiveButton(android.R.string.ok) { _, _ ->
            viewModel.sortBy = sort.checkedIndex()
            // RANGES and the search_ranges array are matched by index, so both must list the same
            // ranges in the same order.
            viewModel.dateRange = RANGES[range.checkedIndex()]
            // Posting the query notifies observers even when it is unchanged, so the search reruns
            // with the new filters.
            viewModel.query.postValue(requireArguments().getString(QUERY).orEmpty())
        }.create()
    }

    /** Adds a button per title, checking the one at [checked] (else the first). */
    private fun LinearLayout.radioGroup(titles: Int, checked: Int) = RadioGroup(context).also { group ->
        resources.getStringArray(titles).forEach { group.addView(RadioButton(context).apply { text = it }) }
        ((group.getChildAt(checked) ?: group.getChildAt(0)) as RadioButton).isChecked = true
        addView(group)
    }

    private fun RadioGroup.checkedIndex() = indexOfChild(findViewById(checkedRadioButtonId))

    companion object {
        private const val QUERY = "query"
        private val RANGES = listOf("all", "1", "7", "30", "365")

        fun show(fm: FragmentManager, query: String) =
            DialogSearchFilters().apply { arguments = bundleOf(QUERY to query) }.show(fm, "filters")
    }
}
