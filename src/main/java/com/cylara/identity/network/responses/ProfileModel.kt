package com.cylara.identity.network.responses

/** A user's profile as the server returns it. */
class ProfileModel(
    val firstName: String? = null,
    val lastName: String? = null,
    val mail: String? = null,
    val userName: String? = null,
    val gender: String? = null,
    val birthYear: Int? = null,
    val birthMonth: Int? = null,
    val birthDay: Int? = null,
    val telephoneNumber: String? = null,
    val postalAddress: String? = null,
    val address2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zipCode: String? = null,
)
