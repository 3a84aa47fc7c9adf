package com.cylara.news.weather

import javax.inject.Inject
import javax.inject.Singleton

/** Injected into the Weather tab, which uses none of its members yet. */
@Singleton
class WeatherManager @Inject constructor()
