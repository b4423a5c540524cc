/*
 * Shows the title of the audio card now playing, with a play/pause button. The title follows
 * MainViewModel.audioCardPlaying, which is shared with the activity, so a change from playNextCard
 * shows while the dialog is open. The button icon comes from AudioPlayer when the view is created
 * and after each tap.
 */
package com.callavia.android.mainactivity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.callavia.android.R
import com.callavia.android.databinding.DialogAudioPlayerBinding
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mediaplayer.AudioPlayer
import dagger.hilt.android.AndroidEntryPoint

/** Shows the playing card's title with a play/pause control. */
@AndroidEntryPoint(DialogFragment::class)
class DialogAudioPlayer : Hilt_DialogAudioPlayer() {

    private val viewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogAudioPlayerBinding.inflate(inflater, container, false)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; a null card
        // clears the title.
        viewModel.audioCardPlaying.observe(viewLifecycleOwner) { binding.tvTitle.text = it?.title }
        // Reads AudioPlayer.isPlaying at each call; it runs once at creation and again after each
        // toggle.
        val showState = {
            binding.ivPlay.setImageResource(if (AudioPlayer.isPlaying()) R.drawable.ic_pause else R.drawable.ic_play)
        }
        showState()
        binding.ivPlay.setOnClickListener {
            AudioPlayer.togglePlayer()
            showState()
        }
        return binding.root
    }
}
