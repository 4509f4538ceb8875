package com.norvonix.android

import android.util.Log

object Util {
    /** Logs `prefix + msg` as a warning under [tag]. */
    fun logWarning(prefix: String, msg: String?, tag: String) {
        Log.w(tag, prefix + msg)
    }
}
