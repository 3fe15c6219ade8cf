/*
 * Callback that saveUserInfo in BaseCardView runs after a successful form submit.
 */
package com.ellelor.findme.ui.fillcard;

public interface SubmitListener {
  void onSubmited();
}
