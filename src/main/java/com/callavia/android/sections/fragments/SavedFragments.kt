package com.callavia.android.sections.fragments

import androidx.fragment.app.Fragment

/** The articles read before (its content is not defined yet). */
class ArticleHistoryFragment : Fragment()

/** The saved articles (its content is not defined yet). */
class BookmarksFragment : Fragment()

/** The sections the user picks as favourites (its content is not defined yet). */
class FavoritesFragment : Fragment()
