/*
 * Builds the app's modal dialogs on one shared full-screen translucent base: account details, a
 * plain message, app version, settings, an expired-subscription notice and exit confirmation. Each
 * show method inflates its own layout into a dialog from baseDialog and fills its text from
 * SessionPrefs or the caller. It then wires the buttons, shows the dialog and moves focus to a
 * default button. Most actions go back to the caller through lambdas, which the buttons invoke
 * along with dismissing the dialog.
 */
package com.renbelio.ottpro.ui.common

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import com.renbelio.ottpro.R
import com.renbelio.ottpro.data.SessionPrefs
import com.renbelio.ottpro.ui.login.RemoteActivation
import com.renbelio.ottpro.ui.splash.DeviceTypeActivityRenbeLio

object RenbeLioDialogs {
    /**
     * Shows the stored username, password and expiry date; a blank username or password is shown
     * as a dash instead of empty text.
     */
    fun showAccount(context: Context, session: SessionPrefs) {
        val dialog = baseDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_account, null)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_account_user).text = context.getString(
            R.string.thunder_account_user,
            session.username.ifBlank { "—" }
        )
        view.findViewById<TextView>(R.id.tv_account_pass).text = context.getString(
            R.string.thunder_account_pass,
            session.password.ifBlank { "—" }
        )
        view.findViewById<TextView>(R.id.tv_account_exp).text = context.getString(
            R.string.thunder_account_exp,
            session.formattedExpDate()
        )
        val close = view.findViewById<TextView>(R.id.btn_account_close)
        close.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The focus request is posted so it runs on a later pass of the UI thread, after show()
        // has attached the dialog window.
        close.post { close.requestFocus() }
    }

    /**
     * A generic title and message dialog with a single close button; showAppVersion also uses it.
     */
    fun showMessage(context: Context, title: String, message: String) {
        val dialog = baseDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_modal_title).text = title
        view.findViewById<TextView>(R.id.tv_modal_message).text = message
        val close = view.findViewById<TextView>(R.id.btn_modal_close)
        close.setOnClickListener { dialog.dismiss() }
        dialog.show()
        close.post { close.requestFocus() }
    }

    fun showAppVersion(context: Context) {
        showMessage(
            context,
            context.getString(R.string.thunder_meus_apps),
            context.getString(R.string.thunder_app_version_value, "5.8.53_tv")
        )
    }

    /**
     * The caller's lambdas handle cache clearing, version and logout, while device mode and the
     * parental PIN are handled inside this method.
     */
    fun showSettings(
        context: Context,
        onClearCache: () -> Unit,
        onVersion: () -> Unit,
        onLogout: () -> Unit
    ) {
        val dialog = baseDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_settings, null)
        dialog.setContentView(view)
        val session = SessionPrefs(context)
        val clear = view.findViewById<TextView>(R.id.btn_settings_clear_cache)
        val deviceMode = view.findViewById<TextView>(R.id.btn_settings_device_mode)
        val version = view.findViewById<TextView>(R.id.btn_settings_version)
        val pin = view.findViewById<TextView>(R.id.btn_settings_pin)
        val logout = view.findViewById<TextView>(R.id.btn_settings_logout)
        val close = view.findViewById<TextView>(R.id.btn_settings_close)

        // The label reflects the mode stored in SessionPrefs at the moment the dialog opens.
        val deviceModeLabel = if (session.isTvMode) {
            context.getString(R.string.thunder_device_mode_tv)
        } else {
            context.getString(R.string.thunder_device_mode_mobile)
        }
        deviceMode.text = context.getString(R.string.thunder_device_mode, deviceModeLabel)
        // Clear cache runs its callback before dismissing, whereas version and logout dismiss
        // first and then call back.
        clear.setOnClickListener { onClearCache(); dialog.dismiss() }
        deviceMode.setOnClickListener {
            dialog.dismiss()
            context.startActivity(Intent(context, DeviceTypeActivityRenbeLio::class.java))
        }
        version.setOnClickListener { dialog.dismiss(); onVersion() }
        pin.setOnClickListener {
            dialog.dismiss()
            // The PIN dialog gets an empty callback, so nothing here reacts to its result.
            SlcTonnyParentalPinDialog(context, true) {}.show()
        }
        logout.setOnClickListener { dialog.dismiss(); onLogout() }
        close.setOnClickListener { dialog.dismiss() }
        // When ExplorePanel.routeSettings returns true, this method returns without showing the
        // dialog or requesting focus, and the listeners stay attached to the dialog it was given.
        if (ExplorePanel.routeSettings(dialog)) return
        dialog.show()
        clear.post { clear.requestFocus() }
    }

    /**
     * The back key and outside touches cannot cancel this notice, which overrides the base dialog
     * defaults, so only the close button or onReconnect can end it.
     */
    fun showExpired(
        context: Context,
        session: SessionPrefs,
        onReconnect: (Dialog, View) -> Unit
    ) {
        val dialog = baseDialog(context)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_expired, null)
        dialog.setContentView(view)
        // The message combines the username, the device code from RemoteActivation and the
        // formatted expiry date; unlike showAccount, a blank username is not replaced.
        view.findViewById<TextView>(R.id.tv_expired_msg).text = context.getString(
            R.string.thunder_expired_msg,
            session.username,
            RemoteActivation.deviceCode(context),
            session.formattedExpDate()
        )
        val reconnect = view.findViewById<TextView>(R.id.btn_expired_reconnect)
        reconnect.setOnClickListener { onReconnect(dialog, view) }
        view.findViewById<TextView>(R.id.btn_expired_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The reconnect button is focused and clicked straight after show, so onReconnect runs
        // once immediately with this dialog and its view.
        reconnect.requestFocus()
        reconnect.performClick()
        // ExpiredActions.install receives the view only after that automatic reconnect click has
        // run.
        ExpiredActions.install(view)
    }

    /**
     * The exit prompt names the stored brand and falls back to app_name when the brand is blank.
     */
    fun showExitConfirmation(context: Context, onConfirm: () -> Unit) {
        val dialog = baseDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_confirm, null)
        dialog.setContentView(view)
        val brandName = SessionPrefs(context).brandName.ifBlank {
            context.getString(R.string.app_name)
        }
        view.findViewById<TextView>(R.id.tv_exit_msg).text = context.getString(
            R.string.exit_confirm_msg,
            brandName
        )
        val yes = view.findViewById<TextView>(R.id.btn_exit_yes)
        val no = view.findViewById<TextView>(R.id.btn_exit_no)
        yes.setOnClickListener { dialog.dismiss(); onConfirm() }
        no.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // Default focus goes to the no button rather than yes.
        no.post { no.requestFocus() }
    }

    /**
     * Every dialog starts full-screen, translucent and untitled, with a transparent window
     * background, and can be cancelled by the back key or an outside touch unless the caller
     * changes that, as showExpired does.
     */
    private fun baseDialog(context: Context): Dialog =
        Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
}
