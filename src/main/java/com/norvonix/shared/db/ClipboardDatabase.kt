package com.norvonix.shared.db

import B3.k_2
import I1.f_2
import I1.h_2
import com.norvonix.shared.db.shared.newInstance
import com.norvonix.shared.db.shared.schema

interface ClipboardDatabase {
    val clipboardItemsQueries: ClipboardItemsQueries
    val clipboardRawDataQueries: ClipboardRawDataQueries

    fun <R> transactionWithResult(noEnclosing: Boolean, body: k_2.() -> R): R

    fun transaction(noEnclosing: Boolean, body: k_2.() -> Unit)

    companion object {
        // Callers supply only a driver, and construction goes through newInstance.
        operator fun invoke(driver: f_2): ClipboardDatabase = ClipboardDatabase::class.newInstance(driver)

        // This getter runs on every access, so Schema is not cached here.
        val Schema: h_2 get() = ClipboardDatabase::class.schema
    }
}
