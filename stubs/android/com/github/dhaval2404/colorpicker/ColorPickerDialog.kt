/*
 * Stand-in for the ColorPicker library's dialog (no registry here serves the library): a dialog with a row of a few
 * colour swatches (the default colour first); a tap calls the listener with the colour and its hex code.
 */
package com.github.dhaval2404.colorpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.github.dhaval2404.colorpicker.model.ColorShape

class ColorPickerDialog private constructor() {
    class Builder(private val context: Context) {
        private var title = ""
        private var defaultColor = Color.BLACK
        private var listener: ((Int, String) -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }
        /**
         * The shape is ignored here; in the library it sets whether swatches are circles or
         * squares.
         */
        fun setColorShape(shape: ColorShape) = this
        fun setDefaultColor(colorRes: Int) = apply { defaultColor = ContextCompat.getColor(context, colorRes) }
        fun setColorListener(listener: (Int, String) -> Unit) = apply { this.listener = listener }

        fun show(): AlertDialog {
            val row = LinearLayout(context)
            val dialog = AlertDialog.Builder(context).setTitle(title).setView(row).create()
            for (color in listOf(defaultColor, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.BLACK)) {
                row.addView(View(context).apply {
                    setBackgroundColor(color)
                    layoutParams = LinearLayout.LayoutParams(0, 96, 1f).apply { setMargins(8, 8, 8, 8) }
                    setOnClickListener {
                        listener?.invoke(color, String.format("#%06X", 0xFFFFFF and color))
                        dialog.dismiss()
                    }
                })
            }
            dialog.show()
            return dialog
        }
    }
}
