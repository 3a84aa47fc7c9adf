package com.cylara.identity.ext

/**
 * Converts blank or empty strings to null.
 *
 * Example:
 * ```
 * // Input: ""
 * // Output: null
 *
 * // Input: "   "
 * // Output: null
 *
 * // Input: "Hello"
 * // Output: "Hello"
 * ```
 *
 * @return `null` if the string is empty or blank, otherwise returns the original string.
 */
internal fun String.nullIfBlank(): String? =
    if (isBlank()) null else this


/**
 * Unescapes common escape sequences in the string, such as `\\n` (newline), `\\t` (tab), `\\r` (carriage return),
 * and `\\"` (double quote).
 *
 * Example:
 * ```
 * val input = "Hello\\nWorld\\tTest\\r\\\""
 * val output = input.unescape()
 * // output = "Hello\nWorld\tTest\r\""
 * ```
 *
 * @return A string with escape sequences converted to their literal characters.
 */
internal fun String.unescape(): String =
    replace("\\n", "\n")
        .replace("\\t", "\t")
        .replace("\\r", "\r")
        .replace("\\\"", "\"")
