/*
 * Bottom-sheet dialog listing the comments of one dynamic and posting new ones. The constructor
 * builds an empty adapter and loads the first page. The send button posts the text as a plain
 * comment, or as a reply to replyTarget, which onCommentClicked sets. Adapter callbacks delete
 * comments. count is kept locally and redrawn by showCount after each change, and each success
 * posts a CommentEvent on RxBus so other screens can follow.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.event.CommentEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.CommentInfo;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.DynamicApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.adapter.CommentAdapter;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ScreenUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;

import java.util.ArrayList;

/**
 * Bottom sheet with the comments of one dynamic. The field below sends a comment, or a reply to
 * the comment last tapped. The dynamic's owner and a comment's author may delete it. Each sent or
 * deleted comment posts a CommentEvent with +1 or -1 so the feed updates its count.
 */
public class CommentDialog extends Dialog implements CommentAdapter.CommentListener {
    private final String dynamicId;
    /**
     * This is the comment count shown in the header. It starts from the caller's value and changes
     * only on a local send or delete, never from the loaded list.
     */
    private int count;
    private final CommentAdapter adapter;
    private final TextView countText;
    private final EditText inputEdit;
    /**
     * This is the comment the next send replies to; null means a plain comment. It is cleared
     * after a send or when that comment is deleted.
     */
    private CommentInfo replyTarget;

    /**
     * userId is the dynamic owner's id; count is the comment count shown until the list changes.
     */
    public static void start(Activity activity, String dynamicId, String userId, int count) {
        new CommentDialog(activity, dynamicId, userId, count).show();
    }

    private CommentDialog(Context context, String dynamicId, String userId, int count) {
        super(context, R.style.dialog_default_style);
        this.dynamicId = dynamicId;
        this.count = count;
        setContentView(R.layout.comment_dialog);
        countText = findViewById(R.id.comment_count);
        inputEdit = findViewById(R.id.comment_edit);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommentAdapter(context, this);
        adapter.setUserId(userId);
        // The list starts empty, and loaded and sent comments are appended to it.
        adapter.setComments(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        findViewById(R.id.comment_send).setOnClickListener(this::onSendClick);
        showCount();

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopWindowAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is set to the stored screen width, so the sheet spans the bottom edge.
        lp.width = ScreenUtils.screenWidth;
        window.setAttributes(lp);
        loadComments();
    }

    private void showCount() {
        countText.setText(getContext().getString(R.string.comment_count, count));
    }

    @SuppressLint("CheckResult")
    private void loadComments() {
        // Only the first page is requested. On failure a toast shows and the list stays empty.
        DataProvider.getService(DynamicApi.class).getDynamicComments(dynamicId, null, 1)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(page -> onCommentsLoaded((Page<CommentInfo>) page),
                        t -> ToastUtils.showToast(getContext(), R.string.comment_fail));
    }

    private void onCommentsLoaded(Page<CommentInfo> page) {
        // A page with a null list adds nothing and leaves the count unchanged.
        if (page.getList() != null) {
            adapter.appendComments(page.getList());
        }
    }

    @SuppressLint("CheckResult")
    private void onSendClick(View view) {
        UserInfo user = LoginSession.getCurrentUser();
        String content = inputEdit.getText().toString().trim();
        // Nothing is sent when no user is logged in or the trimmed text is empty; for example, "
        // " trims to "".
        if (user == null || TextUtils.isEmpty(content)) {
            return;
        }
        // A reply is type 1 and names the tapped comment; a plain comment is type 0.
        CommentInfo target = replyTarget;
        // replyTarget is read once into target, so the type and both id arguments agree even if
        // another comment is tapped meanwhile.
        DataProvider.getService(DynamicApi.class).commentDynamic(user.getUserId(), dynamicId, content,
                target == null ? 0 : 1, target == null ? null : target.getId(), target == null ? null : target.getId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(comment -> onCommentSent((CommentInfo) comment),
                        t -> ToastUtils.showToast(getContext(), R.string.comment_fail));
    }

    private void onCommentSent(CommentInfo comment) {
        // The sent comment is appended at the end of the list.
        ArrayList<CommentInfo> list = new ArrayList<>();
        list.add(comment);
        adapter.appendComments(list);
        inputEdit.setText("");
        inputEdit.setHint(R.string.comment_hint);
        // Reply mode ends after each send, so the next send is a plain comment unless another
        // comment is tapped.
        replyTarget = null;
        // Each send adds one to the count; for example, a header showing 5 now shows 6.
        count++;
        showCount();
        RxBus.get().post(new CommentEvent(dynamicId, 1));
    }

    @Override
    public void onCommentClicked(View view, CommentInfo comment) {
        replyTarget = comment;
        // Only the hint changes to name the reply target; any text already typed is kept.
        inputEdit.setHint("@" + comment.getNickname());
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCommentDeleteClicked(View view, CommentInfo comment) {
        UserInfo user = LoginSession.getCurrentUser();
        if (user == null) {
            return;
        }
        // On failure a toast shows, and the list and the count stay as they were.
        DataProvider.getService(DynamicApi.class).deleteComment(user.getUserId(), comment.getId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(o -> onCommentDeleted(comment),
                        t -> ToastUtils.showToast(getContext(), R.string.comment_fail));
    }

    private void onCommentDeleted(CommentInfo comment) {
        // The comment is located with indexOf, which uses CommentInfo equality. It gives -1 when
        // the comment is no longer in the list, and then nothing is removed.
        int index = adapter.getComments().indexOf(comment);
        if (index != -1) {
            adapter.getComments().remove(index);
            adapter.notifyItemRemoved(index);
        }
        if (replyTarget == comment) {
            replyTarget = null;
            inputEdit.setHint(R.string.comment_hint);
        }
        // The count is clamped at zero, so a count of 0 stays 0 rather than -1, while the -1 event
        // is still posted.
        count = Math.max(0, count - 1);
        showCount();
        RxBus.get().post(new CommentEvent(dynamicId, -1));
    }

    @Override
    public void onCommentAvatarClicked(View view) {
        // The avatar is never given this listener by CommentAdapter, so this is not reached.
    }
}
