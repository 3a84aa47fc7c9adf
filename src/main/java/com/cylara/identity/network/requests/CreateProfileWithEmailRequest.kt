/*
 * Serializable request body for creating a profile from an email address: mail and userName must
 * be supplied, and every other field is nullable and defaults to null.
 */
package com.cylara.identity.network.requests

import kotlinx.serialization.Serializable

@Serializable
internal class CreateProfileWithEmailRequest(
    val mail: String,
    val password: String? = null,
    val userName: String,
    val gender: String? = null,
    val birthYear: Int? = null,
    val birthMonth: Int? = null,
    val birthDay: Int? = null,
    val givenName: String? = null,
    val sn: String? = null,
    val telephoneNumber: String? = null,
    val serviceZip: String? = null,
    val stateProvince: String? = null
)
