/*
 * Checks the identity validators through their outcomes: which password conditions fail, and which
 * state each field parser returns for typical and edge inputs.
 */
package com.cylara.identity.validator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The SDK's field rules: registration passwords, names, addresses, phone numbers and zip codes. */
class ValidatorsTest {
    /**
     * Lists the types of the unmet conditions in the order the validator reports them, so an empty
     * list means every rule passed.
     */
    private fun broken(password: String, email: String? = null) =
        DefaultPasswordValidator.validatePassword(password, email).conditions.filterNot { it.isMet }.map { it.type }

    @Test
    fun passwordRules() {
        assertEquals(emptyList<ConditionType>(), broken("abcdefgh12"))
        // One input breaks three rules at once, and the expected list also fixes their order.
        assertEquals(
            listOf(ConditionType.MUST_CONTAIN_NUMBER, ConditionType.CANNOT_CONTAIN_FORBIDDEN_CHAR, ConditionType.CANNOT_CONTAIN_PASSWORD),
            broken("my Password"),
        )
        // The address is found in the password even though the letter case differs.
        assertEquals(listOf(ConditionType.CANNOT_CONTAIN_EMAIL), broken("x1ann@mail.com", "Ann@Mail.com"))
        assertFalse(LoginPasswordValidator.validatePassword("", null).isValid)
    }

    @Test
    fun fieldStates() {
        assertTrue(NameValidationState.fromString("O'Brien-Smith", true).isValid)
        assertEquals(NameValidationState.ContainsSpecialCharacters, NameValidationState.fromString("Ann!", true))
        // Empty input is neither valid nor flagged as an error.
        NameValidationState.fromString("", true).let { assertFalse(it.isValid || it.isError) }
        assertTrue(AddressFieldValidationState.fromString("12 Main St., Apt #4", true).isValid)
        assertEquals(AddressFieldValidationState.ContainsSpecialCharacters, AddressFieldValidationState.fromString("Main; St", true))
        assertTrue(TelephoneNumberValidationState.fromPhoneNumber("(555) 123-4567", true).isValid)
        assertTrue(TelephoneNumberValidationState.fromPhoneNumber("555 12a", true) is TelephoneNumberValidationState.ContainsInvalidCharacters)
        // Too few digits give the same in-between state as an empty name.
        TelephoneNumberValidationState.fromPhoneNumber("555", true).let { assertFalse(it.isValid || it.isError) }
        // The second argument decides the outcome here: false accepts an empty zip, while with
        // true six digits are an error.
        assertTrue(ZipCodeValidationState.fromZipCode("", false).isValid)
        assertTrue(ZipCodeValidationState.fromZipCode("123456", true).isError)
    }
}
