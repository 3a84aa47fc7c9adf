package com.cylara.news.news

import androidx.lifecycle.DefaultLifecycleObserver
import javax.inject.Inject
import javax.inject.Singleton

/** Registered by NbcNews on the process lifecycle; no part of the built app reads the process state, so it keeps none. */
@Singleton
class ProcessLifeCycleObserver @Inject constructor() : DefaultLifecycleObserver
