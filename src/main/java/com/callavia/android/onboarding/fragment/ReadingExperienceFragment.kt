package com.callavia.android.onboarding.fragment

import androidx.fragment.app.Fragment

/** The reading experience onboarding (its content is not defined yet). */
class ReadingExperienceFragment : Fragment()
