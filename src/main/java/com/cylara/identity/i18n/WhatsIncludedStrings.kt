/*
 * Groups the localized subtitle, benefits, brand image template and signed-in or signed-out button
 * texts.
 */
package com.cylara.identity.i18n

data class WhatsIncludedStrings(
    val subtitle: String,
    val benefits: List<String>,
    val brandImageTemplate: String,
    val loggedInButtonText: String,
    val loggedOutButtonText: String,
)
