// Stand-in for Google's Mobile Ads SDK initialisation types, whose API artifact no registry serves.
package com.google.android.gms.ads.initialization

class InitializationStatus(val adapterStatusMap: Map<String, Any>) {
    override fun toString() = "InitializationStatus(adapters=${adapterStatusMap.keys})"
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
