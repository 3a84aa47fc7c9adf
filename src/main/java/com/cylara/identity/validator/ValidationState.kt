/*
 * A base type for field validation results, plus the character rules used for text, phone and zip
 * code input.
 */
package com.cylara.identity.validator

/**
 * The result of checking one input field. A state that is not valid shows its error unless it
 * says otherwise.
 */
abstract class ValidationState {
    abstract val isValid: Boolean

    /**
     * Subclasses may override this to keep an error hidden even while the state is invalid.
     */
    open val isError: Boolean get() = !isValid
}

/** Symbols no name or address may hold: ASCII punctuation other than - : . , / # and '. */
internal val specialCharactersRegex = Regex("""[!"$%&()*+;<=>?@\[\\\]^_`{|}~]""")

/** The characters a phone number or zip code is made of. */
internal val validCharacters = '0'..'9'
