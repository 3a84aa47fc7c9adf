/*
 * Models the content-page JSON: a response holds meta data and an item page, and each item is
 * decoded as the MediaItem2 subclass whose SerialName matches. Schedule days are Date keys read
 * and written through DaySerializer. Galleries can also travel in a Parcel.
 */
package com.cylara.news.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A page of content items (a scoreboard is one) with the page's meta data. */
@Serializable
data class GalleryResponse(val meta: ScoreMeta? = null, val itemPage: ItemPage? = null)

/** The items of a content page and the address of the next page, if any. */
@Serializable
data class ItemPage(val items: ArrayList<MediaItem2>? = null, val nextPage: String? = null)

@Serializable
data class ScoreMeta(val id: String? = null)

/** An item of a content page; its JSON "type" names the kind. */
@Serializable
sealed class MediaItem2

/** A league's schedule: its games by day, in the order the feed lists the days. */
@Serializable
@SerialName("scoreSchedule")
data class ScoreScheduleItem(
    val scoresByDate: LinkedHashMap<@Serializable(with = DaySerializer::class) Date, List<Game>>? = null,
) : MediaItem2()

/** A gallery: its title and images. */
@Serializable
@SerialName("gallery")
@Parcelize
data class GalleryItem(val title: String? = null, val items: List<GalleryImage> = emptyList()) : MediaItem2(), Parcelable

@Serializable
@Parcelize
data class GalleryImage(val title: String? = null, val url: String? = null) : Parcelable

/** A day as "yyyy-MM-dd", read as that day's local midnight. */
object DaySerializer : KSerializer<Date> {
    /**
     * The descriptor declares a string, so formats write a day as a plain string value.
     */
    override val descriptor = PrimitiveSerialDescriptor("Day", PrimitiveKind.STRING)

    /**
     * A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * parse uses the default time zone, so the Date is that zone's midnight. Text that does not
     * begin with a parsable day makes parse throw ParseException, which fails the whole decode.
     */
    override fun deserialize(decoder: Decoder): Date = format().parse(decoder.decodeString())!!

    /**
     * Writing keeps only the day, so a Date decoded here encodes back to the same string.
     */
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(format().format(value))
}
