package com.cylara.news.core.ui

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/** A dialog whose content is the given layout. */
abstract class BaseDialogFragment(@LayoutRes contentLayoutId: Int) : DialogFragment(contentLayoutId)
