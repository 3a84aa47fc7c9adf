// Stand-in for the identity SDK's sign-in screens, which are not in this project: a sign-in service, so every sign-in is answered "not signed in".
package com.cylara.identity.android.integration

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import com.nbcuni.nbcots.nbcdfw.android.R

/** What the sign-in is asked with. */
class IdentityArgs

/** Signs the user in; the result tells whether someone is signed in afterwards. */
class IdentityContract : ActivityResultContract<IdentityArgs, Boolean>() {
    /**
     * No screen is ever opened from this empty intent, because getSynchronousResult below always
     * answers first.
     */
    override fun createIntent(context: Context, input: IdentityArgs): Intent = Intent()

    /**
     * Returning a non-null SynchronousResult makes the activity result launcher deliver false at
     * once, so the registered callback runs without any activity being started.
     */
    override fun getSynchronousResult(context: Context, input: IdentityArgs): SynchronousResult<Boolean> {
        Toast.makeText(context, R.string.not_signed_in, Toast.LENGTH_SHORT).show()
        return SynchronousResult(false)
    }

    /**
     * Every result code and intent give false.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = false
}
