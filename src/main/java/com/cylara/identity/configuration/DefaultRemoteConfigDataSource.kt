/*
 * Answers identity feature and layout questions by reading values from the injected
 * RemoteConfigProvider. Most Boolean flags pass the provider to a config object's getValue; a few
 * methods read raw keys directly, and some parse JSON from them, falling back to built-in defaults
 * when the key is absent or, in most cases, when parsing fails. The class caches nothing, so every
 * call queries the provider again. hasRequiredField builds on getDataInputFieldConfigurations, so
 * both see the same birth-field pruning.
 */
package com.cylara.identity.configuration

import com.cylara.identity.InternalIdentityApi
import com.cylara.identity.configuration.config.EmailOnlyFirstPartyDataFieldsConfig
import com.cylara.identity.configuration.config.FirstPartyDataInputConfiguration
import com.cylara.identity.configuration.config.GoogleIdentityUpdate
import com.cylara.identity.configuration.config.IsAppleAuthenticationEnabled
import com.cylara.identity.configuration.config.IsAppleRegistrationEnabled
import com.cylara.identity.configuration.config.IsEmailOnlyAuthenticationEnabled
import com.cylara.identity.configuration.config.IsEmailOnlyRegistrationEnabled
import com.cylara.identity.configuration.config.IsGoogleAuthenticationEnabled
import com.cylara.identity.configuration.config.IsGoogleRegistrationEnabled
import com.cylara.identity.configuration.config.IsManageProfileEnabled
import com.cylara.identity.configuration.config.IsNativePasswordResetScreenEnabled
import com.cylara.identity.configuration.config.IsOTCAuthenticationFlowEnabled
import com.cylara.identity.configuration.config.IsOTCAutoSubmissionEnabled
import com.cylara.identity.configuration.config.IsOTCNumericInputEnabled
import com.cylara.identity.configuration.config.IsPasskeyFlowEnabled
import com.cylara.identity.configuration.config.IsSMSConsentEnabled
import com.cylara.identity.configuration.config.IsSingleLaneEnabled
import com.cylara.identity.configuration.config.IsValuePropViewEnabled
import com.cylara.identity.configuration.config.IsZeroBounceEnabled
import com.cylara.identity.configuration.config.ShouldDisplaySuccessScreen
import com.cylara.identity.configuration.config.ShouldShowOptionalFieldsDuringRegistration
import com.cylara.identity.configuration.config.SuccessScreenExternalLinkConfiguration
import com.cylara.identity.configuration.config.ValuePropsConfig
import com.cylara.identity.configuration.models.ValuePropsConfigRow
import com.cylara.identity.model.DataInputFieldConfiguration
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.model.ShippingAddressVisibility
import com.cylara.identity.model.SuccessScreenLinkConfiguration
import com.cylara.identity.network.parser.parseJson

/**
 * The default implementation of [RemoteConfigDataSource].
 */
@InternalIdentityApi
internal class DefaultRemoteConfigDataSource(
    private val remoteConfigProvider: RemoteConfigProvider
) : RemoteConfigDataSource {
    /**
     * Like the other Boolean flags here, the result comes entirely from the config object's
     * getValue, given the provider.
     */
    override fun isOtcAuthenticationFlowEnabled(): Boolean {
        return IsOTCAuthenticationFlowEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isEmailOnlyRegistrationEnabled(): Boolean {
        return IsEmailOnlyRegistrationEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isZeroBounceEnabled(): Boolean {
        return IsZeroBounceEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isEmailOnlyAuthenticationEnabled(): Boolean {
        return IsEmailOnlyAuthenticationEnabled.config.getValue(remoteConfigProvider)
    }

    override fun shouldShowOptionalFieldsDuringRegistration(): Boolean {
        return ShouldShowOptionalFieldsDuringRegistration.config.getValue(remoteConfigProvider)
    }

    override fun isAppleRegistrationEnabled(): Boolean {
        return IsAppleRegistrationEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isNativePasswordResetScreenEnabled(): Boolean {
        return IsNativePasswordResetScreenEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isManageProfileEnabled(): Boolean {
        return IsManageProfileEnabled.config.getValue(remoteConfigProvider)
    }

    override fun getAccessTokenExpirationThreshold(): Int {
        // Reads the raw key and falls back to 15 when the provider has no value; no unit is
        // applied in this class.
        return remoteConfigProvider.getInt(defaultValue = 15, key = "accessTokenExpirationThreshold")
    }

    override fun shouldDisplaySuccessScreen(): Boolean {
        return ShouldDisplaySuccessScreen.config.getValue(remoteConfigProvider)
    }

    override fun isOtcAutoSubmissionEnabled(): Boolean {
        return IsOTCAutoSubmissionEnabled.config.getValue(remoteConfigProvider)
    }

    override fun getShippingAddressVisibility(): ShippingAddressVisibility {
        // A null string means the key is absent, so the default-constructed visibility is returned
        // without any parsing.
        val jsonString = remoteConfigProvider.getString("shippingAddressConfiguration")
            ?: return ShippingAddressVisibility()
        // Malformed remote JSON falls back to the default visibility
        return runCatching {
            // The elvis after getOrNull covers both a thrown parse error and a null parse result.
            parseJson<ShippingAddressVisibility>(
                responseString = jsonString
            )
        }.getOrNull() ?: ShippingAddressVisibility()
    }

    override fun isSmsConsentEnabled(): Boolean {
        return IsSMSConsentEnabled.config.getValue(remoteConfigProvider)
    }

    override fun hasRequiredField(): Boolean {
        // Checks the list after birth-field pruning, so a required flag on a dropped entry does
        // not count.
        return getDataInputFieldConfigurations().any { it.isRequired }
    }

    override fun isGoogleIdentityUpdateEnabled(): Boolean {
        return GoogleIdentityUpdate.config.getValue(remoteConfigProvider)
    }

    override fun isGoogleRegistrationEnabled(): Boolean {
        return IsGoogleRegistrationEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isGoogleAuthenticationEnabled(): Boolean {
        return IsGoogleAuthenticationEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isAppleAuthenticationEnabled(): Boolean {
        return IsAppleAuthenticationEnabled.config.getValue(remoteConfigProvider)
    }

    /**
     * Unlike the flags, this result is nullable, so callers must handle the case where no link is
     * configured.
     */
    override fun getSuccessScreenLinkConfiguration(): SuccessScreenLinkConfiguration? {
        return SuccessScreenExternalLinkConfiguration.config.getValue(remoteConfigProvider)
    }

    override fun getDataInputFieldConfigurations(): Array<DataInputFieldConfiguration> {
        val configurations = FirstPartyDataInputConfiguration.config.getValue(remoteConfigProvider)
        // Uses the first BIRTH_DATE entry; when none exists, the whole list is returned unchanged
        // with no pruning.
        val birthDateRequired = configurations.find {
            it.field == FirstPartyDataInputField.BIRTH_DATE
        }?.isRequired ?: return configurations

        // Keeps at most one birth field once BIRTH_DATE is listed. For example, BIRTH_DATE
        // required with BIRTH_YEAR also listed leaves only BIRTH_DATE. BIRTH_DATE not required
        // with BIRTH_YEAR listed leaves only BIRTH_YEAR.
        return if (birthDateRequired) {
            configurations.filterNot {
                it.field == FirstPartyDataInputField.BIRTH_YEAR
            }.toTypedArray()
        } else {
            configurations.filterNot {
                it.field == FirstPartyDataInputField.BIRTH_DATE
            }.toTypedArray()
        }
    }

    override fun isValuePropViewEnabled(): Boolean {
        return IsValuePropViewEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isSingleLaneEnabled(): Boolean {
        return IsSingleLaneEnabled.config.getValue(remoteConfigProvider)
    }

    override fun isOtcNumericInputEnabled(): Boolean {
        return IsOTCNumericInputEnabled.config.getValue(remoteConfigProvider)
    }

    override fun getCreateYourNbcUniversalProfileHeading(): String {
        // The same default is passed to the provider and used after the elvis, so the result is
        // never null.
        val defaultValue = ""
        return remoteConfigProvider.getString(
            "createYourNBCUniversalProfileHeading",
            defaultValue = defaultValue
        ) ?: defaultValue
    }

    override fun getValuePropsConfigRows(): Array<ValuePropsConfigRow> {
        val jsonString = remoteConfigProvider.getString("valuePropsConfig")
        // A missing key and a failed parse both leave remoteConfigRows null, which selects the
        // built-in ValuePropsConfig rows below.
        val remoteConfigRows = jsonString?.let {
            runCatching {
                parseJson<Array<ValuePropsConfigRow>>(
                    responseString = it
                )
            }.getOrNull()
        }

        // Drops rows where both the title and the description content are blank. For example,
        // three parsed rows with one fully blank row yield two. If every parsed row is blank, the
        // result is an empty array, not the built-in default.
        return remoteConfigRows?.filter {
            it.title.isNotBlank() || it.description.content.isNotBlank()
        }?.map {
            // Each kept row is passed through copy() before being collected into the returned
            // array.
            it.copy()
        }?.toTypedArray() ?: ValuePropsConfig.config
    }

    override fun isPasskeyFlowEnabled(): Boolean {
        return IsPasskeyFlowEnabled.config.getValue(remoteConfigProvider)
    }

    override fun getEmailOnlyRegistrationFieldConfigurations(): Array<DataInputFieldConfiguration> {
        // With no remote value, the built-in email-only field list is returned.
        val jsonString =
            remoteConfigProvider.getString("emailOnlyRegistrationFirstPartyDataConfiguration")
                ?: return EmailOnlyFirstPartyDataFieldsConfig.config
        // Unlike the other JSON readers here, this parse is not wrapped in runCatching, so a parse
        // failure reaches the caller. Each string is converted through fromString, and duplicates
        // are kept.
        return parseJson<Array<String>>(jsonString)
            .map { FirstPartyDataInputField.fromString(it) }
            .map {
                // Every listed field becomes required and not a legal consent. For example, two
                // strings yield two required configurations.
                DataInputFieldConfiguration(
                    field = it,
                    isRequired = true,
                    isLegalConsent = false
                )
            }.toTypedArray()
    }
}
