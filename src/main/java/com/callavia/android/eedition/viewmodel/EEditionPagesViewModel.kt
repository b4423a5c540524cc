package com.callavia.android.eedition.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.eedition.model.EEditionAsset
import com.callavia.android.eedition.model.Page
import com.callavia.android.eedition.model.PageDetail
import com.callavia.android.eedition.model.Segment
import com.callavia.android.eedition.repository.EEditionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The e-edition's pages and the page shown; failed requests post empty pages or null details. */
@HiltViewModel
class EEditionPagesViewModel @Inject constructor(
    private val repository: EEditionRepository
) : ViewModel() {

    val pages = MutableLiveData<List<Page>>()
    var currentPageModel: Page? = null
    val pageDetails = MutableLiveData<PageDetail?>()
    /** Drawing on a puzzle page; the pager takes no swipes meanwhile. */
    val editModeOn = MutableLiveData(false)
    /**
     * Uses setValue, so it must be called on the main thread.
     */
    var editMode: Boolean
        get() = editModeOn.value == true
        set(value) { editModeOn.value = value }
    val pageDoubleClicked = MutableLiveData<Boolean>()
    /** Whether segment overlays are shown, from the profile. */
    val eEditionTeach: LiveData<Boolean> = MutableLiveData(ProfileConfig.showEEditionSegments())
    val mutableSegments = MutableLiveData<List<Segment>>()
    /** The asset the e-edition was opened for; none when it is opened from its tab. */
    val teachAsset: String? = null

    /** Posts the pages of the newest edition. */
    fun loadPages() {
        viewModelScope.launch {
            val result = runCatching {
                // The newest edition is picked by its date string. When there are no editions the
                // result is null, posted as an empty list, the same as for a failure.
                repository.getEditions().maxByOrNull { it.date }?.let { repository.getPages(it.id) }
            }
            // postValue works off the main thread; observers receive the value later, on the main
            // thread.
            pages.postValue(result.getOrNull().orEmpty())
        }
    }

    fun getPageDetails(pageId: String) {
        viewModelScope.launch {
            // A failed load posts null, replacing the previous page's details.
            pageDetails.postValue(runCatching { repository.getPageDetail(pageId) }.getOrNull())
        }
    }

    /**
     * Decided by the section name alone; only puzzle pages are meant for drawing (see editModeOn).
     */
    fun isCurrentPagePuzzle() = currentPageModel?.section == "puzzles"

    /**
     * Posts [] when no details are loaded.
     */
    fun getSegments() = mutableSegments.postValue(pageDetails.value?.segments.orEmpty())

    /** The asset from the server, null when it does not exist. */
    suspend fun getVerifiedAsset(id: String): EEditionAsset? = runCatching { repository.getAsset(id) }.getOrNull()

    /** The page's assets as the server has them now. */
    suspend fun loadAssets() = pageDetails.value?.assets.orEmpty().mapNotNull { getVerifiedAsset(it.id) }
}
