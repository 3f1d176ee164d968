/*
 * Wraps the inflated layout_title_bar_common root so callers get it typed as a RelativeLayout;
 * both inflate overloads end in bind.
 */
package com.renbelio.ottpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renbelio.ottpro.R;

/**
 * Binding of layout_title_bar_common, which has no child with an id, so it holds only its root.
 */
public final class LayoutTitleBarCommonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private LayoutTitleBarCommonBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTitleBarCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTitleBarCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, so the root gets the parent's layout params,
    // then adds it only when asked.
    View root = inflater.inflate(R.layout.layout_title_bar_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTitleBarCommonBinding bind(@NonNull View rootView) {
    // Throws when given null, and the cast below throws if the root isn't a RelativeLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new LayoutTitleBarCommonBinding((RelativeLayout) rootView);
  }
}
