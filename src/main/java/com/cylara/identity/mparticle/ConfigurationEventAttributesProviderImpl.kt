/*
 * Builds the map of remote-config values attached to an analytics event, choosing which config
 * keys to include from the page the event came from. The event's page name is matched against the
 * PageName entries, a fixed key set is picked for that page, and a key is kept only when remote
 * config holds a non-blank value for it.
 */
package com.cylara.identity.mparticle

import com.cylara.identity.InternalIdentityApi
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.mparticle.params.PageName

@InternalIdentityApi
class ConfigurationEventAttributesProviderImpl(
    private val remoteConfigProvider: RemoteConfigProvider,
) : ConfigurationEventAttributesProvider {
    override fun getEventAttributes(eventParams: EventParams): Map<String, String> {
        val eventPageName = eventParams.pageName

        // Determine which parameters are needed:
        val pageName = PageName.entries.find { it.pageEventName == eventPageName } ?: PageName.UNKNOWN
        val paramsNeeded: Set<String> = when (pageName) {
            PageName.CREATE_PROFILE_OPTIONS -> setOf(
                "valuePropsConfig",
                "createYourNBCUniversalProfileHeading",
                "googleIdentityUpdate"
            )
            PageName.CREATE_PROFILE_FIRST_PARTY -> setOf(
                "createYourNBCUniversalProfileHeading",
                "googleIdentityUpdate"
            )
            PageName.PASSWORDLESS_LOGIN_FORK -> setOf(
                "googleIdentityUpdate"
            )
            PageName.LOGIN_WITH_PASSWORD -> setOf(
                "googleIdentityUpdate"
            )
            PageName.LOGIN -> setOf(
                "googleIdentityUpdate"
            )
            else -> setOf()
        }
        // Blank values are dropped before lookup. For LOGIN with googleIdentityUpdate set to "  ",
        // the result is an empty map rather than one with an empty entry.
        val remoteConfigValues = remoteConfigProvider.values()
            .filterValues { it.isNotBlank() }

        return paramsNeeded.mapNotNull { key ->
            remoteConfigValues[key]?.let { key to it }
        }.toMap()
    }
}
