/*
 * Builds the settings screen. Each control is first restored from PreferenceStorage, and only then
 * are the listeners attached that write changes back, drive the ongoing weather notification and
 * open web pages in the in-app browser. Restoring the state therefore does not fire the change
 * listeners. The interval row goes through SettingsDialogClickListener, which writes the interval
 * and calls back into getIntervalLabel, while updateIntervalDisplay decides whether that row is
 * clickable at all. Link rows take their URLs from the loaded remote configuration, and each tap
 * is reported to analytics.
 */
package com.cylara.news.settings

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.home.databinding.SettingsFragmentBinding
import com.cylara.news.player.utils.PlayerUtils
import com.cylara.news.weather.OngoingNotification
import com.nbcuni.nbcots.nbcdfw.android.BuildConfig
import com.nbcuni.nbcots.nbcdfw.android.R
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Settings screen. It handles clicks on the link rows and, while the ongoing notification is on, the
 * interval row (updateIntervalDisplay attaches and removes that listener), and checked changes on
 * the ongoing-notification switch. The temperature, player and link listeners are set up as
 * lambdas in onViewCreated.
 */
@AndroidEntryPoint(NbcFragment::class)
class SettingsFragment :
    Hilt_SettingsFragment<SettingsFragmentBinding>(SettingsFragmentBinding::inflate),
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    @Inject
    lateinit var configUtils: ConfigUtils

    /**
     * Also written directly by SettingsDialogClickListener when an interval is picked.
     */
    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var playerUtils: PlayerUtils

    /**
     * Shown or cancelled when the ongoing switch flips, and shown again whenever the player switch
     * changes.
     */
    @Inject
    lateinit var ongoingNotification: OngoingNotification

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        NavigationUI.setupWithNavController(binding!!.toolbar, findNavController())
        // The back callback is bound to viewLifecycleOwner, so it is dropped together with the
        // view, and pressing back pops the navigation stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            findNavController().popBackStack()
        }
        binding!!.toolbar.setNavigationIcon(R.drawable.ic_chevron_left)

        // In markets where the weather notification is hidden, the whole weather section is
        // removed. updateIntervalDisplay is never called in that case, so the interval row gets no
        // click listener.
        if (MarketUtils.isWeatherNotificationHidden()) {
            binding!!.ongoingNotificationSwitch.visibility = View.GONE
            binding!!.ongoingNotificationDivider.visibility = View.GONE
            binding!!.weatherFormLink.visibility = View.GONE
            binding!!.alertWeatherNotificationDivider.visibility = View.GONE
            binding!!.alertWeatherNotificationInterval.visibility = View.GONE
            binding!!.weatherSectionHeader.visibility = View.GONE
            binding!!.weatherSectionDivider.visibility = View.GONE
        } else {
            updateIntervalDisplay(preferenceStorage.isOngoingNotificationEnabled)
        }

        binding!!.apply {
            val otpSDK = OTPublishersHeadlessSDK(requireContext())

            val sdkPrivacyChoicesText =
                otpSDK.getDomainGroupData().optString("CookieSettingButtonText")
            val defaultPrivacyChoicesText = getString(R.string.your_privacy_choices)
            // If the SDK returns an empty button text, the string resource is used instead.
            doNotSellMyPersonalInfoText.text =
                if (sdkPrivacyChoicesText.isEmpty()) defaultPrivacyChoicesText else sdkPrivacyChoicesText
            // The icon shows only when the SDK text equals the default string. If the SDK returned
            // an empty text, the label shows the default, but the empty value does not match it,
            // so the icon stays hidden.
            doNotSellMyPersonalInfoIcon.visibility =
                if (sdkPrivacyChoicesText == defaultPrivacyChoicesText) View.VISIBLE else View.GONE

            doNotSellMyPersonalInfoButton.setOnClickListener {
                otpSDK.showPreferenceCenterUI(requireActivity() as AppCompatActivity)
            }

            // Make the correct Temperature Unit button selected
            val temperatureUnitId =
                when (preferenceStorage.isFahrenheit) {
                    true -> R.id.fahrenheit_button
                    false -> R.id.celsius_button
                }
            // The initial check is made before the group listener is attached below, so restoring
            // the selection does not write isFahrenheit back.
            temperatureUnitGroup.check(temperatureUnitId)

            // Check/uncheck the player based on the playerEnabled setting
            val playerEnable: Boolean = playerUtils.isPlayerEnabled()
            videoPlayerSwitch.apply {
                isChecked = playerEnable
                // Turning the player on also turns autoplay off. In both cases the ongoing
                // notification is shown again using the updated storage.
                setOnCheckedChangeListener { _, isChecked ->
                    preferenceStorage.isPlayerEnabled = isChecked
                    if (isChecked) {
                        // When player is enabled, explicitly disable autoplay-videos
                        preferenceStorage.autoplayVideosEnabled = false
                    }
                    ongoingNotification.show(requireContext(), preferenceStorage)
                }
            }

            val ongoingNotificationEnabled = preferenceStorage.isOngoingNotificationEnabled
            ongoingNotificationSwitch.apply {
                // Set before this fragment is registered as the switch listener, so restoring the
                // state does not show or cancel the notification.
                isChecked = ongoingNotificationEnabled
            }

            termsOfService.setOnClickListener(this@SettingsFragment)
            privacyPolicy.setOnClickListener(this@SettingsFragment)
            caNotice.setOnClickListener(this@SettingsFragment)
            adSolutions.setOnClickListener(this@SettingsFragment)
            closedCaptioningFaq.setOnClickListener(this@SettingsFragment)
            generalFeedback.setOnClickListener(this@SettingsFragment)
            ongoingNotificationSwitch.setOnCheckedChangeListener(this@SettingsFragment)

            // Any id other than the two buttons, such as -1 when the group is cleared, returns
            // without changing the stored unit.
            temperatureUnitGroup.setOnCheckedChangeListener { _, selectedId ->
                val isFahrenheit =
                    when (selectedId) {
                        R.id.fahrenheit_button -> true
                        R.id.celsius_button -> false
                        else -> return@setOnCheckedChangeListener
                    }
                preferenceStorage.isFahrenheit = isFahrenheit
            }

            // The weather form opens with its title shown and is tracked as a FORM action. The
            // help link below passes no show-title flag and is tracked as a SETTINGS action.
            weatherFormLink.setOnClickListener {
                findNavController().navigate(
                    R.id.browserFragment,
                    bundleOf(
                        "args_url" to BuildConfig.WEATHER_FORM_URL,
                        "args_title" to (it as TextView).text,
                        "args_show_title" to true,
                    ),
                )
                analyticsManager.trackAction(
                    ContentType.FORM,
                    null,
                    it.text.toString(),
                    null,
                )
            }

            helpLink.setOnClickListener {
                findNavController().navigate(
                    R.id.browserFragment,
                    bundleOf(
                        "args_url" to BuildConfig.HELP_URL,
                        "args_title" to (it as TextView).text,
                    ),
                )
                analyticsManager.trackAction(
                    ContentType.SETTINGS,
                    null,
                    it.text.toString(),
                    null,
                )
            }

            val appVersion = getString(R.string.feedback_app_version, MarketUtils.getVersionName())
            appVersionText.apply {
                text = appVersion
                // A tap reaches debugModeHandler only when it is non-null; otherwise it does
                // nothing.
                setOnClickListener {
                    debugModeHandler?.onAppVersionTap(findNavController())
                }
            }
        }
    }

    /**
     * The interval row opens a picker whether or not the config is loaded. The other rows need a
     * loaded config with a urls block, and they return early, without analytics, when either is
     * missing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.alert_weather_notification_interval) {
            val settingChoices =
                resources.getStringArray(R.array.ongoing_notification_choices)

            val builder = AlertDialog.Builder(context)
            builder
                .setTitle(
                    getString(R.string.alert_weather_notification_interval_title),
                ).setCancelable(true)
                .setItems(settingChoices, SettingsDialogClickListener(0, this))

            val dialog: AlertDialog = builder.create()
            dialog.show()
            return
        }
        if (!configUtils.isConfigLoaded()) return

        val urls =
            configUtils
                .currentConfig()
                .configurations
                ?.urls ?: return

        val url: String? =
            when (v.id) {
                R.id.general_feedback -> urls.generalFeedback
                R.id.privacy_policy -> urls.privacyPolicy
                R.id.terms_of_service -> urls.termsOfService
                R.id.ad_solutions -> urls.adSolutions
                R.id.ca_notice -> urls.caNotice
                R.id.closed_captioning_faq -> urls.closedCaptioningFaq
                else -> ""
            }
        // A null URL for a known row skips navigation, but the tap is still tracked below.
        url?.let {
            findNavController().navigate(
                R.id.browserFragment,
                bundleOf(
                    "args_url" to it,
                    "args_title" to (v as TextView).text,
                    "args_show_title" to true,
                ),
                null,
            )
        }
        // Every view registered for clicks here is a TextView, so its text serves as the analytics
        // label.
        analyticsManager.trackAction(ContentType.SETTINGS, null, (v as TextView).text.toString(), null)
    }

    /**
     * When enabled, the row shows the current interval label at full opacity and opens the picker
     * on tap. When disabled, it shows the off text, is dimmed to a third and loses its listener,
     * so taps do nothing.
     */
    fun updateIntervalDisplay(isEnabled: Boolean) {
        if (isEnabled) {
            binding!!.alertWeatherNotificationIntervalValue.text = getIntervalLabel()
            binding!!.alertWeatherNotificationInterval.alpha = 1.0f
            binding!!.alertWeatherNotificationInterval.setOnClickListener(this)
        } else {
            binding!!.alertWeatherNotificationIntervalValue.text = getString(R.string.off_text)
            binding!!.alertWeatherNotificationInterval.alpha = 0.33f
            binding!!.alertWeatherNotificationInterval.setOnClickListener(null)
        }
    }

    /**
     * interval_times and ongoing_notification_choices are parallel arrays. For example, if the
     * stored interval equals the third entry of interval_times, the third entry of
     * ongoing_notification_choices is returned. A stored value that matches no entry, or a null
     * context, falls through: the stored interval is reset to the default integer when a context
     * exists.
     */
    fun getIntervalLabel(): String? {
        val settingChoices =
            context?.resources?.getStringArray(R.array.ongoing_notification_choices)
        val settingIntervalTimes = context?.resources?.getIntArray(R.array.interval_times)
        val pref = preferenceStorage.ongoingNotificationInterval
        if (settingIntervalTimes != null) {
            for ((index, interval) in settingIntervalTimes.withIndex()) {
                if (interval == pref) {
                    return settingChoices?.get(index)
                }
            }
        }

        // Stored interval is not one of the choices: fall back to the default
        context?.resources?.getInteger(R.integer.default_ongoing_refresh)?.let { defaultRefresh ->
            preferenceStorage.ongoingNotificationInterval = defaultRefresh
        }
        // The default label is returned. getString needs an attached context and throws without
        // one, even though the lookups above tolerate null.
        return getString(R.string.default_ongoing_refresh)
    }

    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean,
    ) {
        // Only the ongoing-notification switch is handled here. The state is stored, the interval
        // row is refreshed, and the notification is then shown or cancelled according to the value
        // just stored.
        if (buttonView?.id == R.id.ongoing_notification_switch) {
            preferenceStorage.isOngoingNotificationEnabled = isChecked
            updateIntervalDisplay(preferenceStorage.isOngoingNotificationEnabled)

            if (preferenceStorage.isOngoingNotificationEnabled) {
                ongoingNotification.show(requireContext(), preferenceStorage)
            } else {
                ongoingNotification.cancel(requireContext())
            }
        }
    }

    companion object {
    }
}
