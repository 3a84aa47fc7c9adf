/*
 * Loads a scoreboard feed and turns it into a map of list items keyed by date. For feeds that are
 * not today's, it also builds a row of date picker entries. getScoreBoard drives the flow: after a
 * successful fetch it stores the meta, picks the today mapping or the date-based mapping depending
 * on whether scoreBoard's url contains "today", and posts the results to LiveData. The picked date
 * is kept in SavedStateHandle under "date_picker", and selectedIndex tracks its position in the
 * picker list. scoreBoard must be set before getScoreBoard runs, or the feed is always treated as
 * not today's.
 */
package com.cylara.news.nbcsports.scores

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.extensions.getCurrentDate
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.nbcsports.scores.utils.ScoreMapper
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.MediaItem2
import com.cylara.news.network.model.DatePickerItem
import com.cylara.news.network.model.ScoreMeta
import com.cylara.news.network.model.ScoreScheduleItem
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.news.ui.model.DatePickerViewModel
import com.cylara.news.news.ui.model.ListItem
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

@HiltViewModel
class ScoreViewModel @Inject constructor(
    private val repository: ContentRepository,
    private val savedStateHandle: SavedStateHandle,
    private val configUtils: ConfigUtils
) : ViewModel() {

    var lastUpdated: Long = 0L
    val scoreItems = MutableLiveData<List<DatePickerViewModel>>()
    /**
     * Posted on each successful load. Its keys and lists come from ScoreMapper.
     */
    var scoreMapLiveData = MutableLiveData<HashMap<Date, ArrayList<ListItem>>>()
    /**
     * Formats only day, month and year, so two Dates on the same day compare equal even when their
     * times differ.
     */
    private val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    var scoreBoard: TopNavItem? = null
    var scoreMeta: ScoreMeta? = null
    /**
     * -1 means no position is known. mapScoreItems sets it to today's position only while it is
     * still -1, and getScoreBoard then overwrites it with the saved date's position, or -1 if
     * there is no match.
     */
    var selectedIndex = -1

    /**
     * Reads dates only from the first media item's scoresByDate keys, in the key set's iteration
     * order. A null list, a first item that is not a ScoreScheduleItem, or an empty key set gives
     * an empty list.
     */
    private fun mapScoreItems(mediaItems: ArrayList<MediaItem2>?): List<DatePickerViewModel> {
        val dateItems = mutableListOf<DatePickerViewModel>()

        // Process first item for dates
        (mediaItems?.firstOrNull() as? ScoreScheduleItem)?.scoresByDate
            ?.keys?.let { dates ->
                if (dates.isNotEmpty()) {
                    dates.forEachIndexed { index, date ->
                        if (dateFormat.format(
                                date
                            ) == dateFormat.format(
                                getCurrentDate()
                            ) && selectedIndex == -1
                        ) {
                            // Only the first date that falls on today is taken, and only if no
                            // index was set before.
                            selectedIndex = index
                        }
                        dateItems.add(
                            DatePickerViewModel(
                                DatePickerItem(
                                    formatWeekday(date),
                                    formatMonthDay(date),
                                    date
                                )
                            )
                        )
                    }
                }
            }

        return dateItems
    }

    private fun formatWeekday(date: Date): String {
        val formatter = SimpleDateFormat("EEE", Locale.getDefault())
        return formatter.format(date)
    }

    private fun formatMonthDay(date: Date): String {
        val formatter = SimpleDateFormat("M/d", Locale.getDefault())
        return formatter.format(date)
    }

    fun getScoreBoardTitle(): String {
        return scoreBoard?.title ?: ""
    }

    /**
     * When no date is saved, this returns today, built fresh on each call. The fallback is not
     * stored.
     */
    fun getSelectedDate(): DatePickerItem {
        return savedStateHandle["date_picker"] ?: getCurrentDate().let { date ->
            DatePickerItem(
                formatWeekday(date),
                formatMonthDay(date),
                date
            )
        }
    }

    fun setDatePicker(datePickerItem: DatePickerItem) {
        savedStateHandle["date_picker"] = datePickerItem
    }

    fun getScoreBoard(url: String) {
        viewModelScope.launch {
            repository.getGallery(
                url
            ).apply {
                // Failed results are ignored: nothing is posted and the earlier LiveData values
                // stay.
                if (this is ApiResult.Success) {
                    scoreMeta = this.data.meta
                    val itemPage =
                        this.data.itemPage
                    val items = itemPage?.items
                    val scoreMap: HashMap<Date, ArrayList<ListItem>>
                    // Today's feeds skip the picker, so scoreItems and selectedIndex keep whatever
                    // they held before.
                    if (isToday()) {
                        scoreMap = ScoreMapper.mapTodayScores(items, scoreMeta)
                    } else {
                        val dateItems = mapScoreItems(items)
                        val selectedItem = getSelectedDate()
                        // An entry matches only if both the weekday label and the Date are equal,
                        // and Date equality compares down to the millisecond. If no entry matches,
                        // the index is -1.
                        selectedIndex = dateItems.indexOfFirst { it->
                             it.datePickerItem.day == selectedItem.day && it.datePickerItem.date == selectedItem.date
                        }
                        // postValue delivers only the latest value to observers, on the main
                        // thread.
                        scoreItems.postValue(dateItems)
                        scoreMap = ScoreMapper.mapScores(items, scoreMeta)
                    }
                    scoreMapLiveData.postValue(scoreMap)
                }
            }
        }
    }

    fun isNullOrEmpty(list: ArrayList<ListItem>?): Boolean {
        return list.isNullOrEmpty()
    }

    fun getCacheDuration(): Long = configUtils.getCacheDuration()

    fun getFormattedTitle() = configUtils.formatTitle(getScoreBoardTitle())
    fun isToday(): Boolean =
        scoreBoard?.url?.contains("today") == true

    /**
     * Example: picker dates Mon to Fri with Wed as today (index 2). Selecting index 4 gives 2, and
     * index 0 gives -2. If today is absent, the result is selectedDateIndex + 1.
     */
    fun getDayOffset(selectedDateIndex: Int): Int {
        val todayFormatted = dateFormat.format(
            getCurrentDate()
        )
        // If today is absent or scoreItems is unset, todayIndex is -1.
        val todayIndex = scoreItems.value?.indexOfFirst {
            todayFormatted == dateFormat.format(
               it.datePickerItem.date
            )
        } ?: -1
        return selectedDateIndex - todayIndex
    }
}
