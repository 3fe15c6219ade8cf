/*
 * Screen for editing the signed-in user's profile. Each row opens a picker or dialog, and each
 * choice is sent at once as its own request to UserApi; nothing waits for the save button. Most
 * updates go through updateUserInfo with a map holding userId plus the changed keys. The returned
 * UserInfo replaces the userInfo field and is stored through LoginSession.saveUser before the row
 * is redrawn and a toast shown. onResume rebuilds every row from LoginSession.getCurrentUser, and
 * the profile-change callback does the same. A photo grid shows the user's album plus an add-photo
 * placeholder while there are fewer than six photos, and a shared uploading flag turns away a new
 * upload or delete while one is marked pending.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.login.ProfileDispatcher;
import com.ellelor.findme.model.Address;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.PhotoAlbum;
import com.ellelor.findme.model.Province;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.CurrentUserCache;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.multipart.FileProgressRequestBody;
import com.ellelor.findme.repo.multipart.TextRequestBody;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.dialog.CameraDialog;
import com.ellelor.findme.ui.dialog.EditDialog;
import com.ellelor.findme.ui.dialog.IncomeDialog;
import com.ellelor.findme.ui.dialog.PhotoOptDialog;
import com.ellelor.findme.ui.dialog.RelatedDialog;
import com.ellelor.findme.ui.dialog.SettingChoiceDialog;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.LabelViewHolder;
import com.ellelor.findme.ui.viewholder.PhotoViewHolder;
import com.ellelor.findme.ui.widget.InfoItemView;
import com.ellelor.findme.ui.widget.flowlayout.FlowLayoutManager;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.StatusBarUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements ProfileListener so LoginSession can call onProfileChanged between the register call
 * in onCreate and the unregister call in onDestroy. The callback only re-renders the rows from the
 * stored user.
 */
public class UserInfoSettingActivity extends TitleActivity implements ProfileDispatcher.ProfileListener {

    @BindView(R.id.info_nick_name)
    InfoItemView mInfoNickName;

    @BindView(R.id.info_signature)
    InfoItemView mInfoSignature;

    @BindView(R.id.album_num)
    TextView mAlbumNum;

    @BindView(R.id.photo_grid_view)
    RecyclerView mPhotoGridView;

    @BindView(R.id.info_birthday)
    InfoItemView mInfoBirthday;

    @BindView(R.id.info_university)
    InfoItemView mInfoUniversity;

    @BindView(R.id.info_company)
    InfoItemView mInfoCompany;

    @BindView(R.id.info_profession)
    InfoItemView mInfoProfession;

    @BindView(R.id.info_income)
    InfoItemView mInfoIncome;

    @BindView(R.id.info_height)
    InfoItemView mInfoHeight;

    @BindView(R.id.info_weight)
    InfoItemView mInfoWeight;

    @BindView(R.id.info_hometown)
    InfoItemView mInfoHometown;

    @BindView(R.id.info_address)
    InfoItemView mInfoAddress;

    @BindView(R.id.info_character_view)
    RecyclerView mInfoCharacterView;

    @BindView(R.id.info_interest_list)
    RecyclerView mInfoInterestList;

    @BindView(R.id.info_appointment_list)
    RecyclerView mInfoAppointmentList;

    /**
     * Whole-row views of the three tag sections. They are click targets too, next to the list and
     * the hint text, so tapping anywhere in a section opens the same dialog.
     */
    @BindView(R.id.info_character)
    View mCharacterView;

    @BindView(R.id.info_interest)
    View mInterestView;

    @BindView(R.id.info_appointment)
    View mAppointmentView;

    /**
     * Hint texts shown in place of an empty tag list. setupTagView and refreshTagList keep each
     * one visible exactly when its adapter has no items.
     */
    @BindView(R.id.character_hint_text)
    TextView mCharacterHintText;

    @BindView(R.id.interest_hint_text)
    TextView mInterestHintText;

    @BindView(R.id.appointment_hint_text)
    TextView mAppointmentHintText;

    /**
     * Birth date parts in Calendar terms, with month zero-based as Calendar.MONTH returns it.
     * initBirthday fills them from the stored birthday and onBirthdaySelected from a new pick.
     * saveBirthday reads them, and onHandleBirthDay uses them to set the starting date handed to
     * the builder.
     */
    private int birthYear, birthMonth, birthDay;

    /**
     * Current profile snapshot. Every successful update replaces it through cacheUserInfo or
     * setUserInfo, and onDefaultChosen re-reads it from LoginSession. Most requests take their
     * userId from it.
     */
    private UserInfo userInfo;
    /**
     * Backing list of photoAdapter: the user's albums, sorted, plus a placeholder appended when
     * fewer than six photos are loaded. It is created empty in initPhotoGrid and changed in place
     * afterwards, so each change is followed by a notify call on photoAdapter.
     */
    private List<PhotoAlbum> photoAlbums;
    /**
     * Backing lists of the three tag adapters. refreshTagList clears and refills them rather than
     * replacing them, so each adapter keeps pointing at the same list object.
     */
    private List<RelatedInfo> characterList;
    private List<RelatedInfo> interestList;
    private List<RelatedInfo> appointmentList;
    /**
     * Created only in showPhotos once the album load succeeds, so it is null until then.
     */
    private MultiTypeAdapter<PhotoAlbum> photoAdapter;
    private MultiTypeAdapter<RelatedInfo> characterAdapter;
    private MultiTypeAdapter<RelatedInfo> interestAdapter;
    private MultiTypeAdapter<RelatedInfo> appointmentAdapter;

    /**
     * Builds a one-field update, userId plus paramName, and returns it without subscribing.
     * saveBirthday, saveHeight and saveWeight subscribe and attach their own show and error
     * handlers. For example, paramName "height" with result "175" sends a map with height 175 and
     * the user's id. A successful reply is cached through cacheUserInfo before it reaches the
     * subscriber.
     */
    @SuppressLint("CheckResult")
    private Observable<UserInfo> updateVideoAuth(String paramName, String result) {
        Map<String, String> params = new HashMap<>();
        params.put(paramName, result);
        params.put("userId", userInfo.getUserId());
        return DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(this.bindToLifecycle());
    }

    /**
     * Replaces a whole tag set with the ids in relatedInfoList, sent under the key param
     * ("characters", "interest" or "date" from the pickers). The stream itself stores the returned
     * user and shows the label-failed toast on error. That is why the callers subscribe with an
     * empty error consumer.
     */
    @SuppressLint("CheckResult")
    private Observable<UserInfo> updateRelatedList(String param, List<RelatedInfo> relatedInfoList) {
        // Joins the ids as a comma separated list
        StringBuilder builder = new StringBuilder();
        // Ids 3, 7 and 9 become "3,7,9": each id is followed by a comma and the last comma is
        // trimmed below.
        for (RelatedInfo info : relatedInfoList) {
            builder.append(info.getId()).append(',');
        }
        // On an empty list, deleteCharAt(length - 1) would be deleteCharAt(-1) and throw
        // StringIndexOutOfBoundsException. This guard instead lets an empty string be sent.
        if (!relatedInfoList.isEmpty()) {
            builder.deleteCharAt(builder.length() - 1);
        }
        String result = builder.toString();

        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        params.put(param, result);

        return DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .compose(this.bindToLifecycle())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .doOnNext(userInfo -> setUserInfo(userInfo))
                .doOnError(throwable -> onLabelError(throwable));
    }

    /**
     * Opens PickImageActivity with 15 as the second argument and the caller's code as the third: 1
     * for gallery and 2 for camera, from showPhotoSourceDialog. Without crop, the option's
     * multi-select flag and count pass through. With crop, multi-select is forced off, the count
     * is 1, and the option's crop width and height are passed. onActivityResult acts only on
     * request code 15.
     */
    private void startImagePicker(final int requestCode, final PickImageHelper.PickImageOption option) {
        if (!option.crop) {
            PickImageActivity.start(this, 15, requestCode, option.outputPath,
                    option.multiSelect, option.multiSelectMaxCount, false, false, 0, 0);
        } else {
            PickImageActivity.start(this, 15, requestCode, option.outputPath,
                    false, 1, false, true, option.cropOutputImageWidth, option.cropOutputImageHeight);
        }
    }

    /**
     * Plain launch with no extras; onCreate takes the user from LoginSession.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets up one tag section. The list is shown only when the adapter has items and the hint view
     * only when it has none. initTagLists calls this while the lists are still empty, so each hint
     * is visible at first.
     */
    private void setupTagView(RecyclerView recyclerView, MultiTypeAdapter<RelatedInfo> tagAdapter, View view) {
        recyclerView.setVisibility(tagAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        view.setVisibility(tagAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(tagAdapter);
    }

    /**
     * Sends address, recipient and phone to updateAddress, using AppSession's current account. The
     * reply goes through optionalTransformer and is not a UserInfo, so userInfo is left unchanged.
     * The row shows the three parts joined with no separator, built before the request so the
     * success lambda can use it.
     */
    @SuppressLint("CheckResult")
    private void saveAddress(final Address address) {
        final String userAddress = address.getAddress() + address.getRecipient() + address.getPhone();
        DataProvider.getService(UserApi.class)
                .updateAddress(AppSession.getCurrentAccount(), address.getId(), address.getAddress(), address.getRecipient(), address.getPhone())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<String>optionalTransformer())
                .compose(this.bindToLifecycle())
                .subscribe(optional -> showAddress(userAddress, optional), throwable -> onAddressError(throwable));
    }

    /**
     * Either argument may be null. A company is sent with both its id and its description; a
     * position is sent only as the title text.
     */
    @SuppressLint("CheckResult")
    private void saveCompany(RelatedInfo companyInfo, RelatedInfo positionInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        if (companyInfo != null) {
            params.put("companyId", String.valueOf(companyInfo.getId()));
            params.put("company", companyInfo.getDescription());
        }

        if (positionInfo != null) {
            params.put("title", positionInfo.getDescription());
        }

        // A map holding only userId (size 1) means neither part was chosen, so no request is made
        // and no toast appears.
        if (params.size() <= 1) {
            return;
        }

        DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(bindToLifecycle())
                .subscribe(userInfo -> showCompany(userInfo), throwable -> onCompanyError(throwable));
    }

    /**
     * Unlike saveCompany and saveUniversity, there is no null check here: incomeInfo must be
     * non-null, and its id and description are always sent.
     */
    @SuppressLint("CheckResult")
    private void saveAnnualIncome(RelatedInfo incomeInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        params.put("annualIncomeId", String.valueOf(incomeInfo.getId()));
        params.put("annualIncome", incomeInfo.getDescription());

        DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(bindToLifecycle())
                .subscribe(userInfo -> showIncome(userInfo), throwable -> onIncomeError(throwable));
    }

    /**
     * Either argument may be null. A university is sent with its id and description; a degree is
     * sent only as the education text.
     */
    @SuppressLint("CheckResult")
    private void saveUniversity(RelatedInfo university, RelatedInfo degree) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        if (university != null) {
            params.put("universityId", String.valueOf(university.getId()));
            params.put("university", university.getDescription());
        }

        if (degree != null) {
            params.put("education", degree.getDescription());
        }

        // Same rule as in saveCompany: with only userId in the map, the method returns without a
        // request.
        if (params.size() <= 1) {
            return;
        }

        DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(bindToLifecycle())
                .subscribe(this::showUniversity, throwable -> onUniversityError(throwable));
    }

    /**
     * Sends province and town as the hometown update, keyed to AppSession.getCurrentAccount()
     * rather than to userInfo's id. The row text is province followed by city with no separator,
     * computed before the request so showHometown gets exactly what was picked.
     */
    @SuppressLint("CheckResult")
    private void showUserCard(String province, String city) {
        final String hometown = province + city;
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppSession.getCurrentAccount());
        params.put("province", province);
        params.put("town", city);
        DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(bindToLifecycle())
                .subscribe(userInfo -> showHometown(hometown, userInfo), throwable -> onHometownError(throwable));

    }

    /**
     * The row is later set from the nickname that was sent, not from the server's reply.
     */
    @SuppressLint("CheckResult")
    private void saveNickname(final String nickname) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        params.put("nickname", nickname);
        DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(this.bindToLifecycle())
                .subscribe(userInfo -> showNickname(nickname, userInfo), throwable -> onNicknameError(throwable));
    }

    @SuppressLint("CheckResult")
    private void saveSignature(final String signature) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        params.put("userSign", signature);
        DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(this.bindToLifecycle())
                .subscribe(userInfo -> showSignature(signature, userInfo), throwable -> onSignatureError(throwable));
    }

    /**
     * Formats birthYear, birthMonth and birthDay through TimeUtil, so those fields must already
     * hold the new pick. The same string is sent and then displayed.
     */
    @SuppressLint("CheckResult")
    private void saveBirthday() {
        final String birthday = TimeUtil.getFormatDatetime(birthYear, birthMonth, birthDay);
        updateVideoAuth("birthday", birthday)
                .subscribe(userInfo -> showBirthday(birthday, userInfo), throwable -> onBirthdayError(throwable));
    }

    /**
     * height is the picked list entry, such as "175"; showHeight adds the unit for display only.
     */
    @SuppressLint("CheckResult")
    private void saveHeight(final String height) {
        updateVideoAuth("height", height)
                .subscribe(userInfo -> showHeight(height, userInfo), throwable -> onHeightError(throwable));

    }

    /**
     * weight is the picked list entry, such as "60"; showWeight adds the unit for display only.
     */
    @SuppressLint("CheckResult")
    private void saveWeight(final String weight) {
        updateVideoAuth("weight", weight)
                .subscribe(userInfo -> showWeight(weight, userInfo), throwable -> onWeightError(throwable));
    }

    /**
     * Entries with id -1 are skipped the same way as null ones, so either part can be left out.
     */
    @SuppressLint("CheckResult")
    private void saveProfession(RelatedInfo bigIndustry, RelatedInfo smallInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        if (bigIndustry != null && bigIndustry.getId() != -1) {
            params.put("vocation", bigIndustry.getDescription());
        }
        if (smallInfo !=null && smallInfo.getId() != -1) {
            params.put("industry", smallInfo.getDescription());
        }

        // With only userId left in the map, nothing is sent.
        if (params.size() <= 1) {
            return;
        }
        DataProvider.getService(UserApi.class)
                .updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<UserInfo>resultTransformer())
                .doOnNext(userInfo -> cacheUserInfo(userInfo))
                .compose(bindToLifecycle())
                .subscribe(this::showProfession, throwable -> onProfessionError(throwable));
    }

    /**
     * The Optional from the address request is not read; the row shows the concatenated string
     * built in saveAddress.
     */
    private void showAddress(String address, Optional optional) {
        mInfoAddress.setContent(address);
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_address_success);
    }

    /**
     * Copies sourceList into the adapter's own list instead of swapping references, so the adapter
     * keeps its backing list. Collections.sort runs on sourceList itself, which is a list taken
     * from userInfo, so that list is reordered too. Visibility is then recomputed with the same
     * rule as setupTagView.
     */
    private void refreshTagList(RecyclerView labelView, MultiTypeAdapter<RelatedInfo> labelAdapter,
                                View emptyText, List<RelatedInfo> targetList, List<RelatedInfo> sourceList) {
        targetList.clear();
        Collections.sort(sourceList);
        targetList.addAll(sourceList);
        labelAdapter.notifyDataSetChanged();
        labelView.setVisibility(labelAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(labelAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the university alone when education is empty, otherwise both through
     * user_company_format. Unlike onDefaultChosen, this path does not put the secrecy string in
     * for an empty university.
     */
    private void showUniversity(UserInfo userInfo) {
        this.userInfo = userInfo;
        mInfoUniversity.setContent(TextUtils.isEmpty(this.userInfo.getEducation()) ?
                this.userInfo.getUniversity() :
                getString(R.string.user_company_format, this.userInfo.getUniversity(), this.userInfo.getEducation()));

        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_university_success);
    }

    /**
     * Shows the company alone when the title is empty, otherwise company and title through
     * user_company_format.
     */
    private void showCompany(UserInfo userInfo) {
        this.userInfo = userInfo;
        mInfoCompany.setContent(TextUtils.isEmpty(this.userInfo.getTitle()) ?
                this.userInfo.getCompany() :
                getString(R.string.user_company_format, this.userInfo.getCompany(), this.userInfo.getTitle()));

        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_company_success);
    }

    /**
     * When the returned income is empty, the row keeps its previous text but the success toast
     * still appears.
     */
    private void showIncome(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (!TextUtils.isEmpty(userInfo.getAnnualIncome())) {
            mInfoIncome.setContent(getString(R.string.setting_income_format, userInfo.getAnnualIncome()));
        }

        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_income_success);
    }

    /**
     * Displays the formatted string that was sent, and saves the already-cached user through
     * LoginSession once more.
     */
    private void showBirthday(String birthday, UserInfo userInfo) {
        this.userInfo = userInfo;
        mInfoBirthday.setContent(birthday);
        LoginSession.saveUser(this.userInfo);
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.modify_birthday_success);
    }

    /**
     * Appends the unit: "60" shows as "60kg".
     */
    private void showWeight(String weight, UserInfo userInfo) {
        this.userInfo = userInfo;
        mInfoWeight.setContent(weight + "kg");
        LoginSession.saveUser(this.userInfo);
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.modify_weight_success);
    }

    /**
     * Appends the unit: "175" shows as "175cm".
     */
    private void showHeight(String height, UserInfo userInfo) {
        this.userInfo = userInfo;
        mInfoHeight.setContent(height + "cm");
        LoginSession.saveUser(this.userInfo);
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_height_success);
    }

    /**
     * Shows the vocation alone when the industry is empty, otherwise both through
     * user_company_format.
     */
    private void showProfession(UserInfo userInfo) {
        this.userInfo = userInfo;
        mInfoProfession.setContent(TextUtils.isEmpty(this.userInfo.getIndustry()) ?
                this.userInfo.getVocation() :
                getString(R.string.user_company_format, this.userInfo.getVocation(), this.userInfo.getIndustry()));

        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_profession_success);
    }

    /**
     * userInfo is replaced; the row shows the province-and-city string built in showUserCard.
     */
    private void showHometown(String hometown, UserInfo userInfo) {
        this.userInfo = userInfo;
        mInfoHometown.setContent(hometown);
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_hometown_success);
    }

    /**
     * userInfo is not assigned here because cacheUserInfo already did that earlier in the stream.
     */
    private void showNickname(String nickname, UserInfo userInfo) {
        ToastUtils.showToast(UserInfoSettingActivity.this, this.getString(R.string.modify_nick_name_success));
        mInfoNickName.setContent(nickname);
    }

    private void showSignature(String signature, UserInfo result) {
        mInfoSignature.setContent(signature);
        ToastUtils.showToast(this, UserInfoSettingActivity.this.getString(R.string.user_modify_signature_success));
    }

    /**
     * Camera and gallery both use the same option: crop on, single selection, output 720 by 1028.
     * Cancel does nothing.
     */
    private void showPhotoSourceDialog() {
        final PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.crop = true;
        option.multiSelect = false;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 1028;

        CameraDialog dialog = new CameraDialog(this, R.style.CameraDialogStyle);
        dialog.setCallback(new CameraDialog.CameraDialogCallback() {
            @Override
            public void onTakeFromCamera() {
                startImagePicker(2, option);
            }

            @Override
            public void onTakeFromGallery() {
                startImagePicker(1, option);
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.show();
    }

    /**
     * Uploads one image as multipart: the user id as a text body and the file as a part named
     * "image". The uploading flag is shared with deletePhoto, and a call made while it is set is
     * dropped without feedback. onUploadStarted clears the flag on the first emission and
     * resetUploading clears it on error. onUploadSuccess then adds the returned album to the grid.
     */
    @SuppressLint("CheckResult")
    private void uploadPhoto(String path) {
        if (uploading) {
            return;
        }

        DataProvider.getService(UserApi.class)
                .uploadAlbum(new TextRequestBody(userInfo.getUserId()),
                        new FileProgressRequestBody("image", new File(path)).getPart())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<PhotoAlbum>optionalTransformer())
                .compose(this.bindToLifecycle())
                .doOnNext(optional -> UserInfoSettingActivity.this.onUploadStarted(optional))
                .doOnError(throwable -> resetUploading(throwable))
                .subscribe(optional -> onUploadSuccess(optional), throwable -> onUploadFailed(throwable));
        uploading = true;
    }

    /**
     * Requests the album with the user's own id in both arguments. On failure only a toast
     * appears; photoAdapter stays null and the grid has no adapter.
     */
    @SuppressLint("CheckResult")
    private void loadPhotos() {
        DataProvider.getService(UserApi.class)
                .getAlbum(userInfo.getUserId(), userInfo.getUserId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.<List<PhotoAlbum>>resultTransformer())
                .compose(this.bindToLifecycle())
                .subscribe(photoAlbums -> showPhotos(photoAlbums),
                        throwable -> ToastUtils.showToast(UserInfoSettingActivity.this, R.string.get_user_info_fail));
    }

    /**
     * True while an album upload or delete is marked pending. uploadPhoto and deletePhoto both
     * check it first, and their next or error step clears it.
     */
    private boolean uploading;

    private void resetUploading(Throwable throwable) {
        uploading = false;
    }

    /**
     * The Optional's value is cast to PhotoAlbum, so the upload reply must hold one.
     */
    private void onUploadSuccess(Optional optional) {
        addPhotoAlbum((PhotoAlbum) optional.get());
    }

    /**
     * Adds a freshly uploaded album. With 3 photos plus the placeholder (4 items), adding gives 5
     * items and total 4, so position 3 is reported inserted.
     */
    private void addPhotoAlbum(PhotoAlbum album) {
        photoAlbums.add(album);
        mAlbumNum.setText(getString(R.string.album_num, countUserPhotos()));
        Collections.sort(photoAlbums);
        int total = countUserPhotos();
        // At six photos the add-photo placeholder is dropped
        if (total == 6) {
            photoAlbums.remove(photoAlbums.size() - 1);
            photoAdapter.notifyItemChanged(total - 1);
        } else {
            photoAdapter.notifyItemInserted(total - 1);
        }

        LoginSession.notifyProfileChanged(Collections.singletonList(AppSession.getCurrentAccount()));
    }

    /**
     * Appends the server's albums to the still-empty photoAlbums and adds the placeholder when
     * there are fewer than six. It sorts, and only then creates photoAdapter and attaches it. For
     * example, two photos give a grid of three items, one of them the placeholder.
     */
    private void showPhotos(List<PhotoAlbum> albums) {
        photoAlbums.addAll(albums);
        if (photoAlbums.size() < 6) {
            photoAlbums.add(PhotoAlbum.makeAddPhoto());
        }

        Collections.sort(photoAlbums);
        photoAdapter = new MultiTypeAdapter<>(this, photoAlbums, new PhotoDelegate());
        mPhotoGridView.setAdapter(photoAdapter);
        mAlbumNum.setText(getString(R.string.album_num, countUserPhotos()));
    }

    // Number of albums without the add-photo placeholder
    private int countUserPhotos() {
        int addPhoto = 0;
        for (PhotoAlbum album : photoAlbums) {
            // Placeholders are recognised by the id "add_photo": four photos plus one placeholder
            // give 5 - 1 = 4.
            if (TextUtils.equals(album.getId(), "add_photo")) {
                ++addPhoto;
            }
        }
        return photoAlbums.size() - addPhoto;
    }

    /**
     * Clears the flag on the first emission of the upload stream, before onUploadSuccess runs for
     * the same item.
     */
    private void onUploadStarted(Optional optional) {
        uploading = false;
    }

    private void onUploadFailed(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.upload_album_failed);
    }

    private void onUniversityError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_university_failed);
    }

    private void onCompanyError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_company_failed);
    }

    private void onIncomeError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_income_failed);
    }

    private void onBirthdayError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.modify_birthday_failed);
    }

    private void onWeightError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.modify_weight_failed);
    }

    private void onHeightError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_height_failed);
    }

    private void onProfessionError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_profession_failed);
    }

    private void onHometownError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, R.string.setting_hometown_failed);
    }

    private void onAddressError(Throwable throwable) {
        ToastUtils.showToast(this, R.string.setting_address_failed);
    }

    private void onNicknameError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, this.getString(R.string.modify_nick_name_failed));
    }

    private void onSignatureError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, this.getString(R.string.user_modify_signature_failed));
    }

    /**
     * The accounts list is ignored: any notification re-renders every row from the user stored in
     * LoginSession.
     */
    @Override
    public void onProfileChanged(List<String> accounts) {
        onDefaultChosen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setTitle(getString(R.string.edit_user_info));
        setRightText(getString(R.string.save));
        setRightTextColor(ContextCompat.getColor(this, R.color.mq_main_color));

        // Without a stored user, the screen shows a toast and closes before binding. The views,
        // photo grid, tag lists and listener registration are then never set up.
        userInfo = LoginSession.getCurrentUser();
        if (userInfo == null) {
            ToastUtils.showToast(UserInfoSettingActivity.this, R.string.get_user_info_fail);
            UserInfoSettingActivity.this.finish();
            return;
        }
        // Binding must come after setContentView and before initPhotoGrid and initTagLists, which
        // use the bound views.
        ButterKnife.bind(this);
        initPhotoGrid();
        initTagLists();
        LoginSession.registerProfileListener(this, true);
        // Rows are not filled here; onResume does that through onDefaultChosen after onCreate
        // returns.
        CurrentUserCache.getInstance().fetch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginSession.registerProfileListener(this, false);
    }

    /**
     * Every field is saved as soon as it is picked, so the save action only shows a message and
     * closes the screen.
     */
    @Override
    protected void onRightAction() {
        ToastUtils.showMessage(this, getString(R.string.save_success));
        finish();
    }

    /**
     * Four-column grid. The list is created before loadPhotos so that showPhotos has something to
     * append to.
     */
    private void initPhotoGrid() {
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mPhotoGridView.setLayoutManager(manager);
        photoAlbums = new ArrayList<>();
        loadPhotos();
    }

    /**
     * Tag types 0, 1 and 2 match the RelatedDialog types opened by the character, interest and
     * appointment click handlers.
     */
    private void initTagLists() {
        characterList = new ArrayList<>();
        interestList = new ArrayList<>();
        appointmentList = new ArrayList<>();

        characterAdapter = new MultiTypeAdapter<>(this, characterList,
                new TagDelegate(0));
        interestAdapter = new MultiTypeAdapter<>(this, interestList,
                new TagDelegate(1));
        appointmentAdapter = new MultiTypeAdapter<>(this, appointmentList,
                new TagDelegate(2));

        setupTagView(mInfoCharacterView, characterAdapter, mCharacterHintText);
        setupTagView(mInfoInterestList, interestAdapter, mInterestHintText);
        setupTagView(mInfoAppointmentList, appointmentAdapter, mAppointmentHintText);
    }

    /**
     * Subscribes to EducationCache's address stream each time onResume runs, and errors are
     * swallowed by the empty consumer. Each emitted address is written back to the cache and shown
     * in the row.
     */
    @SuppressLint("CheckResult")
    private void onDismissed() {
        EducationCache.getInstance().observeAddress().subscribe(this::onAddressSaved, Functions.emptyConsumer());
    }

    private void onAddressSaved(Address address) {
        EducationCache.getInstance().setAddress(address);
        mInfoAddress.setContent(address.getAddress() + address.getRecipient() + address.getPhone());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-reads the current user and rewrites every row and tag list from it; called from onResume
     * and onProfileChanged. If no user is stored, it returns and the views stay as they were. In
     * the three two-part rows, an empty first part is replaced by the secrecy string. For example,
     * an empty company with a title set shows secrecy and the title through user_company_format.
     */
    private void onDefaultChosen() {
        userInfo = LoginSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }

        // Keeps birthYear, birthMonth and birthDay in step with the stored birthday, so
        // onHandleBirthDay starts from it.
        initBirthday(userInfo.getBirthday());

        mInfoNickName.setContent(userInfo.getNickname());
        mInfoBirthday.setContent(userInfo.getBirthday());
        mInfoSignature.setContent(userInfo.getUserSign());
        if (TextUtils.isEmpty(userInfo.getEducation())) {
            mInfoUniversity.setContent(userInfo.getUniversity());
        } else {
            String degree;
            if (TextUtils.isEmpty(userInfo.getUniversity())) {
                degree = getString(R.string.secrecy);
            } else {
                degree = userInfo.getUniversity();
            }
            mInfoUniversity.setContent(getString(R.string.user_company_format, degree, userInfo.getEducation()));
        }

        if (TextUtils.isEmpty(userInfo.getTitle())) {
            mInfoCompany.setContent(userInfo.getCompany());
        } else {
            String company;
            if (TextUtils.isEmpty(userInfo.getCompany())) {
                company = getString(R.string.secrecy);
            } else {
                company = userInfo.getCompany();
            }
            mInfoCompany.setContent(getString(R.string.user_company_format, company, userInfo.getTitle()));
        }
        if (TextUtils.isEmpty(userInfo.getIndustry())) {
            mInfoProfession.setContent(userInfo.getVocation());
        } else {
            String profession;
            if (TextUtils.isEmpty(userInfo.getVocation())) {
                profession = getString(R.string.secrecy);
            } else {
                profession = userInfo.getVocation();
            }
            mInfoProfession.setContent(getString(R.string.user_company_format, profession, userInfo.getIndustry()));
        }

        // When the income is empty, the row keeps whatever it showed before.
        if (!TextUtils.isEmpty(userInfo.getAnnualIncome())) {
            mInfoIncome.setContent(getString(R.string.setting_income_format, userInfo.getAnnualIncome()));
        }
        // A height or weight of 0 shows the secrecy string; 175 shows "175cm".
        mInfoHeight.setContent(userInfo.getHeight() == 0 ? getString(R.string.secrecy) : userInfo.getHeight() + "cm");
        mInfoWeight.setContent(userInfo.getWeight() == 0 ? getString(R.string.secrecy) : userInfo.getWeight() + "kg");
        mInfoHometown.setContent(userInfo.getHometown());
        mInfoAddress.setContent(userInfo.getAddress());
        // Each tag list is copied from the user and sorted by refreshTagList, which also toggles
        // the list and its hint.
        refreshTagList(mInfoCharacterView, characterAdapter, mCharacterHintText, characterList, userInfo.getCharacterList());
        refreshTagList(mInfoInterestList, interestAdapter, mInterestHintText, interestList, userInfo.getInterestList());
        refreshTagList(mInfoAppointmentList, appointmentAdapter, mAppointmentHintText, appointmentList, userInfo.getDateList());

    }

    /**
     * Rows are rendered first, then the address stream is subscribed, so a cached address emitted
     * there overwrites the row text set from the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onDefaultChosen();
        onDismissed();
    }

    /**
     * EditDialog type 0; only the first value reaches saveNickname.
     */
    @OnClick(R.id.info_nick_name)
    void onHandleNickName() {
        new EditDialog<String>(this, 0, (first, second, name) -> onNicknamePicked(first, second, name)).show();
    }

    @OnClick(R.id.info_signature)
    void onHandleSignature() {
        new EditDialog<String>(this, 1, (first, second, name) -> onSignaturePicked(first, second, name)).show();
    }

    /**
     * The list, the row and the hint text all open RelatedDialog type 0; the full chosen list goes
     * to onCharacterPicked.
     */
    @OnClick({R.id.info_character_view, R.id.info_character, R.id.character_hint_text})
    void onCharacterClick() {
        new RelatedDialog(this, 0, (characterList, removeList, addList) -> onCharacterPicked(characterList, removeList, addList)).show();
    }

    @OnClick({R.id.info_interest_list, R.id.info_interest, R.id.interest_hint_text})
    void onInterestClick() {
        new RelatedDialog(this, 1, (interestList, removeList, addList) -> onInterestPicked(interestList, removeList, addList)).show();
    }

    /**
     * calendar is first used to read the current year and then set to the stored birth date.
     * startCalendar gets year 1900 and endCalendar a year seventeen years before the current one;
     * both keep today's other fields. All three go to the builder, and the chosen Date comes back
     * through onBirthdaySelected.
     */
    @OnClick(R.id.info_birthday)
    void onHandleBirthDay() {
        Calendar calendar = Calendar.getInstance();
        int maxYear = calendar.get(Calendar.YEAR);

        calendar.set(birthYear, birthMonth, birthDay);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, 1900);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, maxYear - 17);

        new com.b.a.b.b(UserInfoSettingActivity.this, (date1, view1) -> onBirthdaySelected(date1, view1))
                .a(new boolean[]{true, true, true, false, false, false}).a(ContextCompat.getColor(this, R.color.mq_main_color))
                .b(ContextCompat.getColor(this, R.color.mq_color_999999)).a("", "", "", "", "", "")
                .a(startCalendar, endCalendar).c(ContextCompat.getColor(this, R.color.mq_main_color))
                .a(calendar).a().d();
    }

    /**
     * Builds the entries "140" to "220", 81 in all; the chosen index is mapped back to its string
     * in onHeightPicked.
     */
    @OnClick(R.id.info_height)
    void onHandleHeight() {
        final List<String> list = new ArrayList<>();
        for (int index = 140; index <= 220; index++) {
            list.add(String.valueOf(index));
        }

        // Index passed to g: a stored height of 175 gives 35, the position of "175" in list; 0
        // gives 40, the position of "180".
        int preselect = userInfo.getHeight();

        com.b.a.f.b pickerView = new com.b.a.b.a_2(this, (options1, option2, options3, v) -> onHeightPicked(list, options1, option2, options3, v))
                .e(ContextCompat.getColor(this, R.color.mq_main_color))
                .f(ContextCompat.getColor(this, R.color.mq_color_999999))
                .b(ContextCompat.getColor(this, R.color.mq_color_999999))
                .a(ContextCompat.getColor(this, R.color.mq_main_color))
                .c(ContextCompat.getColor(this, R.color.mq_color_666666))
                .d(18)
                .g(preselect == 0 ? 40 : preselect - 140)
                .a(getString(R.string.user_height))
                .a();

        pickerView.a(list);
        pickerView.d();
    }

    /**
     * Builds the entries "40" to "150", 111 in all; the chosen index is mapped back in
     * onWeightPicked.
     */
    @OnClick(R.id.info_weight)
    void onHandleWeight() {
        final List<String> list = new ArrayList<>();
        for (int index = 40; index <= 150; index++) {
            list.add(String.valueOf(index));
        }

        // Index passed to g: a stored weight of 70 gives 30, the position of "70"; 0 gives 20, the
        // position of "60".
        int preselect = userInfo.getWeight();
        com.b.a.f.b pickerView = new com.b.a.b.a_2(this, (o, q, option2, v) -> onWeightPicked(list, o, q, option2, v))
                .e(ContextCompat.getColor(this, R.color.mq_main_color))
                .f(ContextCompat.getColor(this, R.color.mq_color_999999))
                .b(ContextCompat.getColor(this, R.color.mq_color_999999))
                .a(ContextCompat.getColor(this, R.color.mq_main_color))
                .c(ContextCompat.getColor(this, R.color.mq_color_666666))
                .d(18)
                .g(preselect == 0 ? 20 : preselect - 40)
                .a(getString(R.string.user_weight))
                .a();

        pickerView.a(list);
        pickerView.d();
    }

    /**
     * Parses the city.json asset with fastjson into provinces, each with its cities, and flattens
     * it into name lists for the picker.
     */
    @OnClick(R.id.info_hometown)
    void onHandleHomeTown() {
        String json = StatusBarUtils.readAssetText(this, "city.json");
        List<Province> list = JSON.parseArray(json, Province.class);
        List<String> area = new ArrayList<>();
        List<List<String>> cities = new ArrayList<>();
        // area and cities are parallel lists: cities.get(i) holds the city names of the province
        // at area.get(i). onHometownPicked relies on that when it resolves the two picked indices.
        for (Province province : list) {
            area.add(province.getAreaName());
            List<String> items = new ArrayList<>();
            for (Province.Cities i : province.getCities()) {
                items.add(i.getAreaName());
            }
            cities.add(items);
        }

        com.b.a.f.b pickerView = new com.b.a.b.a_2(this, (options1, option2, options3, v) -> onHometownPicked(area, cities, options1, option2, options3, v))
                .e(ContextCompat.getColor(this, R.color.mq_main_color))
                .f(ContextCompat.getColor(this, R.color.mq_color_999999))
                .b(ContextCompat.getColor(this, R.color.mq_color_999999))
                .a(ContextCompat.getColor(this, R.color.mq_main_color))
                .c(ContextCompat.getColor(this, R.color.mq_color_666666))
                .d(18)
                .a(getString(R.string.select_hometown))
                .a();

        pickerView.a(area, cities);
        pickerView.d();
    }

    /**
     * EditDialog type 2 yields an Address; only the first value is used.
     */
    @OnClick(R.id.info_address)
    void onHandleAddress() {
        new EditDialog<Address>(this, 2, (first, second, third) -> onAddressPicked(first, second, third)).show();
    }

    /**
     * When auth contains the code 2, the user is sent to AuthSchoolActivity instead of the choice
     * dialog.
     */
    @OnClick(R.id.info_university)
    void onHandleUniversity() {
        if (isAuthorized(2)) {
            AuthSchoolActivity.start(this);
            return;
        }
        new SettingChoiceDialog(this, 0, (degree, university, faculty) -> onUniversityPicked(degree, university, faculty)).show();
    }

    /**
     * When auth contains the code 3, the user is sent to AuthCompanyActivity instead of the choice
     * dialog.
     */
    @OnClick(R.id.info_company)
    void onHandleCompany() {
        if (isAuthorized(3)) {
            AuthCompanyActivity.start(this);
            return;
        }
        new SettingChoiceDialog(this, 1, (companyInfo, positionInfo, unused) -> onCompanyPicked(companyInfo, positionInfo, unused)).show();
    }

    /**
     * SettingChoiceDialog type 2; the third value is not used by onProfessionPicked.
     */
    @OnClick(R.id.info_profession)
    void onHandleProfession() {
        new SettingChoiceDialog(this, 2, (bigIndustry, smallIndustry, level) -> onProfessionPicked(bigIndustry, smallIndustry, level)).show();
    }

    @OnClick({R.id.info_appointment, R.id.info_appointment_list, R.id.appointment_hint_text})
    void onAppointmentClick() {
        new RelatedDialog(this, 2, (interestList, removeList, addList) -> onAppointmentPicked(interestList, removeList, addList)).show();
    }

    /**
     * Only the first income value is used.
     */
    @OnClick(R.id.info_income)
    void onHandleIncome() {
        new IncomeDialog(this, (income, none1, none2) -> onIncomePicked(income, none1, none2)).show();
    }

    /**
     * Results other than RESULT_OK are ignored. For request code 15, the picked file's path is
     * read from the "file_path" extra and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 15) {
            String pickPath = data.getStringExtra("file_path");
            uploadPhoto(pickPath);
        }
    }

    /**
     * Replaces the field only; unlike cacheUserInfo it does not save through LoginSession.
     */
    private void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Runs in doOnNext of every updateUserInfo stream, so the field and LoginSession's copy match
     * the server reply before the subscriber's show or refresh method reads them.
     */
    private void cacheUserInfo(UserInfo info) {
        this.userInfo = info;
        LoginSession.saveUser(this.userInfo);
    }

    private void onLabelError(Throwable throwable) {
        ToastUtils.showToast(UserInfoSettingActivity.this, getString(R.string.user_modify_label_failed));
    }

    /**
     * Only the full chosen list is sent; removeList and addList are not used.
     */
    private void onCharacterPicked(List<RelatedInfo> list, List<RelatedInfo> removeList, List<RelatedInfo> addList) {
        updateRelatedList("characters", list)
                .subscribe(this::refreshCharacters, Functions.emptyConsumer());
    }

    private void onInterestPicked(List<RelatedInfo> interestList, List<RelatedInfo> removeList, List<RelatedInfo> addList) {
        updateRelatedList("interest", interestList)
                .subscribe(this::refreshInterests, Functions.emptyConsumer());
    }

    private void onNicknamePicked(String nickName, String two, String three) {
        saveNickname(nickName);
    }

    private void onSignaturePicked(String signature, String two, String three) {
        saveSignature(signature);
    }

    /**
     * A future date shows an error message and nothing is saved. Otherwise the parts are stored
     * with a zero-based month (a March pick stores 2) and saved at once.
     */
    private void onBirthdaySelected(Date date, View v) {
        if (date.getTime() > System.currentTimeMillis()) {
            ToastUtils.showMessage(this, getString(R.string.select_date_error));
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        saveBirthday();
    }

    /**
     * o indexes the province and q the city inside it, both in the parallel lists from
     * onHandleHomeTown; option2 and v are unused.
     */
    private void onHometownPicked(List<String> area, List<List<String>> cities, int o, int q, int option2, View v) {
        String areaName = area.get(o);
        String cityName = cities.get(o).get(q);
        showUserCard(areaName, cityName);
    }

    /**
     * options1 indexes the entries built in onHandleHeight: index 35 gives "175".
     */
    private void onHeightPicked(List<String> list, int options1, int option2, int options3, View v) {
        String _height = list.get(options1);
        saveHeight(_height);
    }

    /**
     * options1 indexes the entries built in onHandleWeight: index 20 gives "60".
     */
    private void onWeightPicked(List<String> list, int options1, int option2, int options3, View v) {
        String _weight = list.get(options1);
        saveWeight(_weight);
    }

    /**
     * Passes the first value as the university and the second as the degree; the third is unused.
     */
    private void onUniversityPicked(RelatedInfo degree, RelatedInfo nan, RelatedInfo hasTag) {
        saveUniversity(degree, nan);
    }

    private void onCompanyPicked(RelatedInfo companyInfo, RelatedInfo positionInfo, RelatedInfo unused) {
        saveCompany(companyInfo, positionInfo);
    }

    private void onAddressPicked(Address addressInfo, Address none1, Address none2) {
        saveAddress(addressInfo);
    }

    private void onProfessionPicked(RelatedInfo bigIndustry, RelatedInfo smallIndustry, RelatedInfo profession) {
        saveProfession(bigIndustry, smallIndustry);
    }

    private void onIncomePicked(RelatedInfo income, RelatedInfo nan, RelatedInfo hasTag) {
        saveAnnualIncome(income);
    }

    /**
     * Sent under the key "date"; the refresh reads the user's date list.
     */
    private void onAppointmentPicked(List<RelatedInfo> interestList, List<RelatedInfo> removeList, List<RelatedInfo> addList) {
        updateRelatedList("date", interestList)
                .subscribe(this::refreshAppointments, Functions.emptyConsumer());
    }

    /**
     * Parses the stored birthday through TimeUtil and splits it into Calendar fields in the
     * default time zone, month zero-based.
     */
    private void initBirthday(String birthday) {
        Date date = TimeUtil.getDateFromFormatString(birthday);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compiles the number's text as a pattern and reports whether it occurs anywhere in the auth
     * string: auth "23" gives true for 2 and false for 4. An empty or null auth string gives
     * false. Any occurrence counts, so auth "12" also matches 2.
     */
    private boolean isAuthorized(int auth) {
        if (TextUtils.isEmpty(userInfo.getAuth())) {
            return false;
        }

        Pattern pattern = Pattern.compile(String.valueOf(auth));
        return pattern.matcher(userInfo.getAuth()).find();
    }

    /**
     * Reads this.userInfo, not the parameter; the doOnNext steps in updateRelatedList already set
     * the field to this same emitted user.
     */
    private void refreshCharacters(UserInfo userInfo) {
        refreshTagList(mInfoCharacterView, characterAdapter, mCharacterHintText, characterList, this.userInfo.getCharacterList());
    }

    private void refreshInterests(UserInfo userInfo) {
        refreshTagList(mInfoInterestList, interestAdapter, mInterestHintText, interestList, this.userInfo.getInterestList());
    }

    private void refreshAppointments(UserInfo userInfo) {
        refreshTagList(mInfoAppointmentList, appointmentAdapter, mAppointmentHintText, appointmentList, this.userInfo.getDateList());
    }

    /**
     * Creates the photo cells for photoAdapter, using one layout for every position, and routes
     * taps. A placeholder tap opens the photo source dialog; a photo tap opens the delete
     * confirmation. As an inner class it reads and writes the activity's photoAlbums, photoAdapter
     * and uploading flag.
     */
    private class PhotoDelegate implements ViewHolderFactory<PhotoAlbum> {

        @Override
        public int getViewType(int position) {
            return R.layout.photo_item;
        }

        @Override
        public BaseViewHolder<PhotoAlbum> createViewHolder(int viewType, View itemView) {
            PhotoViewHolder holder = new PhotoViewHolder(itemView);
            holder.setListener((view, position) -> onPhotoTap(view, position));
            return holder;
        }

        private void onPhotoTap(View view, int position) {
            onPhotoSelected(position);
        }

        /**
         * The cover flag is passed to PhotoOptDialog; confirming deletes the photo by id.
         */
        private void confirmDelete(String photoId, boolean cover) {
            PhotoOptDialog dialog = new PhotoOptDialog(UserInfoSettingActivity.this, cover, () -> deletePhotoById(photoId));
            dialog.show();
        }

        private void deletePhotoById(String photoId) {
            deletePhoto(photoId);
        }

        /**
         * At least one real photo must remain, so with one or none the request is refused with a
         * toast. A pending upload or delete makes the call return silently. The flag is cleared on
         * the first result or on error; a successful reply then removes the album from the grid.
         */
        @SuppressLint("CheckResult")
        private void deletePhoto(String photoId) {
            if (countUserPhotos() <= 1) {
                ToastUtils.showToast(UserInfoSettingActivity.this, R.string.must_have_one_photo);
                return;
            }

            if (uploading) {
                return;
            }

            DataProvider.getService(UserApi.class)
                    .deleteAlbumImage(userInfo.getUserId(), photoId)
                    .compose(RxUtils.ioToMainTransformer())
                    .compose(RxUtils.<String>optionalTransformer())
                    .compose(UserInfoSettingActivity.this.bindToLifecycle())
                    .doOnNext(optional -> onUploadFinished(optional))
                    .doOnError(throwable -> resetUploadingFlag(throwable))
                    .subscribe(optional -> onPhotoDeleted(photoId, optional), throwable -> onDeleteError(throwable));
            uploading = true;
        }

        private void resetUploadingFlag(Throwable throwable) {
            uploading = false;
        }

        private void onPhotoDeleted(String photoId, Optional optional) {
            removeAlbum(photoId);
        }

        private void onUploadFinished(Optional optional) {
            uploading = false;
        }

        private void onDeleteError(Throwable throwable) {
            ToastUtils.showToast(UserInfoSettingActivity.this, R.string.delete_ablum_fail);
        }

        /**
         * position indexes photoAdapter's list, which is photoAlbums, so the placeholder is told
         * apart by isAddPhoto.
         */
        private void onPhotoSelected(int position) {
            PhotoAlbum photoAlbum = photoAdapter.getItem(position);
            if (photoAlbum.isAddPhoto()) {
                showPhotoSourceDialog();
            } else {
                confirmDelete(photoAlbum.getId(), photoAlbum.isCover());
            }
        }

        /**
         * The loop breaks right after remove, so the iterator is never advanced over a modified
         * list, which would throw ConcurrentModificationException. index ends at the removed
         * position, or at oldSize if no id matched.
         */
        private void removeAlbum(String photoId) {
            int index = 0;
            int oldSize = photoAlbums.size();
            for (PhotoAlbum album : photoAlbums) {
                if (TextUtils.equals(photoId, album.getId())) {
                    photoAlbums.remove(album);
                    break;
                }
                index++;
            }
            // Dropping below six photos brings the add-photo placeholder back
            if (countUserPhotos() == 5) {
                photoAlbums.add(PhotoAlbum.makeAddPhoto());
                // Six photos with the one at index 2 deleted: the list drops to five, the
                // placeholder is appended so the size is six again, and positions 2 to 5 (6 - 2 =
                // 4 items) are redrawn.
                photoAdapter.notifyItemRangeChanged(index, oldSize - index);
            } else {
                // Otherwise the list just loses one item at index; for example, four photos plus
                // the placeholder lose the photo at index 1, leaving four items.
                photoAdapter.notifyItemRemoved(index);
            }
            mAlbumNum.setText(getString(R.string.album_num, countUserPhotos()));
            LoginSession.notifyProfileChanged(Collections.singletonList(AppSession.getCurrentAccount()));
        }
    }

    /**
     * Creates the tag cells, one layout for every position, and gives each LabelViewHolder the
     * section type: 0 character, 1 interest, 2 appointment, as set in initTagLists.
     */
    private class TagDelegate implements ViewHolderFactory<RelatedInfo> {

        private int type;

        private TagDelegate(int type) {
            this.type = type;
        }

        @Override
        public int getViewType(int position) {
            return R.layout.user_label_btn;
        }

        @Override
        public BaseViewHolder<RelatedInfo> createViewHolder(int viewType, View itemView) {
            return new LabelViewHolder(itemView, type);
        }
    }
}
