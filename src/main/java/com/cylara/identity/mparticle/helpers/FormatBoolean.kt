/*
 * Formats a Boolean as Kotlin's "true" or "false" text.
 */
package com.cylara.identity.mparticle.helpers

fun formatBoolean(value: Boolean): String = value.toString()
