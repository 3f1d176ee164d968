/*
 * Turns a header text view into a one-line weather label filled from an HTTPS request. fetch
 * blocks, so install runs it on a new thread and posts the text back on the UI thread.
 */
package com.renbelio.ottpro.ui.home;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renbelio.ottpro.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class WeatherHeader{private WeatherHeader(){}
/**
 * Connect and read time out after 6 seconds each. Body lines are joined without separators and
 * trimmed. An empty body or any exception gives the same fallback text, so callers never get null.
 * The connection is closed in finally even on failure.
 */
public static String fetch(){HttpURLConnection c=null;try{c=(HttpURLConnection)new URL("https://wttr.in/?format=%25c+%25t+%E2%80%A2+%25l&lang=pt").openConnection();c.setConnectTimeout(6000);c.setReadTimeout(6000);c.setRequestProperty("User-Agent","iPear-Player/1.4.1");StringBuilder b=new StringBuilder();try(BufferedReader r=new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"))){String l;while((l=r.readLine())!=null)b.append(l);}String s=b.toString().trim();return s.length()==0?"Clima indisponível":s;}catch(Exception e){return "Clima indisponível";}finally{if(c!=null)c.disconnect();}}
/**
 * Returns quietly if the activity is null or the view is not a TextView. The view is made
 * non-interactive, stripped of drawables and shrunk to one small line so it reads as a label, and
 * shows a placeholder until the fetch finishes.
 */
public static void install(final Activity activity){if(activity==null)return;View v=activity.findViewById(R.id.tv_login);if(!(v instanceof TextView))return;final TextView tv=(TextView)v;tv.setText("Clima...");tv.setFocusable(false);tv.setClickable(false);tv.setLongClickable(false);tv.setCompoundDrawablesRelative(null,null,null,null);tv.setTextSize(9f);tv.setSingleLine(true);Thread t=new Thread(new Runnable(){public void run(){final String w=fetch();activity.runOnUiThread(new Runnable(){public void run(){tv.setText(w);}});}});t.setName("iPearWeather");t.start();}
}
