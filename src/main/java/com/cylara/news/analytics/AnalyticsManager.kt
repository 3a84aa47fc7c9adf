/*
 * Turns each typed analytics call into an event name plus a string attribute map and sends it
 * through AnalyticsDispatcher, so every kit receives it. Enum arguments are sent by constant name,
 * and numbers and booleans as their toString text. Nullable arguments stay as null values instead
 * of being dropped. Several methods share an event name, such as action, screen, video_click and
 * video_event, and differ only in their attribute keys.
 */
package com.cylara.news.analytics

import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.SwipeDirection
import com.cylara.news.analytics.adobe.ContinuousPlay
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.VideoClickType
import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.analytics.adobe.VideoPlayerType
import com.cylara.news.model.room.FastGuideItemModel
import com.cylara.news.network.model.VideoItem
import com.cylara.news.news.ui.model.NewsCardModel
import javax.inject.Inject
import javax.inject.Singleton
import tv.freewheel.ad.AdResponse

/** The app's analytics calls, each sent as one event to the dispatcher's kits. */
@Singleton
class AnalyticsManager @Inject constructor(private val dispatcher: AnalyticsDispatcher) {
    /**
     * This is the contentType and section overload; all trackAction overloads send "action" and
     * are told apart only by which keys appear.
     */
    fun trackAction(contentType: ContentType, section: String?, label: String, subSection: String?) =
        track("action", "contentType" to contentType.name, "section" to section, "label" to label, "subSection" to subSection)

    /**
     * mapOf keeps the last value for a repeated key, so the pairs passed here need distinct keys;
     * the map keeps them in the order given.
     */
    private fun track(event: String, vararg attributes: Pair<String, String?>) {
        dispatcher.dispatch(event, mapOf(*attributes))
    }

    /**
     * Sends only module and label, for example module ITEM_SAVE_LOGIN_BAR.
     */
    fun trackAction(module: ActionModule, label: String) = track("action", "module" to module.name, "label" to label)

    /**
     * Here section cannot be null, unlike the other action overloads, where it may be null.
     */
    fun trackAction(displayProperty: String, template: Template, contentType: ContentType, section: String, subSection: String?, id: String?) =
        track("action", "display" to displayProperty, "template" to template.name, "contentType" to contentType.name,
            "section" to section, "subSection" to subSection, "id" to id)

    fun trackPageView() = track("pageView")

    /**
     * duration is sent as the text of card.durationSeconds; kind, categories and tags go out as
     * given, and smilUrl may be null.
     */
    fun trackVideoEvent(event: VideoEvent, template: Template, playerType: VideoPlayerType, continuousPlay: ContinuousPlay,
                        card: NewsCardModel, video: VideoItem, smilUrl: String?) =
        track("video_event", "event" to event.name, "template" to template.name, "player" to playerType.name,
            "continuousPlay" to continuousPlay.name, "duration" to card.durationSeconds.toString(), "kind" to card.kind,
            "categories" to card.categories, "tags" to card.tags, "id" to video.id, "smil" to smilUrl)

    fun trackVideoPlay(video: VideoItem, playerType: VideoPlayerType, template: Template, continuousPlay: ContinuousPlay, type: ContentType) =
        track("video_play", "id" to video.id, "source" to video.sourceId, "player" to playerType.name, "template" to template.name,
            "continuousPlay" to continuousPlay.name, "contentType" to type.name)

    fun trackVideoReady() = track("video_ready")

    fun trackSwipe(module: ActionModule, direction: SwipeDirection, template: Template, section: String) =
        track("swipe", "module" to module.name, "direction" to direction.name, "template" to template.name, "section" to section)

    /**
     * enabled is sent as "true" or "false" text.
     */
    fun trackAlertToggle(module: ActionModule, enabled: Boolean) =
        track("alertToggle", "module" to module.name, "enabled" to enabled.toString())

    /**
     * properties is sent under the key page, and navName under template.
     */
    fun trackState(properties: String, navName: Template, contentType: ContentType, deliveryType: String, produce: String?, liveTime: String?) =
        track("state", "page" to properties, "template" to navName.name, "contentType" to contentType.name,
            "deliveryType" to deliveryType, "produce" to produce, "liveTime" to liveTime)
    /**
     * Shares the video_click name with trackVideoClick but carries only the control key.
     */
    fun trackClick(type: VideoClickType) = track("video_click", "control" to type.name)

    /**
     * Shares the video_event name with trackVideoEvent; only control and seconds are sent here, so
     * 30L becomes "30".
     */
    fun trackEvent(type: VideoClickType, durationSeconds: Long) =
        track("video_event", "control" to type.name, "seconds" to durationSeconds.toString())

    fun trackShare(title: String?, url: String?, id: String?, template: Template, type: ContentType) =
        track("share", "title" to title, "link" to url, "id" to id, "template" to template.name, "type" to type.name)

    /**
     * The volume is sent as Double text, so 0.5 is sent as "0.5" and 1.0 as "1.0".
     */
    fun trackVolume(volume: Double) = track("video_volume", "volume" to volume.toString())

    fun trackError(message: String) = track("video_error", "message" to message)

    fun trackPlayback(state: String, positionMs: Long, programme: String?) =
        track("video_playback", "state" to state, "position" to positionMs.toString(), "programme" to programme)

    /**
     * Reads requestUrl and adCount from the ad response; the count is sent as text.
     */
    fun trackAdResponse(response: AdResponse) =
        track("ad_response", "request" to response.requestUrl, "ads" to response.adCount.toString())

    fun onAdCompleted() = track("ad_complete")

    fun onAdSessionEnd() = track("ad_session_end")

    fun endSession() = track("video_session_end")

    fun trackLinkClick(type: ContentType, template: Template, title: String?, contentId: String?) =
        track("link_click", "type" to type.name, "template" to template.name, "title" to title, "id" to contentId)

    fun trackVideoClick(type: ContentType, template: Template, section: String?, contentId: String?, title: String?, url: String?) =
        track("video_click", "type" to type.name, "template" to template.name, "section" to section, "id" to contentId,
            "title" to title, "link" to url)

    /**
     * The attributes match those of AnalyticsDispatcher.trackPlay, but the event name is
     * video_view.
     */
    fun trackVideoView(video: VideoItem) = track("video_view", "id" to video.id, "title" to video.title, "url" to video.url)

    fun trackContinuousPlay(type: ContinuousPlay, contentId: String?) = track("continuous_play", "type" to type.name, "id" to contentId)

    fun trackBookmark(contentId: String?, saved: Boolean, template: Template, type: ContentType) =
        track("bookmark", "id" to contentId, "saved" to saved.toString(), "template" to template.name, "type" to type.name)

    fun trackBookmarkLogin(contentId: String?, template: Template, module: ActionModule, bookmarkId: String,
        title: String?, url: String?, type: ContentType) =
        track("bookmark_login", "id" to contentId, "template" to template.name, "module" to module.name,
            "bookmark" to bookmarkId, "title" to title, "link" to url, "type" to type.name)

    /**
     * Sends screen with the fixed name watch and nothing else, unlike trackScreen.
     */
    fun enterTrackScreen() = track("screen", "name" to "watch")

    /**
     * Always sends the fixed name watch; no stream values are attached.
     */
    fun addStreamDetails() = track("stream_details", "name" to "watch")

    /**
     * The programme start and end are sent exactly as the item holds them.
     */
    fun enterFastGuideScreen(item: FastGuideItemModel) =
        track("fast_guide", "programme" to item.title, "start" to item.startTime, "end" to item.endTime)

    fun trackScreen(name: String, section: String, subSection: String, template: Template, contentType: ContentType, page: String) =
        track("screen", "name" to name, "section" to section, "subSection" to subSection, "template" to template.name,
            "contentType" to contentType.name, "page" to page)

    /**
     * dayOffset arrives as text and is sent unchanged.
     */
    fun trackScoreSelection(dayOffset: String, template: Template, contentType: ContentType, title: String, formattedTitle: String, id: String?) =
        track("scoreSelection", "dayOffset" to dayOffset, "template" to template.name, "contentType" to contentType.name,
            "title" to title, "formattedTitle" to formattedTitle, "id" to id)

    /**
     * isToday is sent as "true" or "false".
     */
    fun trackScoreCardView(isToday: Boolean, formattedTitle: String, title: String) =
        track("scoreCardView", "isToday" to isToday.toString(), "formattedTitle" to formattedTitle, "title" to title)
}
