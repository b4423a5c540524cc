package com.callavia.android.utilities

import android.graphics.Color

/**
 * Only six or eight hex digits; "#RGB" and names like "red" are rejected, though Color.parseColor
 * takes names.
 */
private val hexColor = Regex("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")

/** True for "#RRGGBB" and "#AARRGGBB". */
fun isValidHexColorCode(color: String): Boolean = hexColor.matches(color)

/** The ARGB value of a colour that isValidHexColorCode accepts. */
fun parseColor(color: String): Int = Color.parseColor(color)
