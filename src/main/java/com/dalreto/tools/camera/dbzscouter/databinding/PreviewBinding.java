/*
 * Binds the preview layout. inflate builds the tree from R.layout.preview, and bind resolves the
 * image view plus its two image buttons, btnPrevRate and btnShare, into final fields. Both inflate
 * paths go through bind, so a returned instance always holds all three views, and the fields never
 * change afterward. A missing child aborts with NullPointerException naming that view's resource.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalreto.tools.camera.dbzscouter.R;

public final class PreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnPrevRate;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final ImageView imgPreview;

  private PreviewBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnPrevRate,
      @NonNull ImageButton btnShare, @NonNull ImageView imgPreview) {
    this.rootView = rootView;
    this.btnPrevRate = btnPrevRate;
    this.btnShare = btnShare;
    this.imgPreview = imgPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent, when given, only supplies layout params;
    // attachToParent then decides whether addView runs.
    View root = inflater.inflate(R.layout.preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // Children are checked in the order btnPrevRate, btnShare, imgPreview. When more than one is
      // absent, only the first in this order appears in the message.
      id = R.id.btnPrevRate;
      ImageButton btnPrevRate = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevRate == null) {
        break missingId;
      }

      id = R.id.btnShare;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      return new PreviewBinding((RelativeLayout) rootView, btnPrevRate, btnShare, imgPreview);
    }
    // getResourceName returns the full package:type/entry form of the id, so a missing btnShare
    // yields a message ending in "dbzscouter:id/btnShare".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
