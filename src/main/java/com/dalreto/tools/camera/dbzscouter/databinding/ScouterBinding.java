/*
 * Binds the scouter screen layout. inflate builds it from R.layout.scouter, and bind resolves the
 * camera PreviewView, the gauge image and three image buttons (capture, gauge, rate) into final
 * fields. Construction only happens through bind after every lookup has succeeded, so each field
 * of a returned instance is non-null and fixed. A layout lacking any of these ids fails with
 * NullPointerException naming the first missing one. A root that is not a RelativeLayout fails the
 * cast with ClassCastException.
 */
package com.dalreto.tools.camera.dbzscouter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalreto.tools.camera.dbzscouter.R;

public final class ScouterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnCapture;

  @NonNull
  public final ImageButton btnGauge;

  @NonNull
  public final ImageButton btnRate;

  @NonNull
  public final ImageView imgGauge;

  @NonNull
  public final PreviewView viewFinder;

  private ScouterBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnCapture,
      @NonNull ImageButton btnGauge, @NonNull ImageButton btnRate, @NonNull ImageView imgGauge,
      @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.btnGauge = btnGauge;
    this.btnRate = btnRate;
    this.imgGauge = imgGauge;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScouterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScouterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root parent-appropriate layout params
    // without adding it. Adding happens only if attachToParent is true.
    View root = inflater.inflate(R.layout.scouter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScouterBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // The lookups run btnCapture, btnGauge, btnRate, imgGauge, viewFinder. If, for example,
      // btnGauge and viewFinder were both absent, the block exits at btnGauge and the message
      // names only it.
      id = R.id.btnCapture;
      ImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btnGauge;
      ImageButton btnGauge = ViewBindings.findChildViewById(rootView, id);
      if (btnGauge == null) {
        break missingId;
      }

      id = R.id.btnRate;
      ImageButton btnRate = ViewBindings.findChildViewById(rootView, id);
      if (btnRate == null) {
        break missingId;
      }

      id = R.id.imgGauge;
      ImageView imgGauge = ViewBindings.findChildViewById(rootView, id);
      if (imgGauge == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // Reached only when all five lookups returned a view.
      return new ScouterBinding((RelativeLayout) rootView, btnCapture, btnGauge, btnRate, imgGauge,
          viewFinder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
