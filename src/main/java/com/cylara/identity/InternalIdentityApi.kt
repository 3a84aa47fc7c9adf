package com.cylara.identity

/** Marks the SDK's classes that are meant for its own use, not the host app's. */
annotation class InternalIdentityApi
