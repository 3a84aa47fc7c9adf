/*
 * These are compile-time constants, so their values are inlined wherever they are read.
 */
package com.nbcuni.nbcots.nbcdfw.android

/** The build's constants (the Android build generates this class from its build file). */
object BuildConfig {
    const val WEATHER_FORM_URL = "https://www.example.com/weather-form"
    const val HELP_URL = "https://www.example.com/help"
}
