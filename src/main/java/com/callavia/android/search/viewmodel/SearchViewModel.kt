/*
 * Holds the search screen's state: the query observed from the UI, a loading flag, a one-shot
 * error message and the accumulated results. performSearch either starts over at page 1 or appends
 * the next page. It reads the current type, sort and range at call time, and the page counter only
 * advances after a successful load.
 */
package com.callavia.android.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callavia.android.AppController
import com.callavia.android.R
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.search.model.SearchResult
import com.callavia.android.search.repository.SearchRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class SearchViewModel @Inject constructor(private val repository: SearchRepository) : ViewModel() {
    val query = MutableLiveData<String>()
    val isLoading = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>()
    /** Every page loaded and the total. */
    val search = MutableLiveData<SearchResult>()

    /** The type searched ("" for all, or the configuration's single type) and the filters the endpoint takes. */
    var selectedType = mapOf("articles_only" to "article", "images_only" to "image", "videos_only" to "video")
        .getOrDefault(CustomizationConfig.searchAssetTypes, "")
        private set
    var sortBy = CustomizationConfig.searchSortBy
    var dateRange = CustomizationConfig.searchDateRange
    private var page = 1

    fun setTypeSelected(type: String) {
        selectedType = type
    }

    fun consumeError() {
        // Clearing the message once it is shown keeps it from being shown again when observers
        // reattach.
        errorMessage.value = null
    }

    /** A new search loads page 1, else the next page is appended (not while loading or when all are shown). */
    fun performSearch(query: String, newSearch: Boolean) {
        val shown = if (newSearch) null else search.value
        // Example: with 20 of 45 shown and nothing loading, a next-page call goes on; with 45 of
        // 45 shown, or nothing loaded yet, it returns. A new search is refused only while loading.
        if (isLoading.value == true || !newSearch && (shown == null || shown.items.size >= shown.total)) return
        val next = if (newSearch) 1 else page + 1
        isLoading.value = true
        viewModelScope.launch {
            runCatching { repository.search(query, selectedType, next, sortBy, dateRange) }.onSuccess {
                page = next
                // shown was captured before the launch, so a new page joins the items present when
                // the call began; the total comes from the newest response.
                search.value = if (shown == null) it else SearchResult(shown.items + it.items, it.total)
            }.onFailure {
                // On failure the page and results stay as they were, so the same page can be
                // requested again.
                errorMessage.value = AppController.appContext.getString(R.string.search_failed)
            }
            // Runs after success and failure alike, which lifts the loading guard above.
            isLoading.value = false
        }
    }
}
