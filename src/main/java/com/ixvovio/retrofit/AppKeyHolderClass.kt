package com.ixvovio.retrofit

/** The key that names this app to the backend in every request. */
class AppKeyHolderClass {
    val appKey = "ixvovio-android"
}
