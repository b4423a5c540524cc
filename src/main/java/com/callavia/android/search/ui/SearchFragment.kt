/*
 * Runs the search screen. A typed, spoken or argument query is posted to the view model's query
 * LiveData, and its observer turns a non-empty value into a search view submit that clears the
 * list and asks the view model for the first page. Results come back through the search LiveData
 * to fill the adapter and the count line, and scrolling to the last row asks for the next page
 * while no load is running. Taps on the asset type chooser also go back through the query
 * LiveData. The loading and error LiveData drive the progress bar and a one-shot message dialog.
 */
package com.callavia.android.search.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.icu.text.DecimalFormat
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.databinding.FragmentSearchBinding
import com.callavia.android.search.adapter.AssetTypeAdapter
import com.callavia.android.search.adapter.SearchAdapter
import com.callavia.android.search.viewmodel.SearchViewModel
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.hideKeyboard
import dagger.hilt.android.AndroidEntryPoint

/**
 * A simple [Fragment] subclass.
 */
@AndroidEntryPoint(Fragment::class)
class SearchFragment : Hilt_SearchFragment(R.layout.fragment_search) {

    /**
     * Set in onViewCreated, so reading it before the view exists throws because the property is
     * lateinit.
     */
    lateinit var binding: FragmentSearchBinding

    /**
     * Scoped to the fragment rather than its view, so query, selected type and results outlive a
     * view rebuild; the viewRecreated check below depends on this.
     */
    internal val viewModel: SearchViewModel by viewModels()
    /**
     * Created once per fragment instance, so it is reused when the view is built again.
     */
    private val adapter = SearchAdapter("search")



    /**
     * Registered while the fragment is constructed, because the Activity Result API needs
     * registration before the fragment starts.
     */
    private val requestVoiceLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> result.data?.let { data ->
                val matches: ArrayList<String?>? =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Only the first match is used. Posting it to query makes the query observer
                // submit it as a fresh search. Result codes not listed here, such as a cancel, do
                // nothing.
                if (matches != null && matches.size > 0) {
                    viewModel.query.postValue(matches[0])
                }
            }
            RecognizerIntent.RESULT_NETWORK_ERROR -> Toast.makeText(
                context,
                getString(R.string.network_error),
                Toast.LENGTH_SHORT
            ).show()
            RecognizerIntent.RESULT_NO_MATCH -> Toast.makeText(
                context,
                getString(R.string.no_match),
                Toast.LENGTH_SHORT
            ).show()
            RecognizerIntent.RESULT_SERVER_ERROR -> Toast.makeText(
                context,
                getString(R.string.server_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentSearchBinding.bind(view)

        // Colours come from the app-wide customization settings rather than the layout.
        binding.clMain.setBackgroundColor(CustomizationConfig.sectionBackgroundColor)
        binding.ivSpeak.setColorFilter(CustomizationConfig.sectionTextColor)
        binding.ivFilters.setColorFilter(CustomizationConfig.sectionTextColor)
        binding.tvCount.setTextColor(CustomizationConfig.blockAccentColor)

        binding.ivSpeak.setOnClickListener {
            startVoiceRecognitionActivity()
        }

        val layoutManager = LinearLayoutManager(context)
        binding.rvSearchItems.layoutManager = layoutManager
        binding.rvSearchItems.adapter = adapter
        // Example: with 20 rows loaded, row 19 becoming visible equals itemCount - 1 and asks for
        // the next page. A null isLoading counts as not loading.
        binding.rvSearchItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the last item becomes visible
                if (viewModel.isLoading.value != true &&
                    layoutManager.findLastVisibleItemPosition() == adapter.itemCount - 1
                ) {
                    // false asks the view model to add the next page for the text currently in the
                    // search view, rather than start over.
                    viewModel.performSearch(binding.searchView.query.toString(), false)
                }
            }
        })

        binding.searchView.setOnQueryTextListener(
            object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
                // The count and list are cleared before page one is requested, so rows from the
                // previous query never show with the new one. A null query is searched as an empty
                // string.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    hideKeyboard(requireActivity())
                    binding.tvCount.text = ""
                    adapter.setItems(listOf())
                    viewModel.performSearch(query ?: "", true)
                    return true
                }

                // Returning false leaves the default handling, so typing alone never starts a
                // search.
                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            }
        )
        // The query LiveData drives the first search: an empty value runs a blank search, a
        // non-empty one is pushed into the search view, which submits it through
        // onQueryTextSubmit. A view made again (back from another screen) keeps the user's query,
        // type and results, so only the first view posts the argument query.
        val viewRecreated = viewModel.query.value != null
        // newInstance leaves the argument out for the query "Search", and a missing argument
        // becomes "", which the observer runs as a blank search.
        if (!viewRecreated) viewModel.query.postValue(arguments?.getString(QUERY) ?: "")

        binding.ivFilters.setOnClickListener {
            // The filters dialog receives whatever text is currently in the search view.
            DialogSearchFilters.show(childFragmentManager, binding.searchView.query.toString())
        }


        // Any of the three single-type modes hides the chooser entirely.
        val searchType = CustomizationConfig.searchAssetTypes
        if (listOf("articles_only", "images_only", "videos_only").contains(searchType)) {
            binding.rvAssetTypes.visibility = View.GONE
        } else {
            binding.rvAssetTypes.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            val items: MutableList<Pair<String, String?>> = mutableListOf(
                Pair(getString(R.string.all), ""),
                Pair(getString(R.string.articles), "article"),
                Pair(getString(R.string.videos), "video"),
                Pair(getString(R.string.collections), "collection")
            )
            // Example: "standard" gives four chips (All, Articles, Videos, Collections); any other
            // multi-type value adds Audio and Images for six.
            if (CustomizationConfig.searchAssetTypes != "standard") {
                items.add(Pair(getString(R.string.audio), "audio"))
                items.add(Pair(getString(R.string.images), "image"))
            }
            // The view model starts with "article" selected whenever the chooser is first shown,
            // even though "All" is listed first.
            if (!viewRecreated) viewModel.setTypeSelected("article")
            // A chip tap posts the current text again, so the query observer resubmits it and the
            // search restarts under the newly selected type.
            binding.rvAssetTypes.adapter = AssetTypeAdapter(viewModel, items) {
                viewModel.query.postValue(binding.searchView.query.toString())
            }

        }


        viewModel.isLoading.observe(viewLifecycleOwner) {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            if (it != null) {
                DialogSimpleMessage.create(
                    it,
                    childFragmentManager
                )
                // Clearing the error after showing it stops the same dialog from opening again
                // when the observer is attached to a rebuilt view.
                viewModel.consumeError()
            }
        }

        // setQuery with submit=true calls onQueryTextSubmit, which clears the list and starts a
        // fresh first-page search, so every non-empty query posted here resets the results. A view
        // made again skips the value it gets on start, which was searched already.
        var searched = viewRecreated
        viewModel.query.observe(viewLifecycleOwner) {
            if (searched) {
                searched = false
            } else if (it.isEmpty()) {
                viewModel.performSearch("", true)
            } else {
                binding.searchView.setQuery(it, true)
            }
        }

        viewModel.search.observe(viewLifecycleOwner) {
            adapter.setItems(it.items.toList())
            // Example: a total of 12345 is formatted as "12,345" and put into the results-found
            // string. The shown-count suffix is added only when the page holds items.
            val formatter = DecimalFormat("#,###")
            var countString = String.format(
                    getString(R.string.d_results_found),
                formatter.format(it.total)

            )
            if (it.items.isNotEmpty()) {
                countString += String.format(getString(R.string.d_shown), it.items.size)
            }
            binding.tvCount.visibility = View.VISIBLE
            binding.tvCount.text = countString

        }

        // Both analytics screen events are sent every time the view is created, including
        // rebuilds.
        AnalyticsCollector.sendSegmentScreenEvent("Search")
        AnalyticsCollector.sendScreenEvent("Search")
    }

    override fun onPause() {
        // Hides the keyboard before the screen leaves the foreground so it does not stay open over
        // the next screen.
        hideKeyboard(requireActivity())
        super.onPause()
    }

    /**
     * Start native in built voice recognition screen. This app doesn't contain any voice recognition logic.
     */
    private fun startVoiceRecognitionActivity() {
        // A device with no speech recognizer makes launch throw ActivityNotFoundException, which
        // becomes a not-supported toast.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        try {
            requestVoiceLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val QUERY = "query"
        /**
         * A simple factory to pass query to Fragment
         */
        fun newInstance(query: String): SearchFragment {
            return SearchFragment().apply {
                val args = Bundle()
                // An empty Bundle is still attached for the "Search" query, so arguments is never
                // null, but the QUERY key is absent.
                if (query != "Search") args.putString(QUERY, query)
                arguments = args
            }

        }
    }
}
