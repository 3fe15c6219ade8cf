/*
 * Looks up each view of UserInfoSettingActivity in the source view and stores it in the activity's
 * field. For clickable views it also sets a debouncing listener that calls the matching handler.
 * Lookups fail fast: a missing id or a wrong type throws, with the quoted field and method names
 * in the message. Several views share a handler: the character list, the character row and its
 * hint all call onCharacterClick, and the same holds for interest and appointment. unbind clears
 * the activity's fields, then detaches and drops every listener; it may run only once.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.widget.InfoItemView;

/**
 * Binds UserInfoSettingActivity's views and click handlers. Every clickable view is kept so
 * unbind can detach its listener.
 */
public class UserInfoSettingActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null and then uses that null to detect a second unbind.
   */
  private UserInfoSettingActivity target;
  /**
   * Each of the twenty views below is kept only so unbind can remove its listener; the album count
   * and the photo grid take no clicks and so have no entry here.
   */
  private View infoNickNameClick;
  private View infoSignatureClick;
  private View infoBirthdayClick;
  private View infoUniversityClick;
  private View infoCompanyClick;
  private View infoProfessionClick;
  private View infoIncomeClick;
  private View infoHeightClick;
  private View infoWeightClick;
  private View infoHometownClick;
  private View infoAddressClick;
  private View infoCharacterViewClick;
  private View infoInterestListClick;
  private View infoAppointmentListClick;
  private View characterViewClick;
  private View interestViewClick;
  private View appointmentViewClick;
  private View characterHintTextClick;
  private View interestHintTextClick;
  private View appointmentHintTextClick;

  /**
   * Must run on the UI thread, since it reads views and sets listeners.
   */
  @UiThread
  public UserInfoSettingActivity_ViewBinding(final UserInfoSettingActivity target, View source) {
    this.target = target;

    // One local is reused for each lookup, so the view can be both stored in the activity and kept
    // here for unbind.
    View view;
    // findRequiredView throws IllegalStateException if the id is absent from the layout, and the
    // message quotes this description of the field and method.
    view = Utils.findRequiredView(source, R.id.info_nick_name, "field 'mInfoNickName' and method 'onHandleNickName'");
    // castView checks that the view is an InfoItemView and throws, naming the field, if it is not.
    target.mInfoNickName = Utils.castView(view, R.id.info_nick_name, "field 'mInfoNickName'", InfoItemView.class);
    infoNickNameClick = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous
    // click's posted re-enable has run. The flag is shared by all such listeners, so quick taps on
    // two different rows also fire only the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the final target parameter, so it holds the activity until unbind
        // detaches it.
        target.onHandleNickName();
      }
    });
    // The signature row follows the same steps: look up, cast, keep, listen.
    view = Utils.findRequiredView(source, R.id.info_signature, "field 'mInfoSignature' and method 'onHandleSignature'");
    target.mInfoSignature = Utils.castView(view, R.id.info_signature, "field 'mInfoSignature'", InfoItemView.class);
    infoSignatureClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleSignature();
      }
    });
    // The album count and photo grid are only looked up and cast in one call each; with no handler
    // they are not kept for unbind.
    target.mAlbumNum = Utils.findRequiredViewAsType(source, R.id.album_num, "field 'mAlbumNum'", TextView.class);
    target.mPhotoGridView = Utils.findRequiredViewAsType(source, R.id.photo_grid_view, "field 'mPhotoGridView'", RecyclerView.class);
    // Birthday through address follow the same InfoItemView pattern, each row with its own
    // handler.
    view = Utils.findRequiredView(source, R.id.info_birthday, "field 'mInfoBirthday' and method 'onHandleBirthDay'");
    target.mInfoBirthday = Utils.castView(view, R.id.info_birthday, "field 'mInfoBirthday'", InfoItemView.class);
    infoBirthdayClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleBirthDay();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_university, "field 'mInfoUniversity' and method 'onHandleUniversity'");
    target.mInfoUniversity = Utils.castView(view, R.id.info_university, "field 'mInfoUniversity'", InfoItemView.class);
    infoUniversityClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleUniversity();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_company, "field 'mInfoCompany' and method 'onHandleCompany'");
    target.mInfoCompany = Utils.castView(view, R.id.info_company, "field 'mInfoCompany'", InfoItemView.class);
    infoCompanyClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleCompany();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_profession, "field 'mInfoProfession' and method 'onHandleProfession'");
    target.mInfoProfession = Utils.castView(view, R.id.info_profession, "field 'mInfoProfession'", InfoItemView.class);
    infoProfessionClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleProfession();
      }
    });
    // The quoted names in each description string only feed the error message, so they need to
    // follow any rename of the field or handler for that message to stay accurate.
    view = Utils.findRequiredView(source, R.id.info_income, "field 'mInfoIncome' and method 'onHandleIncome'");
    target.mInfoIncome = Utils.castView(view, R.id.info_income, "field 'mInfoIncome'", InfoItemView.class);
    infoIncomeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleIncome();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_height, "field 'mInfoHeight' and method 'onHandleHeight'");
    target.mInfoHeight = Utils.castView(view, R.id.info_height, "field 'mInfoHeight'", InfoItemView.class);
    infoHeightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleHeight();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_weight, "field 'mInfoWeight' and method 'onHandleWeight'");
    target.mInfoWeight = Utils.castView(view, R.id.info_weight, "field 'mInfoWeight'", InfoItemView.class);
    infoWeightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleWeight();
      }
    });
    // The handler is called directly rather than looked up by name, so a handler renamed in the
    // activity breaks the build here rather than failing at run time.
    view = Utils.findRequiredView(source, R.id.info_hometown, "field 'mInfoHometown' and method 'onHandleHomeTown'");
    target.mInfoHometown = Utils.castView(view, R.id.info_hometown, "field 'mInfoHometown'", InfoItemView.class);
    infoHometownClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleHomeTown();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_address, "field 'mInfoAddress' and method 'onHandleAddress'");
    target.mInfoAddress = Utils.castView(view, R.id.info_address, "field 'mInfoAddress'", InfoItemView.class);
    infoAddressClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleAddress();
      }
    });
    // The character list is cast to RecyclerView and gets a click listener of its own, calling
    // onCharacterClick, the same handler as the character row and hint below.
    view = Utils.findRequiredView(source, R.id.info_character_view, "field 'mInfoCharacterView' and method 'onCharacterClick'");
    target.mInfoCharacterView = Utils.castView(view, R.id.info_character_view, "field 'mInfoCharacterView'", RecyclerView.class);
    infoCharacterViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCharacterClick();
      }
    });
    // The interest list likewise calls onInterestClick, which it shares with the interest row and
    // hint.
    view = Utils.findRequiredView(source, R.id.info_interest_list, "field 'mInfoInterestList' and method 'onInterestClick'");
    target.mInfoInterestList = Utils.castView(view, R.id.info_interest_list, "field 'mInfoInterestList'", RecyclerView.class);
    infoInterestListClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInterestClick();
      }
    });
    // The appointment list calls onAppointmentClick, which it shares with the appointment row and
    // hint.
    view = Utils.findRequiredView(source, R.id.info_appointment_list, "field 'mInfoAppointmentList' and method 'onAppointmentClick'");
    target.mInfoAppointmentList = Utils.castView(view, R.id.info_appointment_list, "field 'mInfoAppointmentList'", RecyclerView.class);
    infoAppointmentListClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppointmentClick();
      }
    });
    // The character row is stored without a cast, so the activity's field takes a plain View.
    view = Utils.findRequiredView(source, R.id.info_character, "field 'mCharacterView' and method 'onCharacterClick'");
    target.mCharacterView = view;
    characterViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCharacterClick();
      }
    });
    // The interest row is stored as a plain View like the character row and is a second tap target
    // for onInterestClick.
    view = Utils.findRequiredView(source, R.id.info_interest, "field 'mInterestView' and method 'onInterestClick'");
    target.mInterestView = view;
    interestViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInterestClick();
      }
    });
    // The appointment row is a plain View as well and is a second tap target for
    // onAppointmentClick.
    view = Utils.findRequiredView(source, R.id.info_appointment, "field 'mAppointmentView' and method 'onAppointmentClick'");
    target.mAppointmentView = view;
    appointmentViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppointmentClick();
      }
    });
    // The hint text is cast to TextView and is a third tap target for onCharacterClick.
    view = Utils.findRequiredView(source, R.id.character_hint_text, "field 'mCharacterHintText' and method 'onCharacterClick'");
    target.mCharacterHintText = Utils.castView(view, R.id.character_hint_text, "field 'mCharacterHintText'", TextView.class);
    characterHintTextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCharacterClick();
      }
    });
    // The interest hint is a TextView and the third view that calls onInterestClick.
    view = Utils.findRequiredView(source, R.id.interest_hint_text, "field 'mInterestHintText' and method 'onInterestClick'");
    target.mInterestHintText = Utils.castView(view, R.id.interest_hint_text, "field 'mInterestHintText'", TextView.class);
    interestHintTextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInterestClick();
      }
    });
    // The appointment hint is a TextView and the third view that calls onAppointmentClick.
    view = Utils.findRequiredView(source, R.id.appointment_hint_text, "field 'mAppointmentHintText' and method 'onAppointmentClick'");
    target.mAppointmentHintText = Utils.castView(view, R.id.appointment_hint_text, "field 'mAppointmentHintText'", TextView.class);
    appointmentHintTextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppointmentClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local keeps the activity reachable for the clearing below after the field has been
    // nulled.
    UserInfoSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to all 22 views, including the two that
    // have no listener.
    target.mInfoNickName = null;
    target.mInfoSignature = null;
    target.mAlbumNum = null;
    target.mPhotoGridView = null;
    target.mInfoBirthday = null;
    target.mInfoUniversity = null;
    target.mInfoCompany = null;
    target.mInfoProfession = null;
    target.mInfoIncome = null;
    target.mInfoHeight = null;
    target.mInfoWeight = null;
    target.mInfoHometown = null;
    target.mInfoAddress = null;
    target.mInfoCharacterView = null;
    target.mInfoInterestList = null;
    target.mInfoAppointmentList = null;
    target.mCharacterView = null;
    target.mInterestView = null;
    target.mAppointmentView = null;
    target.mCharacterHintText = null;
    target.mInterestHintText = null;
    target.mAppointmentHintText = null;

    // Removing each listener frees the anonymous listener, which holds the activity, from the
    // view; the kept reference is then nulled too.
    infoNickNameClick.setOnClickListener(null);
    infoNickNameClick = null;
    infoSignatureClick.setOnClickListener(null);
    infoSignatureClick = null;
    infoBirthdayClick.setOnClickListener(null);
    infoBirthdayClick = null;
    infoUniversityClick.setOnClickListener(null);
    infoUniversityClick = null;
    infoCompanyClick.setOnClickListener(null);
    infoCompanyClick = null;
    infoProfessionClick.setOnClickListener(null);
    infoProfessionClick = null;
    infoIncomeClick.setOnClickListener(null);
    infoIncomeClick = null;
    infoHeightClick.setOnClickListener(null);
    infoHeightClick = null;
    infoWeightClick.setOnClickListener(null);
    infoWeightClick = null;
    infoHometownClick.setOnClickListener(null);
    infoHometownClick = null;
    infoAddressClick.setOnClickListener(null);
    infoAddressClick = null;
    infoCharacterViewClick.setOnClickListener(null);
    infoCharacterViewClick = null;
    infoInterestListClick.setOnClickListener(null);
    infoInterestListClick = null;
    infoAppointmentListClick.setOnClickListener(null);
    infoAppointmentListClick = null;
    characterViewClick.setOnClickListener(null);
    characterViewClick = null;
    interestViewClick.setOnClickListener(null);
    interestViewClick = null;
    appointmentViewClick.setOnClickListener(null);
    appointmentViewClick = null;
    characterHintTextClick.setOnClickListener(null);
    characterHintTextClick = null;
    interestHintTextClick.setOnClickListener(null);
    interestHintTextClick = null;
    // This is the last of the twenty listeners; any click view added in the constructor needs a
    // matching pair of lines here.
    appointmentHintTextClick.setOnClickListener(null);
    appointmentHintTextClick = null;
  }
}
