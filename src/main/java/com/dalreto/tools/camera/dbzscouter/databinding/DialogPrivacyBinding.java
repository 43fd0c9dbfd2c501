/*
 * Binds the dialog_privacy layout. inflate builds the view tree, then bind looks up the OK button,
 * the checkbox, the scroll view and the policy web view by id and stores them in final fields that
 * stay fixed for the binding's life. Both inflate overloads end in bind, so every instance holds
 * all four children non-null. A missing child raises NullPointerException instead of producing an
 * instance.
 */
package com.dalreto.tools.camera.dbzscouter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalreto.tools.camera.dbzscouter.R;

public final class DialogPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final CheckBox chkShow;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final WebView txtPolicy;

  private DialogPrivacyBinding(@NonNull LinearLayout rootView, @NonNull Button btnOk,
      @NonNull CheckBox chkShow, @NonNull ScrollView scroll, @NonNull WebView txtPolicy) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.chkShow = chkShow;
    this.scroll = scroll;
    this.txtPolicy = txtPolicy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent for layout params. The addView below
    // does the attaching, and only when asked.
    View root = inflater.inflate(R.layout.dialog_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // Lookups run in field order and id is reassigned before each one, so after a break it names
      // the child that failed. For example, with btnOk found but chkShow absent, id holds
      // R.id.chkShow.
      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.chkShow;
      CheckBox chkShow = ViewBindings.findChildViewById(rootView, id);
      if (chkShow == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.txtPolicy;
      WebView txtPolicy = ViewBindings.findChildViewById(rootView, id);
      if (txtPolicy == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new DialogPrivacyBinding((LinearLayout) rootView, btnOk, chkShow, scroll, txtPolicy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
