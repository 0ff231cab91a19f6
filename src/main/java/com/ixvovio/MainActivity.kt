/*
 * Hosts the Add points screen by placing a QrPaymentFragmentTrustope in the window's content view
 * when the activity is first created.
 */
package com.ixvovio

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixvovio.transfer.QrPaymentFragmentTrustope

/** The launcher: shows the Add points screen. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, QrPaymentFragmentTrustope())
                .commit()
        }
    }
}
