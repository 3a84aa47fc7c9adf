// Stand-in for the FreeWheel ad SDK, which no registry serves: the answer to an ad request.
package tv.freewheel.ad

/** The ads an ad request got and their total length (ms). */
class AdResponse(val requestUrl: String, val adCount: Int, val totalDuration: Long)
