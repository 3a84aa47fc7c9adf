/*
 * Serializable profile-creation body for the third-party path; it has no userName, password, birth
 * month or day, and every field defaults to null.
 */
package com.cylara.identity.network.requests

import kotlinx.serialization.Serializable

@Serializable
internal class CreateProfileWithThirdPartyRequest(
    val mail: String? = null,
    val gender: String? = null,
    val birthYear: Int? = null,
    val givenName: String? = null,
    val sn: String? = null,
    val telephoneNumber: String? = null,
    val serviceZip: String? = null,
    val stateProvince: String? = null
)
