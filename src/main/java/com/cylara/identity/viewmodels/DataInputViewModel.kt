/*
 * Holds an editable profile form as one MutableStateFlow per field, each seeded from the shared
 * profile and paired with a flow that reports whether the value differs from the profile and a
 * validation StateFlow computed by ValidationHelper. Each validation StateFlow starts eagerly in
 * viewModelScope with an initial state computed from the seed, so its value is usable before
 * anything collects it. The field validities are folded into isFirstPartyDataValidForSubmit, and
 * phone validation changes are forwarded to the opt-ins delegate. toRegistrationData takes a
 * snapshot of the current values for submission.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.AnalyticsDispatcher
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.ext.isValidForSubmission
import com.cylara.identity.helpers.ValidationHelper
import com.cylara.identity.helpers.formatPhone
import com.cylara.identity.helpers.stripPhone
import com.cylara.identity.model.DataInputHelper
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.model.Gender
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.network.api.model.FirstPartyRegistrationData
import com.cylara.identity.network.responses.SimpleDate
import com.cylara.identity.validator.TelephoneNumberValidationState
import com.cylara.identity.viewmodels.base.OptInsExternalEvents
import com.cylara.identity.viewmodels.base.OptInsViewModel
import com.cylara.identity.viewmodels.base.OptInsViewModelImpl
import com.cylara.identity.viewmodels.base.SimpleEventDispatcherViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * Opt-in behaviour is delegated to an OptInsViewModelImpl built from the same page name, remote
 * config and coordinator that this form uses.
 */
abstract class DataInputViewModel(
    name: PageName,
    val remoteConfig: RemoteConfigDataSource,
    coordinator: UserAuthenticationCoordinator,
    dispatcher: AnalyticsDispatcher,
) : SimpleEventDispatcherViewModel(name, dispatcher),
  OptInsViewModel by OptInsViewModelImpl(name, remoteConfig, coordinator) {

  val profile = coordinator.sharedSettingsHelper.profile
  val dataInputHelper = DataInputHelper(name, coordinator.sharedSettingsHelper.profile, remoteConfig)
  val validationHelper = ValidationHelper(dataInputHelper)

  /**
   * Every page except CREATE_PROFILE_EMAIL_ONLY counts as optional; a non-optional page makes
   * isFirstPartyDataValidForSubmit always true.
   */
  val isOptional = lazy { name != PageName.CREATE_PROFILE_EMAIL_ONLY }

  val firstName = MutableStateFlow(profile?.firstName() ?: "")
  /**
   * A missing profile is compared as an empty string, so a blank form with no profile reports
   * unchanged until the user types.
   */
  val firstNameChanged = firstName.map { it != (profile?.firstName() ?: "") }
  /**
   * Because the StateFlow is seeded with the validation of the starting value, a prefilled invalid
   * name shows as invalid immediately rather than after the first edit.
   */
  val firstNameValidation = firstName.map {
    validationHelper.validateName(it, FirstPartyDataInputField.FIRST_NAME)
  }.stateIn(
    viewModelScope, SharingStarted.Eagerly,
    validationHelper.validateName(firstName.value, FirstPartyDataInputField.FIRST_NAME)
  )

  val lastName = MutableStateFlow(profile?.lastName() ?: "")
  val lastNameChanged = lastName.map { it != (profile?.lastName() ?: "") }
  val lastNameValidation = lastName.map {
    validationHelper.validateName(it, FirstPartyDataInputField.LAST_NAME)
  }.stateIn(
    viewModelScope, SharingStarted.Eagerly,
    validationHelper.validateName(lastName.value, FirstPartyDataInputField.LAST_NAME)
  )

  val email = MutableStateFlow(profile?.email() ?: "")
  val emailChanged = email.map { it != (profile?.email() ?: "") }
  val emailValidation = email.map(validationHelper::validateEmail)
    .stateIn(viewModelScope, SharingStarted.Eagerly, validationHelper.validateEmail(email.value))

  val gender = MutableStateFlow(profile?.gender?.let { Gender.fromSerialName(it) })
  val genderChanged = gender.map { it?.genderSerialName != profile?.gender }
  val genderValidation = gender.map(validationHelper::validateGender)
    .stateIn(viewModelScope, SharingStarted.Eagerly, validationHelper.validateGender(gender.value))

  /**
   * Evaluated once during construction from the field configs current at that moment, so later
   * config changes do not switch between date and year validation.
   */
  val birthFieldType = if (hasBirthDateField()) {
    FirstPartyDataInputField.BIRTH_DATE
  } else {
    FirstPartyDataInputField.BIRTH_YEAR
  }

  /**
   * Year, month and day stay nullable, so an empty profile leaves all three null instead of
   * defaulting them to a number.
   */
  val birthYear = MutableStateFlow(profile?.birthYear())
  val birthYearChanged = birthYear.map { it != profile?.birthYear() }
  val birthYearValidation = birthYear.map {
    validationHelper.validateSimpleContent(it, birthFieldType)
  }.stateIn(
    viewModelScope, SharingStarted.Eagerly,
    validationHelper.validateSimpleContent(birthYear.value, birthFieldType)
  )

  val birthMonth = MutableStateFlow(profile?.birthMonth())
  val birthMonthChanged = birthMonth.map { it != profile?.birthMonth() }

  val birthDay = MutableStateFlow(profile?.birthDay())
  val birthDayChanged = birthDay.map { it != profile?.birthDay() }

  /**
   * All three sources are MutableStateFlows, which always hold a value, so combine emits right
   * away; for example year 1990 with null month and day yields SimpleDate.from(1990, null, null).
   */
  val dateOfBirth = birthYear.combine(birthMonth, ::Pair).combine(birthDay) { (y,m), d ->
    SimpleDate.from(y,m,d)
  }.stateIn(viewModelScope, SharingStarted.Eagerly, SimpleDate.from(birthYear.value, birthMonth.value, birthDay.value))

  val dateOfBirthValidationState = birthYear.combine(birthMonth, ::Pair).combine(birthDay) { (y,m), d ->
    validationHelper.validateBirthDate(y,m,d)
  }.stateIn(
    viewModelScope, SharingStarted.Eagerly,
    validationHelper.validateBirthDate(birthYear.value, birthMonth.value, birthDay.value)
  )

  val stateProvince = MutableStateFlow(profile?.state() ?: "")
  val stateProvinceChanged = stateProvince.map { it != (profile?.state() ?: "") }
  val stateProvinceValidation = stateProvince.map {
    validationHelper.validateState(it)
  }.stateIn(viewModelScope, SharingStarted.Eagerly, validationHelper.validateState(stateProvince.value))

  val telephoneNumber = MutableStateFlow(profile?.phone()?.formatPhone() ?: "")
  val telephoneNumberChanged = telephoneNumber.map { it != (profile?.phone()?.formatPhone() ?: "") }
  /**
   * The initial state comes from TelephoneNumberValidationState.from rather than
   * validateTelephone, and passes whether TELEPHONE_NUMBER is among the required fields.
   */
  val telephoneNumberValidation = telephoneNumber.map(validationHelper::validateTelephone).stateIn(
    viewModelScope, SharingStarted.Eagerly,
    TelephoneNumberValidationState.from(
      telephoneNumber.value,
      dataInputHelper.requiredFields().contains(FirstPartyDataInputField.TELEPHONE_NUMBER),
    )
  )

  /**
   * Must follow both birthYearValidation and dateOfBirthValidationState, because Kotlin runs
   * property initializers in order and an earlier reference would see null.
   */
  val birthDateValidation = if (!hasBirthDateField()) {
    birthYearValidation
  } else {
    dateOfBirthValidationState
  }

  // Without isOptional set, the data counts as valid whatever the field states are
  val isFirstPartyDataValidForSubmit = firstNameValidation.isValidForSubmission()
    .combine(lastNameValidation.isValidForSubmission()) {f,l -> f && l }
    .combine(emailValidation.isValidForSubmission()) { v,e -> v && e }
    .combine(genderValidation.isValidForSubmission()) { v,g -> v && g }
    .combine(stateProvinceValidation.isValidForSubmission()) { v,s -> v && s }
    .combine(telephoneNumberValidation.isValidForSubmission()) { v,t -> v && t}
    .combine(birthDateValidation.isValidForSubmission()) { v,b -> v && b }
    .map { it || !isOptional.value }

  /**
   * Deferred so the helper's configs, labels and hints are only read on first access.
   */
  val lazyFieldConfigs = lazy {
    dataInputHelper.fieldConfigs
  }

  val lazyLabels = lazy {
    dataInputHelper.labels
  }

  val lazyHelpers = lazy {
    dataInputHelper.hints
  }

  /**
   * Placed after every property initializer, so telephoneNumberValidation exists before it is
   * combined; each (number, state) pair is passed to the delegate's onPhoneNumberValidationChange
   * for as long as viewModelScope lives.
   */
  init {
    telephoneNumber
      .combine(telephoneNumberValidation) { number, validationState ->
        OptInsExternalEvents.PhoneNumberValidationChange(number, validationState)
      }
      .onEach(::onPhoneNumberValidationChange).launchIn(viewModelScope)
  }

  /**
   * A retry only clears errors and keeps every entered field value.
   */
  override fun onRetry() {
    clearErrors()
  }

  /**
   * telephoneNumber holds the formatPhone display form, so it passes through stripPhone before
   * being sent; gender and birth parts may be null.
   */
  fun toRegistrationData(): FirstPartyRegistrationData = FirstPartyRegistrationData(
    firstName =  firstName.value,
    lastName = lastName.value,
    phoneNumber = telephoneNumber.value.stripPhone(),
    gender = gender.value,
    birthYear = birthYear.value,
    birthMonth = birthMonth.value,
    birthDay = birthDay.value,
    email = email.value,
    stateCode = stateProvince.value,
  )

  /**
   * Lists the configured fields in the order the helper's field configs give them.
   */
  fun getDataInputFields(): ArrayList<FirstPartyDataInputField> = dataInputHelper.fieldConfigs.value.map {
    it.field
  }.toCollection(arrayListOf())

  /**
   * Called while properties are being constructed, so it reads the field configs present at that
   * time.
   */
  fun hasBirthDateField() = getDataInputFields().any { it == FirstPartyDataInputField.BIRTH_DATE }
}
