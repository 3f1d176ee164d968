/*
 * Rechecks a blocked or expired account against the login call of the server from getActiveDns and
 * updates the expired dialog with the outcome. The function reduces the response to SUCCESS,
 * BLOCKED, EXPIRED or ERROR. On SUCCESS it restarts the app; otherwise it shows the matching
 * message and makes the reconnect button visible again. It reads and writes the activity's
 * session, storing a fresh expiry date from the server before judging expiry.
 */
package com.renbelio.ottpro.ui.home

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.renbelio.ottpro.data.AppConfigRenbeLio
import com.renbelio.ottpro.data.remote.StudioTonnyRetrofitClientLiveCode
import com.renbelio.ottpro.data.remote.XtreamServiceTonnySlc
import com.renbelio.ottpro.ui.login.TrialGenerator

internal suspend fun HomeActivityTonnySlc.checkExpirationStatus(
    dialog: Dialog,
    pb: View,
    btnReconnect: View,
    tvTitle: TextView,
    tvMsg: TextView
) {
    // Any exception, such as a network failure, becomes ERROR through getOrDefault, as does an
    // unsuccessful HTTP response or a body without userInfo.
    val statusResult = runCatching {
        val service = StudioTonnyRetrofitClientLiveCode.createService(
            XtreamServiceTonnySlc::class.java,
            AppConfigRenbeLio.getActiveDns()
        )
        
        val response = service.login(session.username, session.password)
        if (response.isSuccessful) {
            val userInfo = response.body()?.userInfo
            // A non-null status other than "Active" (in any case) takes priority over auth, so
            // status "Disabled" with auth 1 gives BLOCKED. A null status falls through to auth,
            // where 1 checks expiry, 0 gives BLOCKED and any other value gives ERROR.
            if (userInfo != null) {
                // Status é checado antes de auth
                if (userInfo.status != null && !userInfo.status.equals("Active", ignoreCase = true)) {
                    "BLOCKED"
                } else if (userInfo.auth == 1) {
                    // Sincronizar expDate e validar
                    if (!userInfo.expDate.isNullOrBlank()) session.expDate = userInfo.expDate
                    // Expiry is judged by the session after the server date is copied in; a blank
                    // server date leaves the stored date to decide.
                    if (!session.isExpired) "SUCCESS" else "EXPIRED"
                } else if (userInfo.auth == 0) {
                    // auth=0: bloqueado pelo servidor
                    "BLOCKED" 
                } else "ERROR"
            } else "ERROR"
        } else "ERROR"
    }.getOrDefault("ERROR")

    when (statusResult) {
        "SUCCESS" -> {
            isExpiredDialogShown = false
            dialog.dismiss()
            // Reiniciar App
            val i = packageManager.getLaunchIntentForPackage(packageName)
            // Starts the package's launch activity in a fresh task, then exit(0) ends the whole
            // process, so the app starts again with the updated session.
            val intent = Intent.makeRestartActivityTask(i?.component)
            startActivity(intent)
            Runtime.getRuntime().exit(0)
        }
        "BLOCKED" -> {
            // All three failure branches hide the progress view, show the reconnect button again
            // and use the same error color for the message; only BLOCKED and EXPIRED change the
            // title.
            pb.visibility = View.GONE
            btnReconnect.visibility = View.VISIBLE
            tvTitle.text = "Acesso Bloqueado"
            tvMsg.text = TrialGenerator.accessStatusMessage(
                this,
                "Sua lista ainda consta como bloqueada no servidor."
            )
            tvMsg.setTextColor(0xFFFF8A80.toInt())
        }
        "EXPIRED" -> {
            pb.visibility = View.GONE
            btnReconnect.visibility = View.VISIBLE
            // The message includes the expiry date as now stored, which may be the one just
            // received from the server.
            tvTitle.text = "Assinatura Vencida"
            tvMsg.text = TrialGenerator.accessStatusMessage(
                this,
                "Sua assinatura continua vencida (${session.formattedExpDate()})."
            )
            tvMsg.setTextColor(0xFFFF8A80.toInt())
        }
        else -> {
            pb.visibility = View.GONE
            btnReconnect.visibility = View.VISIBLE
            tvMsg.text = TrialGenerator.accessStatusMessage(
                this,
                "Erro ao verificar status. Tente novamente mais tarde."
            )
            tvMsg.setTextColor(0xFFFF8A80.toInt())
        }
    }
}
