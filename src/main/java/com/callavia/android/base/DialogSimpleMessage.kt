/*
 * Shows a plain message dialog built from its arguments, so the text survives the fragment being
 * recreated.
 */
package com.callavia.android.base

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A dialog with one message (under a title, when one is given) and an OK button. */
open class DialogSimpleMessage : DialogFragment() {

    /**
     * A missing title argument gives a null title, so dialogs from create have none; OK has no
     * listener and only dismisses.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_MESSAGE = "message"

        // Only the message is set here, and the dialog is shown under the tag simple_message.
        fun create(message: String, fm: FragmentManager) {
            DialogSimpleMessage().apply { arguments = bundleOf(ARG_MESSAGE to message) }
                .show(fm, "simple_message")
        }
    }
}
