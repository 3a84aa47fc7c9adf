/*
 * Four empty classes with no members, constructor parameters or behaviour of their own.
 */
package com.cylara.identity.i18n

// Texts of the data-input form that DataInput groups; none of their members is read yet.
class StringWithA11y

class PasswordValidations

class DataInputGender

class BottomSheetPicker
