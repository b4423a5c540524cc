/*
 * Lets the user set the zip code used for weather. Saving a trimmed, non-empty code stores it in
 * Prefs and reloads the forecast through the activity's MainViewModel. The location button only
 * raises updateLocation for the activity to act on.
 */
package com.callavia.android.mainactivity.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.R
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.databinding.FragmentManageWeatherBinding
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.MainViewModel

/** Sets the weather's zip code, typed or from the location (MainActivity finds it). */
class ManageWeatherFragment : Fragment(R.layout.fragment_manage_weather) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentManageWeatherBinding.bind(view)
        val viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        // The field is prefilled from ProfileConfig.zipcode, the same value the view model used
        // for its first weather load.
        binding.etZip.setText(ProfileConfig.zipcode)
        binding.btnSave.setOnClickListener {
            val zip = binding.etZip.text.toString().trim()
            // Blank input is ignored: nothing is stored and the forecast stays as it was.
            if (zip.isNotEmpty()) {
                Prefs.setZipcode(zip)
                viewModel.loadWeather(zip)
            }
        }
        binding.btnLocation.setOnClickListener { viewModel.updateLocation() }
    }
}
