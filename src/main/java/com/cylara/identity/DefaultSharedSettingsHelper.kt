/*
 * Keeps identity state in two stores: tokens, the profile JSON and a copy of the install key go in
 * the secure store, and everything else goes in plain settings. Construction records the first
 * visit and creates the device and install identifiers. The token getters, getProfile and
 * saveOneTrustToken first call resetKeychainIfStale. That call wipes the secure store when its
 * install key copy no longer matches the plain one. The optional cross-app helper is told when a
 * session token is saved, when a non-null profile is saved and when the secure store is reset.
 */
package com.cylara.identity

import co.touchlab.kermit.Logger
import com.cylara.identity.crossapp.CrossAppSettingsHelper
import com.cylara.identity.datasource.DefaultTokenDataSource
import com.cylara.identity.datasource.OAuthDataSource
import com.cylara.identity.datetime.Clock
import com.cylara.identity.datetime.Instant
import com.cylara.identity.ext.toProfile
import com.cylara.identity.helpers.JWTHelper
import com.cylara.identity.model.FlowCompletionStatus
import com.cylara.identity.network.parser.parse
import com.cylara.identity.network.parser.toJson
import com.cylara.identity.network.responses.BrandLogo
import com.cylara.identity.network.responses.BrandLogoModel
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.ProfileModel
import com.russhwolf.settings.Settings
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Both stores are injected, so this class holds no data of its own beyond the launch facts it
 * reads once at construction, and crossAppSettingsHelper may be null, in which case notifications
 * are skipped.
 */
@InternalIdentityApi
@OptIn(ExperimentalUuidApi::class)
internal class DefaultSharedSettingsHelper(
    private val logger: Logger,
    private val secureSettings: Settings,
    private val settings: Settings,
    private val crossAppSettingsHelper: CrossAppSettingsHelper?
): SharedSettingsHelper {
    private val tokenDataSource = DefaultTokenDataSource(secureSettings, logger)
    private val oAuthDataSource: OAuthDataSource = OAuthDataSource(secureSettings)
    /**
     * Fixed for the life of this instance, since init writes the first-visit key straight away; a
     * second instance on the same settings reports false.
     */
    private val firstLaunch: Boolean
    private val firstVisitDate: Instant

    init {
        val firstVisitDateString = settings.getStringOrNull(FirstVisitKey)
        val deviceIdKeyString = settings.getStringOrNull(DeviceIdKey)

        if (firstVisitDateString == null) {
            firstLaunch = true
            firstVisitDate = Clock.now()
        } else {
            firstLaunch = false
            firstVisitDate =
                Instant(kotlinx.datetime.Instant.parse(firstVisitDateString))
        }

        if (deviceIdKeyString == null) {
            settings.putString(DeviceIdKey, Uuid.random().toString())
        }
        // Written on every construction, but it keeps the same value once stored, so the first
        // visit never moves forward.
        settings.putString(FirstVisitKey, firstVisitDate.instant.toString())

        // The install key is made once per plain store; if plain settings are lost and a new key
        // is made, the secure copy no longer matches and the next guarded read wipes the secure
        // store.
        if (!settings.hasKey(InstallKey)) {
            settings.putString(InstallKey, Uuid.random().toString())
        }
    }

    override fun getFirstVisitDate(): Instant = firstVisitDate

    override fun isFirstLaunch(): Boolean = firstLaunch

    override fun getToken(): String? {
        resetKeychainIfStale()
        return tokenDataSource.get(TokenKey)
    }

    override fun getRefreshToken(): String? {
        resetKeychainIfStale()
        val token = tokenDataSource.get(RefreshTokenKey)
        // An expired refresh token is reported as null but stays stored until clearSession or
        // saveTokens replaces it.
        return if (token == null || JWTHelper.isTokenExpired(token)) null else token
    }


    override fun getAccessToken(): String? {
        resetKeychainIfStale()

        val token = tokenDataSource.get(AccessTokenKey)
        return if (token == null || JWTHelper.isTokenExpired(token)) null else token
    }

    override fun getOneTrustToken(): String? {
        resetKeychainIfStale()
        return tokenDataSource.get(OneTrustToken)
    }

    /**
     * Returns true if a session token exists (its expiry is not checked), else if a valid access
     * token exists, else if a valid refresh token exists; it does not call resetKeychainIfStale,
     * so it can see values a guarded getter would wipe.
     */
    override fun hasTokens(): Boolean {
        val token = tokenDataSource.get(TokenKey)

        if (token == null) {
            val accessToken = tokenDataSource.get(AccessTokenKey)
            val validAccessToken = if (accessToken == null || JWTHelper.isTokenExpired(accessToken)) null else accessToken

            if (validAccessToken == null) {
                val refreshToken = tokenDataSource.get(RefreshTokenKey)
                val validRefreshToken = if (refreshToken == null || JWTHelper.isTokenExpired(refreshToken)) null else refreshToken

                if (validRefreshToken == null) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * saveProfile(null) removes both the user UUID and the stored profile without a cross-app
     * notify. Opt-ins, flow statuses and the authentication time are left in plain settings.
     */
    override fun clearSession() {
        saveProfile(null)
        tokenDataSource.remove(TokenKey)
        tokenDataSource.remove(AccessTokenKey)
        tokenDataSource.remove(RefreshTokenKey)
        tokenDataSource.remove(IdTokenKey)

        tokenDataSource.remove(OneTrustToken)
        oAuthDataSource.clear()
    }

    override fun updateOptIns(value: List<String>) {
        // Without a stored user UUID the opt-ins are dropped silently.
        val user = getUserUuid() ?: return

        saveOptInsForUser(user, value)
    }

    override fun saveToken(sessionToken: String) {
        tokenDataSource.save(TokenKey, sessionToken)
        crossAppSettingsHelper?.onSessionTokenSaved()
    }

    override fun saveTokens(accessToken: String, refreshToken: String, idToken: String?) {
        tokenDataSource.save(AccessTokenKey, accessToken)
        tokenDataSource.save(RefreshTokenKey, refreshToken)

        // Removing the key on null keeps an ID token from an earlier login from surviving next to
        // the new pair.
        if (idToken != null) {
            tokenDataSource.save(IdTokenKey, idToken)
        } else {
            tokenDataSource.remove(IdTokenKey)
        }
    }

    override fun saveOneTrustToken(oneTrustToken: String?) {
        resetKeychainIfStale()

        if (oneTrustToken != null) {
            tokenDataSource.save(OneTrustToken, oneTrustToken)
        } else {
            tokenDataSource.remove(OneTrustToken)
        }
    }

    override fun saveProfileCompletionStatus(value: FlowCompletionStatus) {
        settings.putString(CompleteProfileStatus, value.name)
    }

    override fun saveSignUpCompletionStatus(value: FlowCompletionStatus) {
        settings.putString(SignUpCompletionStatus, value.name)
    }

    override fun onAuthenticated(sessionToken: String) {
        // The timestamp is written before the token, so it exists even if saving the token throws.
        settings.putString(AuthenticationDateTime, Clock.now().instant.toString())
        saveToken(sessionToken)
    }

    override fun getAuthenticationDateTime(): Instant? =
        settings.getStringOrNull(AuthenticationDateTime)?.let {
            Instant(kotlinx.datetime.Instant.parse(it))
        }

    override fun getBrandLogos(): List<BrandLogo> {
        val json = settings.getStringOrNull(BrandImagesJson)

        // A missing value parses as an empty array, and a value that fails to parse also yields an
        // empty list.
        return (json ?: "[]").parse<List<BrandLogo>>()
            ?: emptyList()
    }

    override fun saveBrandLogos(value: List<BrandLogoModel>) {
        // Only url and width are kept, and the stored list is replaced as a whole.
        val brandLogos = value.map {
            BrandLogo(
                url = it.url,
                width = it.width,
            )
        }.toTypedArray()

        val json = brandLogos.toJson()
        settings.putString(BrandImagesJson, json)
    }

    override fun getUserUuid(): String? = try {
        val uuid = settings.getStringOrNull(UserUuid)
        logger.d { "Getting user UUID: $uuid" }
        uuid
    } catch (exception: Exception) {
        logger.e(exception) { "Getting user UUID" }
        null
    }

    override fun getProfile(): Profile? = try {
        resetKeychainIfStale()

        // The inner catch turns a failed secure read into null, and the outer catch handles a
        // profile JSON that fails to parse, so callers only ever get a Profile or null.
        val encryptedValue = try {
            secureSettings.getStringOrNull(ProfileKey)
        } catch (exception: Exception) {
            logger.e(exception) { "Get encrypted value with key = $ProfileKey" }
            null
        }
        logger.d { "Getting profile: $encryptedValue" }

        encryptedValue?.parse<Profile>()
    } catch (exception: Exception) {
        logger.e(exception) { "Getting profile" }
        null
    }

    /**
     * The UUID goes to plain settings and the profile JSON to the secure store, so they are
     * written in two steps; an exception is logged and swallowed and can leave one written without
     * the other.
     */
    override fun saveProfile(model: ProfileModel?) = try {
        val profile = model?.toProfile()?.toJson()
        logger.d { "Setting profile $profile" }

        val uuid = model?.uuid
        if (uuid == null) {
            settings.remove(UserUuid)
        } else {
            settings.putString(UserUuid, uuid)
        }

        if (profile != null) {
            secureSettings.putString(ProfileKey, profile)
        } else {
            secureSettings.remove(ProfileKey)
        }

        if (model != null) {
            crossAppSettingsHelper?.onProfileSaved()
        }
    } catch (exception: Exception) {
        logger.e(exception) { "Setting profile" }
    }

    override fun getOptIns(): List<String> {
        val userUuid = getUserUuid()
        if (userUuid == null) {
            return emptyList()
        }

        return readOptInsForUser(userUuid)
    }

    /**
     * Merging only adds values: if ["a","b"] is stored and ["b","c"] is given, the result is
     * ["a","b","c"]. No write happens when nothing is new, and stored values are never removed
     * here.
     */
    override fun saveOptInsForUser(userId: String, value: List<String>) {
        val existing = readOptInsForUser(userId)
        val newOptIns = value.filter { it !in existing }
        if (newOptIns.isEmpty()) return

        // Opt-ins are kept per user under "optins:<userId>", so switching users does not mix their
        // lists.
        val key = "$OptInsKey:$userId"
        settings.putString(key, (existing + newOptIns).toJson())
    }

    private fun readOptInsForUser(userUuid: String): List<String> {
        val key = "$OptInsKey:$userUuid"
        return settings.getStringOrNull(key)
            ?.parse<Array<String>>()
            ?.toList() ?: emptyList()
    }

    /**
     * After clearing, the plain install key is copied back so the next check finds the stores in
     * step and does not wipe again; any failure is logged and the read goes on.
     */
    private fun resetKeychainIfStale() = try {
        if (isKeychainStale()) {
            logger.d { "Keychain data is stale. Resetting it." }
            secureSettings.clear()

            val installKey = settings.getStringOrNull(InstallKey)
            if (installKey == null) {
                secureSettings.remove(InstallKey)
            } else {
                secureSettings.putString(InstallKey, installKey)
            }

            crossAppSettingsHelper?.onKeychainReset()
            logger.d { "Successfully resetted keychain." }
        }
    } catch (exception: Exception) {
        logger.e(exception) { "Reset Keychain" }
    }

    // The secure store is stale when its install key no longer matches the one kept in plain settings.
    private fun isKeychainStale(): Boolean {
        val secureInstallKey: String?
        val installKey: String?
        try {
            secureInstallKey = secureSettings.getStringOrNull(InstallKey)
            installKey = settings.getStringOrNull(InstallKey)
        } catch (exception: Exception) {
            logger.e(exception) { "Getting isDataStale" }

            // A failed read counts as not stale, so a storage error never triggers a wipe.
            return false
        }

        // A missing secure copy counts as stale: on a fresh install the first guarded read clears
        // the still-empty store and writes the key.
        return secureInstallKey == null || !secureInstallKey.equals(installKey)
    }

    /**
     * These strings are the persisted keys, and changing one leaves the data saved under the old
     * key unreachable.
     */
    companion object {
        private const val FirstVisitKey = "FIRST_VISIT_DATE"
        private const val DeviceIdKey = "DEVICE_ID_DATE"
        private const val InstallKey = "INSTALL_KEY"
        private const val TokenKey = "TOKEN"
        private const val AccessTokenKey = "ACCESS_TOKEN"
        private const val RefreshTokenKey = "REFRESH_TOKEN"
        private const val IdTokenKey = "ID_TOKEN"
        private const val OneTrustToken = "ONE_TRUST_TOKEN"
        private const val CompleteProfileStatus = "COMPLETE_PROFILE_COMPLETION_STATUS"
        private const val SignUpCompletionStatus = "SIGN_UP_COMPLETION_STATUS"
        private const val AuthenticationDateTime = "AUTHENTICATION_DATE_TIME"
        private const val BrandImagesJson = "BRAND_IMAGES_JSON"
        private const val UserUuid = "USER_UUID"
        private const val ProfileKey = "PROFILE"
        private const val OptInsKey = "optins"
    }
}
