package com.callavia.android.base

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A dialog with one message and an OK button. */
class DialogSimpleMessage : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val ARG_MESSAGE = "message"

        fun create(message: String, fm: FragmentManager) {
            DialogSimpleMessage().apply { arguments = bundleOf(ARG_MESSAGE to message) }
                .show(fm, "simple_message")
        }
    }
}
