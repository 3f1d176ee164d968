/*
 * Gives typed access to the views of the login screen layout. inflate builds the view tree from
 * R.layout.activity_login and passes its root to bind, which looks up each required child by id
 * and stores it in a final field of a new instance. Callers either inflate fresh views or call
 * bind on a root they already hold. The nested title bar is wrapped in its own binding rather than
 * exposed as a raw view. If a required child is absent, bind throws instead of returning a partly
 * filled binding, so every field of a constructed instance refers to a found view.
 */
package com.renbelio.ottpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renbelio.ottpro.R;

/**
 * Instances come only from bind, since the constructor is private, and all fields are final and
 * set once, so a binding stays tied to the one view tree it was built from.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnActive;

  /**
   * Typed as plain View, like several fields below, so callers must cast before using any subclass
   * method.
   */
  @NonNull
  public final View btnReturn;

  @NonNull
  public final View btnSystemSetting;

  @NonNull
  public final View btnTrial;

  @NonNull
  public final ConstraintLayout clMainContent;

  @NonNull
  public final EditText edtAuthPassword;

  @NonNull
  public final EditText edtAuthUserName;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView ivLoginWallpaper;

  @NonNull
  public final View llActiveTime;

  @NonNull
  public final View llExpireWrapper;

  @NonNull
  public final View llHotelNum;

  @NonNull
  public final LinearLayout llLoginForm;

  @NonNull
  public final View llMacAddress;

  @NonNull
  public final RadioButton rbSettingAuthorization;

  @NonNull
  public final RadioGroup rgSettingLeft;

  @NonNull
  public final View rlConnectWay;

  @NonNull
  public final RelativeLayout rlLeftWrapperLayoutActivityFragmentSetting;

  /**
   * Holds the binding of the included title bar, built by LayoutTitleBarCommonBinding.bind on the
   * view found under rl_main_title_bar_common, so its children are reached through this object.
   */
  @NonNull
  public final LayoutTitleBarCommonBinding rlMainTitleBarCommon;

  @NonNull
  public final TextView tvDeviceInfo;

  @NonNull
  public final TextView tvLblUserName;

  @NonNull
  public final TextView tvLoginHeader;

  @NonNull
  public final TextView tvMacHashId;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final View viewSidebarBg;

  /**
   * Parameter order must match the argument list of the single call in bind, because many
   * parameters share the type View and a swapped pair would still compile.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnActive,
      @NonNull View btnReturn, @NonNull View btnSystemSetting, @NonNull View btnTrial,
      @NonNull ConstraintLayout clMainContent, @NonNull EditText edtAuthPassword,
      @NonNull EditText edtAuthUserName, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull ImageView ivLoginWallpaper,
      @NonNull View llActiveTime, @NonNull View llExpireWrapper, @NonNull View llHotelNum,
      @NonNull LinearLayout llLoginForm, @NonNull View llMacAddress,
      @NonNull RadioButton rbSettingAuthorization, @NonNull RadioGroup rgSettingLeft,
      @NonNull View rlConnectWay,
      @NonNull RelativeLayout rlLeftWrapperLayoutActivityFragmentSetting,
      @NonNull LayoutTitleBarCommonBinding rlMainTitleBarCommon, @NonNull TextView tvDeviceInfo,
      @NonNull TextView tvLblUserName, @NonNull TextView tvLoginHeader,
      @NonNull TextView tvMacHashId, @NonNull TextView tvState, @NonNull TextView tvVersion,
      @NonNull View viewSidebarBg) {
    this.rootView = rootView;
    this.btnActive = btnActive;
    this.btnReturn = btnReturn;
    this.btnSystemSetting = btnSystemSetting;
    this.btnTrial = btnTrial;
    this.clMainContent = clMainContent;
    this.edtAuthPassword = edtAuthPassword;
    this.edtAuthUserName = edtAuthUserName;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.ivLoginWallpaper = ivLoginWallpaper;
    this.llActiveTime = llActiveTime;
    this.llExpireWrapper = llExpireWrapper;
    this.llHotelNum = llHotelNum;
    this.llLoginForm = llLoginForm;
    this.llMacAddress = llMacAddress;
    this.rbSettingAuthorization = rbSettingAuthorization;
    this.rgSettingLeft = rgSettingLeft;
    this.rlConnectWay = rlConnectWay;
    this.rlLeftWrapperLayoutActivityFragmentSetting = rlLeftWrapperLayoutActivityFragmentSetting;
    this.rlMainTitleBarCommon = rlMainTitleBarCommon;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvLblUserName = tvLblUserName;
    this.tvLoginHeader = tvLoginHeader;
    this.tvMacHashId = tvMacHashId;
    this.tvState = tvState;
    this.tvVersion = tvVersion;
    this.viewSidebarBg = viewSidebarBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view that bind received, not any parent it may have been added to.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the layout root's own layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attaching, because with true inflate would return
    // the parent instead of the layout root and bind would search the wrong view; attaching is
    // done by addView below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Callers passing attachToParent as true must supply a non-null parent, otherwise this call
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break anywhere inside this labeled block skips the remaining lookups and the return,
    // landing at the throw below with id still naming the lookup that failed.
    missingId: {
      id = R.id.btn_active;
      // findChildViewById searches under rootView and its generic result is cast to the variable's
      // type, so a view of an unexpected class fails with ClassCastException rather than reaching
      // the missing-id path.
      Button btnActive = ViewBindings.findChildViewById(rootView, id);
      if (btnActive == null) {
        break missingId;
      }

      id = R.id.btn_return;
      View btnReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnReturn == null) {
        break missingId;
      }

      id = R.id.btn_system_setting;
      View btnSystemSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSystemSetting == null) {
        break missingId;
      }

      id = R.id.btn_trial;
      View btnTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnTrial == null) {
        break missingId;
      }

      id = R.id.cl_main_content;
      ConstraintLayout clMainContent = ViewBindings.findChildViewById(rootView, id);
      if (clMainContent == null) {
        break missingId;
      }

      id = R.id.edt_auth_password;
      EditText edtAuthPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtAuthPassword == null) {
        break missingId;
      }

      id = R.id.edt_auth_user_name;
      EditText edtAuthUserName = ViewBindings.findChildViewById(rootView, id);
      if (edtAuthUserName == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      // Guidelines are looked up like any other view, so removing one from the layout also makes
      // bind throw.
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.iv_login_wallpaper;
      ImageView ivLoginWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginWallpaper == null) {
        break missingId;
      }

      id = R.id.ll_active_time;
      View llActiveTime = ViewBindings.findChildViewById(rootView, id);
      if (llActiveTime == null) {
        break missingId;
      }

      id = R.id.ll_expire_wrapper;
      View llExpireWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llExpireWrapper == null) {
        break missingId;
      }

      id = R.id.ll_hotel_num;
      View llHotelNum = ViewBindings.findChildViewById(rootView, id);
      if (llHotelNum == null) {
        break missingId;
      }

      id = R.id.ll_login_form;
      LinearLayout llLoginForm = ViewBindings.findChildViewById(rootView, id);
      if (llLoginForm == null) {
        break missingId;
      }

      id = R.id.ll_mac_address;
      View llMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (llMacAddress == null) {
        break missingId;
      }

      id = R.id.rb_setting_authorization;
      RadioButton rbSettingAuthorization = ViewBindings.findChildViewById(rootView, id);
      if (rbSettingAuthorization == null) {
        break missingId;
      }

      id = R.id.rg_setting_left;
      RadioGroup rgSettingLeft = ViewBindings.findChildViewById(rootView, id);
      if (rgSettingLeft == null) {
        break missingId;
      }

      id = R.id.rl_connect_way;
      View rlConnectWay = ViewBindings.findChildViewById(rootView, id);
      if (rlConnectWay == null) {
        break missingId;
      }

      id = R.id.rl_left_wrapper_layout_activity_fragment_setting;
      RelativeLayout rlLeftWrapperLayoutActivityFragmentSetting = ViewBindings.findChildViewById(rootView, id);
      if (rlLeftWrapperLayoutActivityFragmentSetting == null) {
        break missingId;
      }

      id = R.id.rl_main_title_bar_common;
      // The include is first found as a plain View, and only once present is it wrapped by the
      // nested bind on the next step.
      View rlMainTitleBarCommon = ViewBindings.findChildViewById(rootView, id);
      if (rlMainTitleBarCommon == null) {
        break missingId;
      }
      // The constructor receives this nested binding in place of the raw included view.
      LayoutTitleBarCommonBinding binding_rlMainTitleBarCommon = LayoutTitleBarCommonBinding.bind(rlMainTitleBarCommon);

      id = R.id.tv_device_info;
      TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.tv_lbl_user_name;
      TextView tvLblUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvLblUserName == null) {
        break missingId;
      }

      id = R.id.tv_login_header;
      TextView tvLoginHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginHeader == null) {
        break missingId;
      }

      id = R.id.tv_mac_hash_id;
      TextView tvMacHashId = ViewBindings.findChildViewById(rootView, id);
      if (tvMacHashId == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.view_sidebar_bg;
      View viewSidebarBg = ViewBindings.findChildViewById(rootView, id);
      if (viewSidebarBg == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; a root that is not a ConstraintLayout still
      // fails here with ClassCastException.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnActive, btnReturn,
          btnSystemSetting, btnTrial, clMainContent, edtAuthPassword, edtAuthUserName,
          guidelineLeft, guidelineRight, ivLoginWallpaper, llActiveTime, llExpireWrapper,
          llHotelNum, llLoginForm, llMacAddress, rbSettingAuthorization, rgSettingLeft,
          rlConnectWay, rlLeftWrapperLayoutActivityFragmentSetting, binding_rlMainTitleBarCommon,
          tvDeviceInfo, tvLblUserName, tvLoginHeader, tvMacHashId, tvState, tvVersion,
          viewSidebarBg);
    }
    // getResourceName turns the numeric id into its full resource name, such as
    // com.renbelio.ottpro:id/btn_trial, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly bound instance; if
    // two views are missing, only the first in lookup order is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
