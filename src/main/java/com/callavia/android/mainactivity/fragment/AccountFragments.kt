package com.callavia.android.mainactivity.fragment

import androidx.fragment.app.Fragment

/** The profile screen (its content is not defined yet). */
class ProfileFragment : Fragment()

/** The account screen (its content is not defined yet). */
class ManageAccountFragment : Fragment()

/** The text size settings (its content is not defined yet). */
class TextSettingFragment : Fragment()
