/*
 * Lets the signed-in user submit company details: a company name, an optional photo and an
 * optional email, where at least one of photo or email must be present. The name is prefilled from
 * the cached user and helped by live suggestions. Each keystroke starts a lookup numbered by
 * searchSeq, and only the reply to the newest lookup fills the suggestion panel. The photo comes
 * back from the image picker under request code 6 and is kept in filePath. submit sends everything
 * as one multipart map; on success the cached user's company is updated and the screen closes,
 * after a mail dialog when an email was given.
 */
package com.ellelor.findme.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.multipart.FileProgressRequestBody;
import com.ellelor.findme.repo.multipart.TextRequestBody;
import com.ellelor.findme.ui.dialog.MailDialog;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.TextHelper;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class AuthCompanyActivity extends AuthTitleActivity implements View.OnClickListener {

    private EditText companyEdit;
    private TextWatcher textWatcher;
    private ImageView picView;
    private View selectPicLayout;
    private EditText mailEdit;
    private TextView submitBtn;
    private ImageView cancelView;

    private List<RelatedInfo> relatedInfos;
    private CompanyRelatedAdapter relatedAdapter;

    private RelativeLayout searchLayout;

    /**
     * Set from the picker result in onActivityResult and null until then; submit adds an image
     * part only when it is non-empty.
     */
    private String filePath;

    /**
     * Number of the newest suggestion lookup. A reply is shown only while its own number still
     * equals this, and picking a suggestion bumps it so that replies still in flight are dropped.
     */
    private int searchSeq;

    public static void start(Context context) {
        Intent starter = new Intent(context, AuthCompanyActivity.class);
        context.startActivity(starter);
    }

    private void initViews() {
        cancelView = findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(this);

        searchLayout = findViewById(R.id.search_layout);
        selectPicLayout = findViewById(R.id.select_pic_layout);
        selectPicLayout.setOnClickListener(this);
        picView = findViewById(R.id.pic_iv);
        companyEdit = findViewById(R.id.company_edit);
        // The current user may be null here, in which case the field starts empty. The prefill
        // runs before the watcher is attached, so it starts no lookup.
        UserInfo userInfo = LoginSession.getCurrentUser();
        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getCompany())){
            companyEdit.setText(userInfo.getCompany());
            companyEdit.setSelection(userInfo.getCompany().length());
        }
        initTextWatcher();
        companyEdit.addTextChangedListener(textWatcher);
        mailEdit = findViewById(R.id.mail_edit);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        relatedAdapter = new CompanyRelatedAdapter(new CompanyItemClickListener() {
            @Override
            public void onItemClick(View view, RelatedInfo info) {
                // The watcher is detached while the chosen text is written, or setText would fire
                // onTextChanged and start a new lookup that reopens the panel. Bumping searchSeq
                // discards any reply already pending for the same reason.
                companyEdit.removeTextChangedListener(textWatcher);
                searchSeq++;
                companyEdit.setText(info.getDescription());
                companyEdit.setSelection(info.getDescription().length());
                searchLayout.setVisibility(View.GONE);
                companyEdit.addTextChangedListener(textWatcher);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(relatedAdapter);
    }

    /**
     * Opens the image picker. Request code 6 is the value onActivityResult checks before it reads
     * the chosen file path.
     */
    private void applyStatusBar() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = R.string.select_photos;
        option.crop = false;
        option.multiSelect = true;

        PickImageActivity.start(AuthCompanyActivity.this, 6, 2, option.outputPath,false,1,false,false,0,0,0);
    }

    private void initTextWatcher(){
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field starts no lookup, so the panel keeps whatever it last showed.
                if(!TextUtils.isEmpty(s)){
                    searchRelated(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @SuppressLint("CheckResult")
    private void searchRelated(String content){
        // Example: typing "a" and then "ab" starts lookups 1 and 2. If the reply to 1 arrives
        // after lookup 2 began, 1 != 2, so it is ignored and only the reply to 2 can fill the
        // list.
        final int seq = ++searchSeq;
        // The first argument is 2 on this screen, while the school screen passes 1 to the same
        // cache call.
        EducationCache.getInstance().requestDegrees(2, content).subscribe(infos -> {
            if (seq == searchSeq) {
                showRelatedInfos(infos);
            }
        },AuthCompanyActivity::onSearchError);
    }

    /**
     * Lookup failures are dropped without a message; the panel stays as it was.
     */
    private static void onSearchError(Throwable throwable) {

    }

    private void showRelatedInfos(List<RelatedInfo> relatedInfos){
        // The panel is visible only for a non-empty list; null or empty hides it, and the adapter
        // counts null as zero rows.
        searchLayout.setVisibility(relatedInfos!=null && relatedInfos.size()>0?View.VISIBLE:View.GONE);
        this.relatedInfos = relatedInfos;
        relatedAdapter.setInfos(this.relatedInfos);
    }

    /**
     * The checks run in order: a non-empty email must be valid, the company must be non-empty, and
     * then a photo or an email must exist. Example: a company with no photo and no email stops
     * with the mail_or_company message, while adding a valid email sends the request without an
     * image part.
     */
    @SuppressLint("CheckResult")
    private void submit() {
        String mail = mailEdit.getText().toString();
        if(!TextUtils.isEmpty(mail) && !TextHelper.isEmail(mail)){
            ToastUtils.showMessage(this,getString(R.string.mail_err));
        }else{
            String company = companyEdit.getText().toString();
            if(TextUtils.isEmpty(company)){
                ToastUtils.showMessage(this,getString(R.string.content_empty));
            }else {
                if(filePath == null && TextUtils.isEmpty(mail)){
                    ToastUtils.showMessage(this,getString(R.string.mail_or_company));
                    return;
                }
                // Progress is shown only after every check has passed, and both result callbacks
                // dismiss it.
                showProgress("");
                Map<String, RequestBody> map = new HashMap<>();
                map.put("userId",new TextRequestBody(LoginSession.getCurrentUser().getUserId()));
                // This screen sends "3" as type; the school screen sends "2" through the same
                // submitAuth call.
                map.put("type",new TextRequestBody("3"));
                if(!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    // The image part's map key is the string that contentDisposition builds from
                    // the file name, not a plain field name like the text parts.
                    map.put(FileProgressRequestBody.contentDisposition("image", file.getName()), new FileProgressRequestBody("image", file));
                }
                map.put("company",new TextRequestBody(company));
                // Email is optional, so the part is left out entirely when the field is empty.
                if(!TextUtils.isEmpty(mail)){
                    map.put("email",new TextRequestBody(mail));
                }
                // Success goes through onSubmitResult to finishSubmit, and failure goes to
                // onSubmitError. Either way the progress indicator shown above is dismissed.
                DataProvider.getService(UserApi.class).submitAuth(map)
                        .compose(RxUtils.ioToMainTransformer())
                        .compose(RxUtils.optionalTransformer())
                        .subscribe(this::onSubmitResult,this::onSubmitError);
            }
        }
    }

    private void finishSubmit() {
        dismissProgress();
        // Writes the submitted company into the cached user object so the session reflects the new
        // value without another request.
        LoginSession.getCurrentUser().setCompany(companyEdit.getText().toString());
        ToastUtils.showMessage(this,getString(R.string.submit_success));
        String mail = mailEdit.getText().toString();
        // With an email, the screen closes only when the mail dialog is dismissed. If the activity
        // is already destroyed, no dialog is shown and it simply finishes.
        if(!TextUtils.isEmpty(mail) && !isDestroyed()) {
            new MailDialog(this, mail, new MailDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    finish();
                }
            }).show();
        }else{
            finish();
        }
    }

    /**
     * On failure the form keeps all its input, so the user can submit again.
     */
    private void onSubmitError(Throwable throwable) {
        dismissProgress();
        ToastUtils.showMessage(this,getString(R.string.upload_fail));
    }

    private void onSubmitResult(Optional optional) {
        finishSubmit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_pic_layout:
                // Permissions are also requested in onCreate. If any of the three is still
                // missing, a tap here asks again instead of opening the picker.
                if(hasPermissions()){
                    applyStatusBar();
                }else{
                    requestPermissions();
                }
                break;
            case R.id.submit_btn:
                submit();
                break;
            case R.id.cancel_view:
                // Cancel only hides the panel; the text and searchSeq stay as they are, so the
                // next non-empty keystroke can show it again.
                searchLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_company);
        setTitle(getString(R.string.auth_company));
        // initViews needs the layout set first because it looks up views by id.
        initViews();
        // Permissions are requested as soon as the screen opens, before any tap on the photo area.
        requestPermissions();
    }

    @SuppressLint("CheckResult")
    private boolean hasPermissions(){
        com.e.a.b rxPermissions = new com.e.a.b(this);
        // The three checks are joined with &&, so evaluation stops at the first one that returns
        // false.
        return rxPermissions.a(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.a(Manifest.permission.CAMERA)
                && rxPermissions.a(Manifest.permission.RECORD_AUDIO);
    }

    @SuppressLint("CheckResult")
    private void requestPermissions(){
        com.e.a.b rxPermissions = new com.e.a.b(this);
        // The request is bound to the activity lifecycle, and its result is only logged. Whether
        // access was granted is checked again by hasPermissions on each tap.
        rxPermissions.c(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                .compose(bindToLifecycle())
                .subscribe(AuthCompanyActivity::onPermissionRequested);
    }

    private static void onPermissionRequested(Boolean r){
        LogUtils.logInfo("request permissions");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying request code 6 is handled; any other result leaves
        // filePath and the preview untouched.
        if(resultCode == Activity.RESULT_OK){
            if(6==requestCode){
                filePath = data.getStringExtra("file_path");
                // An empty path skips the preview load.
                if(TextUtils.isEmpty(filePath)){
                    return;
                }
                Glide.with(picView.getContext()).load(filePath).dontAnimate().into(picView);
            }
        }
    }

    /**
     * Adapter for the suggestion list. setInfos swaps in a whole new list and redraws every row,
     * and tapping a row passes that row's RelatedInfo to the listener.
     */
    class CompanyRelatedAdapter extends RecyclerView.Adapter<CompanyRelatedAdapter.CompanyRelatedViewHolder>{

        private List<RelatedInfo> infos;
        private CompanyItemClickListener listener;

        CompanyRelatedAdapter(CompanyItemClickListener listener){
            this.listener = listener;
        }
        /**
         * Keeps the given list reference instead of a copy and redraws all rows. Passing null
         * empties the list.
         */
        void setInfos(List<RelatedInfo> infos){
            this.infos = infos;
            notifyDataSetChanged();
        }

        /**
         * Reads the item from the list that is current at click time.
         */
        private void onItemClick(int position,View view){
            listener.onItemClick(view,infos.get(position));
        }

        @Override
        public int getItemCount() {
            return infos==null?0:infos.size();
        }

        @NonNull
        @Override
        public CompanyRelatedAdapter.CompanyRelatedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemView(viewGroup,i);
        }

        @Override
        public void onBindViewHolder(@NonNull CompanyRelatedAdapter.CompanyRelatedViewHolder companyRelatedViewHolder, int i) {
            bindItem(companyRelatedViewHolder,i);
        }


        public void bindItem(@NonNull CompanyRelatedViewHolder holder, int position) {
            holder.schoolName.setText(infos.get(position).getDescription());
            // The lambda captures the bound position. Because setInfos always redraws every row,
            // the position matches the list on screen.
            holder.itemView.setOnClickListener(v -> onItemClick(position,v));
        }

        @NonNull
        public CompanyRelatedViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            // Rows reuse the school_item layout. Passing false lets the RecyclerView attach the
            // row itself while the parent still supplies the layout params.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.school_item, parent, false);
            return new CompanyRelatedViewHolder(view);
        }

        class CompanyRelatedViewHolder extends RecyclerView.ViewHolder{

            TextView schoolName;

            CompanyRelatedViewHolder(View itemView) {
                super(itemView);
                schoolName = itemView.findViewById(R.id.school);
            }

        }

    }

    /**
     * Called with the tapped row's view and its RelatedInfo. The activity uses it to fill the
     * company field and close the panel.
     */
    public interface CompanyItemClickListener{
        void onItemClick(View view, RelatedInfo info);
    }
}
