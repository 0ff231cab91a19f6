package com.ixvovio.session

import android.content.Context

/** The signed-in user, as the sign-in stored it in the app's SharedPreferences. Unset values read "". */
class MySession(context: Context) {

    private val prefs = context.getSharedPreferences("MySession", Context.MODE_PRIVATE)

    val session_userid: String get() = prefs.getString("session_userid", null) ?: ""
    val session_Realuserid: String get() = prefs.getString("session_Realuserid", null) ?: ""
    val session_usermobile: String get() = prefs.getString("session_usermobile", null) ?: ""
}
