package com.ixvovio

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object AppDelegate {

    /** Opens the URL as a web page in a Custom Tab, or in the browser where none is supported. */
    fun openCustomWebPage(context: Context, url: String) {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    }
}
