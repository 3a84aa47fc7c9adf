/*
 * Handles one Consumer callback in one of two ways, chosen by kind. With kind 0 it reads a
 * cross-app login result from an Intent extra and sends a success to a LoginCrossAppViewModel or
 * runs a failure callback. With any other kind it takes a push PermissionStatus and runs an
 * optional follow-up action, unless the PushManager's checks let the DISPLAY_NOTIFICATIONS request
 * go ahead. first, second and value are cast without checks, so callers must pass objects that
 * match kind.
 */
package com.cylara.identity.helpers

import android.content.Intent
import android.os.Build
import androidx.core.util.Consumer
import com.cylara.identity.android.integration.IdentityCrossAppContract
import com.cylara.identity.viewmodels.LoginCrossAppViewModel
import com.urbanairship.PrivacyManager
import com.urbanairship.permission.Permission
import com.urbanairship.permission.PermissionPromptFallback
import com.urbanairship.permission.PermissionStatus
import com.urbanairship.push.PushManager

/**
 * The roles of first and second depend on kind: for kind 0, first is the failure callback and
 * second the LoginCrossAppViewModel; otherwise first is the PushManager and second the optional
 * follow-up action.
 */
class ConsumerDispatcher(
    val kind: Int, // 0 = cross-app login result, otherwise push permission result
    val first: Any?,
    val second: Any?,
) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val result = value as Intent
                // The typed getParcelableExtra overload exists only from API 33, so older releases
                // use the deprecated untyped call.
                val crossAppResult: IdentityCrossAppContract.CrossAppResult? = if (Build.VERSION.SDK_INT >= 33)
                    result.getParcelableExtra("EXTRA-RESULT-APP-DATA", IdentityCrossAppContract.CrossAppResult::class.java)
                else
                    @Suppress("DEPRECATION") result.getParcelableExtra("EXTRA-RESULT-APP-DATA")
                when (crossAppResult) {
                    // When the extra is missing, nothing runs: neither the view model nor the
                    // failure callback.
                    null -> {}
                    is IdentityCrossAppContract.CrossAppResult.Success -> {
                        (second as LoginCrossAppViewModel).onCrossAppSuccess(crossAppResult.data)
                    }
                    is IdentityCrossAppContract.CrossAppResult.Failure -> {
                        @Suppress("UNCHECKED_CAST")
                        (first as () -> Unit).invoke()
                    }
                }
            }
            else -> {
                val push = first as PushManager
                val action = second as com.urbanairship.android.layout.widget.a_2?
                val status = value as PermissionStatus
                // When the status is GRANTED, false is written under the request-permission key,
                // the action runs, and nothing more is requested.
                if (status == PermissionStatus.GRANTED) {
                    push.k.o("com.urbanairship.push.REQUEST_PERMISSION_KEY", false)
                    action?.run()
                    return
                }

                // If any one of these six checks fails, the action runs at once and the method
                // returns without writing the key.
                if (!push.o.d(PrivacyManager.Feature.d) || !push.l.g || !push.A || !push.k.b("com.urbanairship.push.USER_NOTIFICATIONS_ENABLED", false) || !push.k.b("com.urbanairship.push.REQUEST_PERMISSION_KEY", true) || !push.f.a().E) {
                    action?.run()
                    return
                }

                // On this path the action is not run directly but handed, wrapped, into the
                // request call, and the key is written false after the call is handed off.
                push.h.d(Permission.DISPLAY_NOTIFICATIONS, false, PermissionPromptFallback.None, androidx.window.layout.a_2(action, 3))
                push.k.o("com.urbanairship.push.REQUEST_PERMISSION_KEY", false)
            }
        }
    }
}
