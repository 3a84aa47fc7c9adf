/*
 * Routes the process's plain HTTP traffic through the mock server using JVM proxy properties, and
 * undoes that on stop.
 */
package com.cylara.news

import okhttp3.mockwebserver.MockWebServer

/**
 * Starts the server as the HTTP proxy of the test's requests, so the app's requests to its mock endpoints
 * (127.0.0.1:8080) reach it whatever port it has; each test class gets its own.
 */
fun MockWebServer.startAsProxy() {
    start()
    System.setProperty("http.proxyHost", hostName)
    System.setProperty("http.proxyPort", port.toString())
    // Java's default list exempts local hosts from the proxy, so it is emptied.
    System.setProperty("http.nonProxyHosts", "")
}

fun MockWebServer.stopProxy() {
    listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts").forEach(System::clearProperty)
    shutdown()
}
