/*
 * A search author known only by its id, empty by default.
 */
package com.callavia.android.search.model

data class Author(val id: String = "")
