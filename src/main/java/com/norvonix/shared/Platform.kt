/*
 * Builds a platform label from the word Android and the running device's API level.
 */
package com.norvonix.shared

import android.os.Build

class Platform {
    val name: String = "Android ${Build.VERSION.SDK_INT}"
}
