// Stand-in for Google's AdMob mediation adapter, whose artifact no registry serves: only its class is used, as a key.
package com.google.ads.mediation.admob

class AdMobAdapter
