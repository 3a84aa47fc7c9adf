/*
 * Shows a dialog for one chosen location, driven by the view model's current-conditions result. It
 * draws a skeleton while loading, the conditions once they arrive, and a retry screen on error.
 * The fetch starts when the dialog enters composition. Leaving composition cancels the fetch and
 * resets the shared result to Loading. Closing a searched location that is not yet saved raises a
 * confirm alert instead of leaving, and confirming it saves the location and moves on to the
 * forecast.
 */
package com.cylara.news.ui.locations

import android.content.res.Configuration

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.network.ApiResult
import com.cylara.news.network.dataOrNull
import com.cylara.news.ui.NbcConfirmAlertDialog
import com.cylara.news.ui.forecast.RetryScreen
import com.cylara.news.ui.weather.currentcondition.CurrentConditionsUIModel
import com.cylara.news.utils.LifecycleAnalytics
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.viewmodel.LocationViewModel
import com.cylara.news.weather.WeatherScope
import com.nbcuni.nbcots.nbcdfw.android.R

/**
 * Main Dialog for saving a user selected location
 *
 * @param location the selected location
 * @param viewModel LocationViewModel
 * @param onBack On Dismiss
 * @param onMoveToForecast on primary action
 */
@Composable
fun SaveLocationDialog(
    location: SavedLocation?,
    viewModel: LocationViewModel = WeatherScope.viewModel<LocationViewModel>(),
    onBack: () -> Unit,
    onMoveToForecast: () -> Unit,
    onBackgroundColorChange: (Boolean) -> Unit
) {
    // Both flags use rememberSaveable, so an open alert and its title choice survive configuration
    // changes such as rotation.
    val showAlert = rememberSaveable { mutableStateOf(false) }
    val cameFromSearch = rememberSaveable { mutableStateOf(false) }

    val lastData by viewModel.currentConditions.observeAsState(initial = ApiResult.Loading)
    // Holds 0 until the preference flow emits its first value.
    val unit by viewModel.preferences.temperatureUnit().collectAsState(0)
    val config = LocalConfiguration.current
    // Tablets get a fixed box, 600 by 638 dp in landscape and 600 by 760 dp otherwise, while
    // phones fill the whole screen.
    val dialogModifier = if (MarketUtils.isTablet()) {
        when (config.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                Modifier
                    .size(600.dp, 638.dp)
            }
            else -> {
                Modifier
                    .size(600.dp, 760.dp)
            }
        }
    } else {
        Modifier
            .fillMaxSize()
    }

    LifecycleAnalytics("SaveLocationDialog")

    // Keyed on Unit, so the fetch runs once when the dialog enters composition and does not run
    // again on recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchCurrentConditions(location)
    }

    DisposableEffect(Unit) {
        onDispose {
            // The pending fetch is cancelled before the reset, so a late result cannot replace it.
            // The reset to Loading makes the next dialog start from the skeleton rather than from
            // this location's conditions.
            viewModel.currentConditionsJob?.cancel()
            viewModel.mutableCurrentConditions.value = ApiResult.Loading
        }
    }

    when (lastData) {
        is ApiResult.Loading -> {
            LocationDialogSkeleton(
                dialogModifier,
                isTablet = MarketUtils.isTablet(),
                handleClose = {
                    onBack()
                }
            )
        }
        is ApiResult.Success -> {
            val newData = lastData.dataOrNull()
            SaveLocationDialogInternal(location,
                newData as CurrentConditionsUIModel,
                modifier = dialogModifier,
                isTablet = MarketUtils.isTablet(),
                unit = unit,
                onClose = {
                    if(location?.isSaved == true || location?.isSearched != true){
                        onBack()
                    }else{
                        // Example: a location with isSaved true, or with isSearched not true,
                        // closes directly. Only a location with isSearched true and isSaved not
                        // true shows this alert.
                        showAlert.value = true
                        cameFromSearch.value = false
                    }
                },
                onMoveToForecast = {
                    if((location?.isSaved != true && location?.isSearched == true)){
                        // Only a searched, unsaved location is saved here; any other location
                        // moves on as it is.
                        viewModel.saveLocation(location)
                    }
                    onMoveToForecast()
                })
        }
        is ApiResult.Error -> {
            RetryScreen(
                isTablet = MarketUtils.isTablet(),
                isDialog = true,
                handleClose = {
                    onBack()
                },
                handleRetry = {
                    viewModel.fetchCurrentConditions(location)
                })
        }
        else -> { /* Do Nothing */
        }
    }

    // Runs on every composition that sees a Success and calls the callback with false each time.
    if (lastData is ApiResult.Success) {
        onBackgroundColorChange(false)  //Background Color change
    }


    if (showAlert.value) {
        // Picks the title from cameFromSearch, which the close path above sets to false before
        // showing the alert.
        val title = if (cameFromSearch.value) {
            stringResource(R.string.back_to_search)
        } else {
            stringResource(R.string.skip_to_forecast)
        }
        val message = stringResource(R.string.alert_not_saved)
        val confirm = stringResource(R.string.confirm)
        val dismiss = stringResource(R.string.dismiss)

        NbcConfirmAlertDialog(
            titleText = title,
            bodyText = message,
            primaryText = confirm,
            secondaryText = dismiss,
            onSecondary = {
                showAlert.value = false
            },
            onPrimary = {
                showAlert.value = false
                if (!cameFromSearch.value) {
                    // On the skip path the dialog is dismissed first, then the location is saved,
                    // then the forecast is opened, in that order.
                    onBack()
                    viewModel.saveLocation(location)
                    onMoveToForecast()
                } else {
                    onBack()
                }
            },
        )
    }
}
