/*
 * Base for form cards that keep a view, the user read from LoginSession at construction, and a
 * SubmitListener. Subclasses build their view in init and may call animateIn to show it.
 * submitForm sends the field map as a user update off the main thread and unwraps the result. On
 * success saveUserInfo stores the returned user and notifies the listener; errors go to onError,
 * which does nothing unless overridden.
 */
package com.ellelor.findme.ui.fillcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.github.florent37.viewanimator.ViewAnimator;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.RxUtils;

import java.util.Map;

public abstract class BaseCardView {
  protected BaseLifecycleActivity activity;
  protected UserInfo userInfo;
  protected SubmitListener listener;
  protected View view;

  public BaseCardView(BaseLifecycleActivity activity, SubmitListener listener) {
    this.activity = activity;
    this.listener = listener;
    userInfo = LoginSession.getCurrentUser();
  }

  public View getView() {
    return view;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public abstract void init(Context context);

  public void release() {
  }

  private static void makeVisible(View view) {
    view.setVisibility(View.VISIBLE);
  }

  /**
   * Fades the view from 0.3 to full opacity while shrinking it from double size over 250 ms. The
   * view is made visible only when the animation starts, so it can stay hidden until then.
   */
  protected void animateIn(final View view) {
    ViewAnimator.animate(view)
        .onStart(() -> makeVisible(view))
        .alpha(0.3f, 1)
        .scale(2.0f, 1.0f)
        .interpolator(new AccelerateInterpolator(3))
        .duration(250L).start();
  }

  protected void saveUserInfo(UserInfo info) {
    LoginSession.saveUser(info);
    if (listener != null) {
      listener.onSubmited();
    }
  }

  protected void onError(Throwable error) {
  }

  @SuppressLint("CheckResult")
  protected void submitForm(Map<String, String> options) {
    DataProvider.getService(UserApi.class)
        .updateUserInfo(options)
        .compose(RxUtils.ioToMainTransformer())
        .compose(RxUtils.resultTransformer())
        .subscribe(this::saveUserInfo, this::onError);
  }

  /**
   * Re-reads the session user, because the field is otherwise only set in the constructor and
   * would miss a user stored later by saveUserInfo.
   */
  public void refreshUserInfo() {
    userInfo = LoginSession.getCurrentUser();
  }
}
