package com.cylara.identity.coordinators.auth

/**
 * Represents an Email address
 */
@JvmInline
private value class Email(val value: String?)
