/*
 * Builds a numeric password field inside an AlertDialog and checks each OK press against
 * SessionPrefs.parentalPin or against the 4-digit rule.
 */
package com.renbelio.ottpro.ui.common

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import com.renbelio.ottpro.data.SessionPrefs

/**
 * Asks the parental PIN: with change set, a new 4-digit PIN that is then stored; otherwise the
 * stored one. Calls back once the PIN is accepted.
 */
class SlcTonnyParentalPinDialog(
    private val context: Context,
    private val change: Boolean,
    private val onDone: () -> Unit
) {
    fun show() {
        val session = SessionPrefs(context)
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = "PIN de 4 dígitos"
        val dialog = AlertDialog.Builder(context)
            .setTitle(if (change) "Novo PIN parental" else "PIN parental")
            .setView(input)
            .setPositiveButton("OK", null)
            .setNegativeButton("Cancelar", null)
            .show()
        // Replaces the OK handler after show, so a wrong entry leaves the dialog open; getButton
        // gives null before show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val pin = input.text.toString()
            // In change mode "12a4" and "123" both fail; in check mode only an exact match of the
            // stored PIN, "0000" by default, passes.
            val accepted = if (change) pin.matches(Regex("\\d{4}")) else pin == session.parentalPin
            if (!accepted) {
                input.error = if (change) "Digite exatamente 4 números." else "PIN incorreto."
                return@setOnClickListener
            }
            // The PIN is stored before the dialog is dismissed, so onDone already sees the new
            // value.
            if (change) session.parentalPin = pin
            dialog.dismiss()
            onDone()
        }
    }
}
