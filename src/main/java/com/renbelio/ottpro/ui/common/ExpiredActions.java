package com.renbelio.ottpro.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbelio.ottpro.R;

/**
 * Ações dos dois botões da tela de assinatura vencida: recarregar (volta para a
 * tela principal) e ir para o login (encerra a sessão local antes).
 */
public final class ExpiredActions implements View.OnClickListener {
    /**
     * true opens the login screen; false reloads the main activity.
     */
    private final boolean login;

    private ExpiredActions(boolean login) {
        this.login = login;
    }

    /**
     * Both button ids must exist in root, and the close button must be a TextView inside a
     * LinearLayout. Otherwise the cast or the lookup fails.
     */
    public static void install(View root) {
        View reconnect = root.findViewById(R.id.btn_expired_reconnect);
        TextView back = (TextView) root.findViewById(R.id.btn_expired_close);
        reconnect.setOnClickListener(new ExpiredActions(false));
        reconnect.setFocusableInTouchMode(false);
        back.setVisibility(View.VISIBLE);
        back.setFocusableInTouchMode(false);
        back.setFocusable(true);
        back.setEnabled(true);
        back.setText("IR PARA LOGIN");
        back.setOnClickListener(new ExpiredActions(true));
        // O segundo botão assume o mesmo tamanho do primeiro, centralizado.
        ViewGroup.LayoutParams lpA = reconnect.getLayoutParams();
        ViewGroup.LayoutParams lpB = back.getLayoutParams();
        lpB.width = lpA.width;
        lpB.height = lpA.height;
        ((LinearLayout.LayoutParams) lpB).gravity = Gravity.CENTER_HORIZONTAL;
        back.setLayoutParams(lpB);
        // Links D-pad focus between the two buttons in both directions.
        reconnect.setNextFocusDownId(back.getId());
        back.setNextFocusUpId(reconnect.getId());
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        Intent intent = new Intent();
        if (login) {
            intent.setClassName(context, "com.renbelio.ottpro.ui.login.RenbeLioLoginActivity");
            intent.putExtra("mr_expired_login", true);
            // Marca a sessão como encerrada para que o login seja exibido.
            SharedPreferences prefs = context.getSharedPreferences("ottpro_session", Context.MODE_PRIVATE);
            // commit() blocks until the write is done, so the flag is stored before the task is
            // cleared.
            prefs.edit().putBoolean("logged_in", false).commit();
        } else {
            intent.setClassName(context, "com.renbelio.ottpro.TonnyStudioSlcMainActivity");
        }
        // Clears the current task so back does not return to the expired screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
