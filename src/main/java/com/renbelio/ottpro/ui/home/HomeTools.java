/*
 * Adds a catalog search dialog and a D-pad key handler to app screens, reaching app classes and
 * members by name through reflection. The dialog builds an in-memory index of live, VOD and series
 * rows on a single-thread worker, then filters it on that same worker after each debounced edit
 * and posts results back to the UI thread. A sequence counter shared by the filter, the worker
 * callbacks and the dismiss listener drops stale results, and a ready flag holds filtering until
 * the index exists. Index rows are de-duplicated by id within each kind.
 */
package com.renbelio.ottpro.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HomeTools{
private HomeTools(){}
/**
 * Prefix for the class names resolved with Class.forName and Intent.setClassName.
 */
private static final String BASE="com.renbelio.ottpro.";
/**
 * The view id is looked up by name at runtime, so a layout without that view gets no click handler
 * rather than an error.
 */
public static void install(final Activity a){View b=a.findViewById(a.getResources().getIdentifier("tv_search","id",a.getPackageName()));if(b!=null)b.setOnClickListener(new View.OnClickListener(){public void onClick(View v){search(a);}});}
/**
 * call invokes a public no-argument method by name, and str turns a null result into "" so callers
 * can hash and compare without null checks. fold splits accented letters (NFD), strips the
 * combining marks and lowercases, so "Séries" becomes "series" and index keys and queries match
 * regardless of accents or case.
 */
private static Object call(Object o,String m)throws Exception{return o.getClass().getMethod(m).invoke(o);}private static String str(Object o,String m)throws Exception{Object r=call(o,m);return r==null?"":String.valueOf(r);}private static String fold(String s){return Normalizer.normalize(s,Normalizer.Form.NFD).replaceAll("\\p{M}","").toLowerCase(Locale.ROOT);}
/**
 * The filter bumps seq before checking ready, so even an edit made while the index is loading
 * invalidates older pending results. Folded queries shorter than 2 characters give an empty list
 * and a hint, and longer ones use a plain substring test on each folded title. Results apply only
 * if the dialog still shows and no newer filter has started. Each edit reschedules the filter 250
 * ms out, so a burst of keystrokes runs one search.
 */
public static void search(final Activity a){LinearLayout c=new LinearLayout(a);c.setOrientation(LinearLayout.VERTICAL);c.setPadding(24,16,24,16);c.setBackgroundColor(Color.rgb(16,20,29));final EditText q=new EditText(a);q.setSingleLine(true);q.setTextColor(Color.WHITE);q.setHintTextColor(Color.LTGRAY);q.setHint("Pesquisar canais, filmes e séries...");c.addView(q,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));final TextView status=new TextView(a);status.setTextColor(Color.LTGRAY);status.setText("Preparando a pesquisa...");c.addView(status);final ListView list=new ListView(a);c.addView(list,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1f));final ArrayList<Item> visible=new ArrayList<Item>();final ArrayList<Item> all=new ArrayList<Item>();final ArrayAdapter<Item> adapter=new ArrayAdapter<Item>(a,android.R.layout.simple_list_item_1,visible){public View getView(int i,View v,ViewGroup p){TextView t=(TextView)super.getView(i,v,p);t.setTextColor(Color.WHITE);t.setTextSize(17);return t;}};list.setAdapter(adapter);final AlertDialog d=new AlertDialog.Builder(a).setTitle("Pesquisar no catálogo").setView(c).setNegativeButton("Fechar",null).create();final ExecutorService worker=Executors.newSingleThreadExecutor();final Handler h=new Handler();final int[] seq=new int[]{0};final boolean[] ready=new boolean[]{false};final Runnable filter=new Runnable(){public void run(){final int id=++seq[0];final String needle=fold(q.getText().toString().trim());if(!ready[0])return;worker.execute(new Runnable(){public void run(){final ArrayList<Item> out=new ArrayList<Item>();if(needle.length()>=2)for(Item it:all){if(Thread.currentThread().isInterrupted())return;if(it.key.contains(needle))out.add(it);}a.runOnUiThread(new Runnable(){public void run(){if(!d.isShowing()||id!=seq[0])return;visible.clear();visible.addAll(out);adapter.notifyDataSetChanged();status.setText(needle.length()<2?"Digite pelo menos 2 letras.":out.isEmpty()?"Nenhum resultado encontrado.":out.size()+" resultados");}});}});}};q.addTextChangedListener(new TextWatcher(){public void beforeTextChanged(CharSequence s,int a,int b,int c){}public void afterTextChanged(Editable s){}public void onTextChanged(CharSequence s,int a,int b,int c){h.removeCallbacks(filter);h.postDelayed(filter,250);}});
// The position indexes the current visible list. The dialog closes only if open succeeds; any
// failure, such as a non-numeric id, shows a toast and leaves it open.
list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){public void onItemClick(android.widget.AdapterView<?>p,View v,int i,long id){try{open(a,visible.get(i));d.dismiss();}catch(Exception e){Toast.makeText(a,"Não foi possível abrir este item.",Toast.LENGTH_LONG).show();}}});
// Bumping seq discards any result still in flight, removing callbacks drops a pending debounced
// filter, and shutdownNow interrupts the worker, whose loops poll the interrupt flag to stop
// early.
d.setOnDismissListener(new DialogInterface.OnDismissListener(){public void onDismiss(DialogInterface i){seq[0]++;h.removeCallbacksAndMessages(null);worker.shutdownNow();}});
// The window is sized after show to 78% by 80% of the screen, e.g. 1920x1080 gives 1497x864, and
// the soft keyboard stays hidden on open.
d.show();Window w=d.getWindow();if(w!=null){w.setLayout((int)(a.getResources().getDisplayMetrics().widthPixels*.78),(int)(a.getResources().getDisplayMetrics().heightPixels*.80));w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);}
// The index is built after this point; text typed meanwhile only advances seq, and once ready is
// set the current text is filtered once, or a not-loaded message shows if the index is empty.
q.requestFocus();
// Builds the search index from the cached catalog, skipping adult categories and titles
worker.execute(new Runnable(){public void run(){try{Object cache=Class.forName(BASE+"data.RenbeLioCache").getField("INSTANCE").get(null);Object prefs=Class.forName(BASE+"data.SessionPrefs").getField("Companion").get(null);Method adult=prefs.getClass().getMethod("isAdult",String.class);String[][] defs=new String[][]{{"live","getLiveAll","getLiveCategories"},{"vod","getVodCatalog","getVodCategories"},{"series","getSeriesCatalog","getSeriesCategories"}};for(String[] def:defs){HashSet<String> blocked=new HashSet<String>();List<Object> cats=(List<Object>)call(cache,def[2]);if(cats!=null)for(Object c:cats)if((Boolean)adult.invoke(prefs,str(c,"getCategoryName")))blocked.add(str(c,"getCategoryId"));List<Object> rows=(List<Object>)call(cache,def[1]);if(rows==null)continue;HashSet<String> seen=new HashSet<String>();for(Object o:rows){if(Thread.currentThread().isInterrupted())return;String title=str(o,def[0].equals("live")?"getName":"getTitle");if(!seen.add(str(o,"getId")))continue;if(blocked.contains(str(o,"getCategoryId")))continue;if((Boolean)adult.invoke(prefs,title))continue;all.add(new Item(o,def[0],title));}}a.runOnUiThread(new Runnable(){public void run(){if(!d.isShowing())return;ready[0]=true;if(all.isEmpty())status.setText("O catálogo ainda não carregou. Aguarde e tente novamente.");else filter.run();}});}catch(Exception e){a.runOnUiThread(new Runnable(){public void run(){if(d.isShowing())status.setText("Não foi possível preparar o catálogo. Volte à Home e tente novamente.");}});}}});
}
/**
 * Keeps the raw row so open can read more getters later, and folds the title once here so
 * filtering never re-normalizes. toString gives the list label, e.g. kind "series" with title "X"
 * shows "SÉRIE  ·  X"; any kind other than live or series is labelled FILME.
 */
private static final class Item{Object o;String kind,title,key;Item(Object o,String k,String t){this.o=o;kind=k;title=t;key=fold(t);}public String toString(){return(kind.equals("live")?"CANAL":kind.equals("series")?"SÉRIE":"FILME")+"  ·  "+title;}}
/**
 * Live rows open the player with only the channel id; other kinds open the detail screen with id,
 * kind and display fields, each read through str so absent values become "". A non-numeric id
 * makes parseInt throw to the caller.
 */
private static void open(Activity a,Item it)throws Exception{Intent i=new Intent();int id=Integer.parseInt(str(it.o,"getId"));if(it.kind.equals("live")){i.setClassName(a,BASE+"ui.player.LivePlayerActivity");i.putExtra("extra_channel_id",id);}else{i.setClassName(a,BASE+"ui.vod.VodDetailActivity");i.putExtra("extra_id",id);i.putExtra("extra_kind",it.kind);i.putExtra("extra_title",it.title);i.putExtra("extra_image",str(it.o,"getImageUrl"));i.putExtra("extra_category_id",str(it.o,"getCategoryId"));i.putExtra("extra_rating",str(it.o,"getRating"));i.putExtra("extra_year",str(it.o,"getYear"));}a.startActivity(i);}
/**
 * getDeclaredField looks only at the concrete class, not its superclasses.
 */
private static Object field(Object o,String n)throws Exception{Field f=o.getClass().getDeclaredField(n);f.setAccessible(true);return f.get(o);}
private static void method(Object o,String n,Class<?>[]t,Object...args)throws Exception{Method m=o.getClass().getDeclaredMethod(n,t);m.setAccessible(true);m.invoke(o,args);}
/**
 * Returns true to consume the key, and does nothing while the catalog is visible. Only confirm
 * keys, D-pad left and menu are handled; for these, key-up and repeats are consumed without
 * action, so one press acts once. Confirm toggles the playing channel's favorite and toasts the
 * new state, or does nothing when no channel is playing. Left and menu show the catalog and focus
 * the current channel. Any reflection failure returns false, leaving the key to normal handling.
 */
public static boolean liveKey(Activity a,KeyEvent e){try{if((Boolean)field(a,"catalogVisible"))return false;int k=e.getKeyCode();boolean ok=k==KeyEvent.KEYCODE_DPAD_CENTER||k==KeyEvent.KEYCODE_ENTER||k==KeyEvent.KEYCODE_NUMPAD_ENTER||k==KeyEvent.KEYCODE_BUTTON_A;if(!ok&&k!=KeyEvent.KEYCODE_DPAD_LEFT&&k!=KeyEvent.KEYCODE_MENU)return false;if(e.getAction()!=KeyEvent.ACTION_DOWN||e.getRepeatCount()!=0)return true;if(ok){Object playing=field(a,"playing");if(playing!=null){Object s=field(a,"session");Boolean on=(Boolean)s.getClass().getMethod("toggleFavorite",String.class,int.class).invoke(s,"live",Integer.parseInt(str(playing,"getId")));Toast.makeText(a,on?"\u2605 Canal adicionado aos favoritos":"Canal removido dos favoritos",Toast.LENGTH_SHORT).show();}}else{method(a,"setCatalogVisible",new Class[]{Boolean.TYPE},true);method(a,"focusCurrentChannel",new Class[0]);}return true;}catch(Exception ignored){return false;}}
}
