package com.cylara.identity.i18n

internal data class CommonStrings(
    val yes: String,
    val contactSupportPrefix: String,
    val contactSupportLink: String
) {
    // The "no" label is fixed to "No" but still takes part in hashCode and toString
    override fun hashCode(): Int {
        // These overrides replace the generated ones, so a new property must be added here and in
        // toString by hand. equals stays generated.
        var result = yes.hashCode()
        result = 31 * result + "No".hashCode()
        result = 31 * result + contactSupportPrefix.hashCode()
        result = 31 * result + contactSupportLink.hashCode()
        return result
    }

    override fun toString(): String =
        "CommonStrings(yes=$yes, no=No, contactSupportPrefix=$contactSupportPrefix, contactSupportLink=$contactSupportLink)"
}
