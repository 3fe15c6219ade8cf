/*
 * Lets the signed-in user submit a university together with a photo, and both are required. The
 * name is prefilled from the cached user and helped by live suggestions: each keystroke starts a
 * lookup numbered by searchSeq, and only the newest reply fills the panel. The photo is picked
 * under request code 6 and kept in filePath by onActivityResult. submit sends the name and photo
 * as a multipart map, and on success stores the university in the cached user and closes the
 * screen.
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
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class AuthSchoolActivity extends AuthTitleActivity implements View.OnClickListener {

    private EditText schoolEdit;
    private TextWatcher textWatcher;
    private ImageView picView;

    private List<RelatedInfo> relatedInfos;
    private SchoolRelatedAdapter relatedAdapter;

    private RelativeLayout searchLayout;

    /**
     * Set by onActivityResult from the picker's file_path extra; submit refuses to send while it
     * is null.
     */
    private String filePath;

    /**
     * Sequence number of the newest suggestion lookup. Replies carrying an older number are
     * ignored, and picking a suggestion bumps it to cancel pending ones.
     */
    private int searchSeq;

    public static void start(Context context) {
        Intent starter = new Intent(context, AuthSchoolActivity.class);
        context.startActivity(starter);
    }

    private void initViews() {
        picView = findViewById(R.id.pic_iv);

        searchLayout = findViewById(R.id.search_layout);
        schoolEdit = findViewById(R.id.school_edit);
        // The prefill is skipped when there is no current user or no university. It happens before
        // the watcher is attached, so it triggers no lookup.
        UserInfo userInfo = LoginSession.getCurrentUser();
        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getUniversity())){
            schoolEdit.setText(userInfo.getUniversity());
            schoolEdit.setSelection(userInfo.getUniversity().length());
        }
        initTextWatcher();
        schoolEdit.addTextChangedListener(textWatcher);

        // The three clickable views are wired without being kept in fields; onClick tells them
        // apart by id.
        findViewById(R.id.select_pic_layout).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.cancel_view).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        relatedAdapter = new SchoolRelatedAdapter(new SchoolItemClickListener() {
            @Override
            public void onItemClick(View view, RelatedInfo info) {
                // Detaching the watcher keeps setText from starting a new lookup, and bumping
                // searchSeq drops any reply still in flight. Either one could otherwise reopen the
                // panel just after it is hidden.
                schoolEdit.removeTextChangedListener(textWatcher);
                searchSeq++;
                schoolEdit.setText(info.getDescription());
                schoolEdit.setSelection(info.getDescription().length());
                searchLayout.setVisibility(View.GONE);
                schoolEdit.addTextChangedListener(textWatcher);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(relatedAdapter);
    }

    /**
     * Starts the image picker with request code 6, which onActivityResult matches to read the
     * chosen path.
     */
    private void applyStatusBar() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = R.string.select_photos;
        option.crop = false;
        option.multiSelect = true;

        PickImageActivity.start(AuthSchoolActivity.this, 6, 2, option.outputPath,false,1,false,false,0,0,0);
    }

    private void initTextWatcher(){
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field starts no lookup, so the previous suggestions stay as they
                // were.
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
        // Example: the lookups for "s" and "su" get numbers 1 and 2. A late reply to 1 finds
        // searchSeq at 2 and is discarded.
        final int seq = ++searchSeq;
        // This screen passes 1 as the first argument, while the company screen passes 2.
        EducationCache.getInstance().requestDegrees(1, content).subscribe(infos -> {
            if (seq == searchSeq) {
                showRelatedInfos(infos);
            }
        },AuthSchoolActivity::ignoreError);
    }

    /**
     * Failed lookups are swallowed and the panel keeps its last state.
     */
    private static void ignoreError(Throwable throwable) {

    }

    private void showRelatedInfos(List<RelatedInfo> relatedInfos){
        // A null or empty result hides the panel; any results show it.
        searchLayout.setVisibility(relatedInfos!=null && relatedInfos.size()>0?View.VISIBLE:View.GONE);
        this.relatedInfos = relatedInfos;
        relatedAdapter.setInfos(this.relatedInfos);
    }

    /**
     * The name and the photo are both required here, unlike the company screen where a photo is
     * optional. Example: a name with no picked photo shows content_empty and sends nothing.
     */
    @SuppressLint("CheckResult")
    private void submit() {
        String school = schoolEdit.getText().toString();
        if(TextUtils.isEmpty(school) || filePath==null){
            ToastUtils.showMessage(this,getString(R.string.content_empty));
        }else {
            showProgress("");
            Map<String, RequestBody> map = new HashMap<>();
            File file = new File(filePath);
            map.put("userId",new TextRequestBody(LoginSession.getCurrentUser().getUserId()));
            // This screen sends "2" as type; the company screen sends "3".
            map.put("type",new TextRequestBody("2"));
            // The image part is always present on this screen, because submit only gets here when
            // filePath is non-null.
            map.put(FileProgressRequestBody.contentDisposition("image", file.getName()), new FileProgressRequestBody("image", file));
            map.put("university",new TextRequestBody(school));
            // Both callbacks dismiss the progress shown before the request. Success stores the
            // university and finishes, while failure keeps the form for another try.
            DataProvider.getService(UserApi.class).submitAuth(map)
                    .compose(RxUtils.ioToMainTransformer())
                    .compose(RxUtils.optionalTransformer())
                    .subscribe(this::onSubmitResult,this::onSubmitError);
        }
    }


    private void finishSubmit() {
        dismissProgress();
        // Stores the submitted name on the cached user object before the screen closes.
        LoginSession.getCurrentUser().setUniversity(schoolEdit.getText().toString());
        ToastUtils.showMessage(this,getString(R.string.submit_success));
        finish();
    }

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
                // When a permission is missing, a tap asks again instead of opening the picker.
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
                // Only hides the panel; typing again can bring it back.
                searchLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_school);
        setTitle(getString(R.string.auth_school));
        initViews();
        // Permissions are requested on open; the tap handler checks them again with
        // hasPermissions.
        requestPermissions();
    }

    @SuppressLint("CheckResult")
    private boolean hasPermissions(){
        com.e.a.b rxPermissions = new com.e.a.b(this);
        // The && chain stops at the first check that returns false.
        return rxPermissions.a(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.a(Manifest.permission.CAMERA)
                && rxPermissions.a(Manifest.permission.RECORD_AUDIO);
    }

    @SuppressLint("CheckResult")
    private void requestPermissions(){
        com.e.a.b rxPermissions = new com.e.a.b(this);
        // The subscription ends with the activity lifecycle, and its result is only logged.
        rxPermissions.c(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                .compose(bindToLifecycle())
                .subscribe(AuthSchoolActivity::onPermissionRequested);
    }

    private static void onPermissionRequested(Boolean r){
        LogUtils.logInfo("request permissions");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than a successful one with request code 6 are ignored.
        if(resultCode == Activity.RESULT_OK){
            if(6==requestCode){
                filePath = data.getStringExtra("file_path");
                if(TextUtils.isEmpty(filePath)){
                    return;
                }
                // centerCrop fills the preview, which the company screen's load does not apply.
                Glide.with(picView.getContext()).load(filePath).dontAnimate().centerCrop().into(picView);
            }
        }
    }

    /**
     * Holds the suggestion list and forwards row taps. A null list counts as zero rows, and
     * setInfos redraws every row at once.
     */
    class SchoolRelatedAdapter extends RecyclerView.Adapter<SchoolRelatedAdapter.SchoolRelatedViewHolder>{

        private List<RelatedInfo> infos;
        private SchoolItemClickListener listener;

        SchoolRelatedAdapter(SchoolItemClickListener listener){
            this.listener = listener;
        }
        /**
         * Stores the list as given, without copying it, and redraws all rows.
         */
        void setInfos(List<RelatedInfo> infos){
            this.infos = infos;
            notifyDataSetChanged();
        }

        /**
         * Looks the item up in the list that is current when the tap happens.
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
        public SchoolRelatedAdapter.SchoolRelatedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemView(viewGroup,i);
        }

        @Override
        public void onBindViewHolder(@NonNull SchoolRelatedAdapter.SchoolRelatedViewHolder relatedViewHolder, int i) {
            bindItem(relatedViewHolder,i);
        }


        public void bindItem(@NonNull SchoolRelatedViewHolder holder, int position) {
            holder.schoolName.setText(infos.get(position).getDescription());
            // The position captured here stays valid because every setInfos call rebinds all rows.
            holder.itemView.setOnClickListener(v -> onItemClick(position,v));
        }

        @NonNull
        public SchoolRelatedViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.school_item, parent, false);
            return new SchoolRelatedViewHolder(view);
        }

        class SchoolRelatedViewHolder extends RecyclerView.ViewHolder{

            TextView schoolName;

            SchoolRelatedViewHolder(View itemView) {
                super(itemView);
                schoolName = itemView.findViewById(R.id.school);
            }

        }

    }

    /**
     * Receives the tapped row's view and its RelatedInfo. The activity writes the description into
     * the school field.
     */
    public interface SchoolItemClickListener{
        void onItemClick(View view, RelatedInfo info);
    }
}
