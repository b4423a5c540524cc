package com.callavia.android.appsetup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The launcher: the newest profile, then the main config it names, both kept in Prefs, then
 * MainActivity (with this intent's extras, e.g. link_data). A failed call is shown and the screen stays.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SplashActivity : Hilt_SplashActivity() {
    /**
     * Filled in by super.onCreate; reading it before that throws.
     */
    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            try {
                // Version 0 asks for the newest profile. A null answer is stored as "", which
                // ProfileConfig reads as an empty Profile.
                Prefs.setProfile(configRepository.getProfile(0).orEmpty())
                // Must follow setProfile: the suffix comes from the profile just stored.
                Prefs.setMainConfig(configRepository.getMainConfig(ProfileConfig.getMainConfigSuffix()).orEmpty())
                AppConfig.resetConfig()
                startActivity(Intent(this@SplashActivity, MainActivity::class.java).putExtras(intent))
                finish()
            } catch (e: Exception) {
                DialogSimpleMessage.create(e.message ?: e.toString(), supportFragmentManager)
            }
        }
    }
}
