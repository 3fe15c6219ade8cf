/*
 * Binds an UploadAvatarView layout to its fields with ButterKnife and wires two clicks through
 * debouncing listeners, so rapid repeated taps are collapsed: next_step calls onNextClicked and
 * select_photo calls onPickAvatar. The constructor looks up each required view in source and fails
 * if one is missing or has the wrong type. unbind must be called once afterwards to clear the
 * target's fields and both click listeners.
 */
package com.ellelor.findme.ui.fillcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class UploadAvatarView_ViewBinding implements Unbinder {
  private UploadAvatarView target;

  /**
   * Kept so that unbind can detach the click listener; select_photo has no matching field on the
   * target.
   */
  private View nextStepView;

  private View selectPhotoView;

  @UiThread
  public UploadAvatarView_ViewBinding(final UploadAvatarView target, View source) {
    this.target = target;

    View view;
    target.mAvatarImg = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field 'mAvatarImg'", ImageView.class);
    target.mFailText = Utils.findRequiredViewAsType(source, R.id.fail_text, "field 'mFailText'", TextView.class);
    target.mFailTitle = Utils.findRequiredViewAsType(source, R.id.fail_title, "field 'mFailTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_step, "field 'mNextStep' and method 'onNextClicked'");
    target.mNextStep = Utils.castView(view, R.id.next_step, "field 'mNextStep'", TextView.class);
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    target.mCheckAnim = Utils.findRequiredView(source, R.id.check_anim, "field 'mCheckAnim'");
    view = Utils.findRequiredView(source, R.id.select_photo, "method 'onPickAvatar'");
    selectPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickAvatar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadAvatarView target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImg = null;
    target.mFailText = null;
    target.mFailTitle = null;
    target.mNextStep = null;
    target.mCheckAnim = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
    selectPhotoView.setOnClickListener(null);
    selectPhotoView = null;
  }
}
