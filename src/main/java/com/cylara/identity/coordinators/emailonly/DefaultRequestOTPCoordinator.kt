package com.cylara.identity.coordinators.emailonly

import com.cylara.identity.network.OTCReason
import com.cylara.identity.network.responses.OneTimeCodeAuthContext
import com.cylara.identity.repository.EmailOnlyFlowRepository
import com.cylara.identity.state.IdmError
import com.cylara.identity.state.State
import com.cylara.identity.state.toState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class DefaultRequestOTPCoordinator(
    private val repository: EmailOnlyFlowRepository
) : RequestOTPCoordinator {
    final override val stateFlow: MutableStateFlow<State<*>> =
        MutableStateFlow(State.Idle)

    private val codeSent: MutableStateFlow<Boolean> = MutableStateFlow(false)

    final override val codeSentFlow: StateFlow<Boolean?> = codeSent.asStateFlow()

    final override var oneTimeCodeAuthId: String = ""

    override suspend fun requestOneTimeCode(
        email: String,
        reason: OTCReason
    ) {
        stateFlow.value = State.Loading

        val state = try {
            repository.requestOneTimeCode(email, reason).toState<OneTimeCodeAuthContext>().also {
                if (it !is State.Success<OneTimeCodeAuthContext>) return@also

                codeSent.value = true
                oneTimeCodeAuthId = it.data.oneTimeCodeAuthId
            }
        } catch (exception: Exception) {
            State.Error(error = IdmError.UnknownError(exception))
        }

        stateFlow.value = state
        delay(100)
        stateFlow.value = State.Idle
    }
}
