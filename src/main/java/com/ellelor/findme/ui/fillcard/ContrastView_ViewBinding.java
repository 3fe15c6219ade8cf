/*
 * Connects a ContrastView to the views of an inflated layout. The constructor looks up each
 * required child by id, stores it in the matching field of the target, and hooks four clickable
 * views to the target's handler methods. Those four views are also kept in this object so that
 * unbind can detach their listeners later. unbind reverses the work and may run only once: it
 * clears the target's fields and the listeners, and a second call throws.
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
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Holds the target and the four click sources between the constructor and unbind. The target field
 * also marks whether the bindings are still live.
 */
public class ContrastView_ViewBinding implements Unbinder {
    private ContrastView contrastView;
    private View startContrastView;
    private View completeView;
    private View reUploadView;
    private View reContrastView;

    /**
     * Each lookup throws IllegalStateException when the id is missing from the layout or the view
     * has the wrong type, and the message names the field. A layout change that drops or retypes
     * one of these ids therefore fails here at bind time, not later as a null field.
     */
    @UiThread
    public ContrastView_ViewBinding(final ContrastView contrastView, View view) {
        this.contrastView = contrastView;
        contrastView.mRecordView = Utils.findRequiredView(view, R.id.record_view, "field 'mRecordView'");
        contrastView.mVideoView = Utils.findRequiredViewAsType(view, R.id.video_view, "field 'mVideoView'", TXCloudVideoView.class);
        contrastView.mContrastContent = Utils.findRequiredViewAsType(view, R.id.contrast_content, "field 'mContrastContent'", TextView.class);
        contrastView.mVideoScan = Utils.findRequiredViewAsType(view, R.id.video_scan, "field 'mVideoScan'", ImageView.class);
        // The start view is looked up once and used twice: it is cast into mStartContrast and kept
        // as the click source. The debounced listener drops clicks that arrive before its
        // re-enable task runs on the main thread, so a quick double tap reaches onStartContrast
        // once.
        View view2 = Utils.findRequiredView(view, R.id.start_contrast, "field 'mStartContrast' and method 'onStartContrast'");
        contrastView.mStartContrast = Utils.castView(view2, R.id.start_contrast, "field 'mStartContrast'", TextView.class);
        this.startContrastView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                contrastView.onStartContrast();
            }
        });
        contrastView.mResultView = Utils.findRequiredView(view, R.id.result_view, "field 'mResultView'");
        contrastView.mOriginImg = Utils.findRequiredViewAsType(view, R.id.origin_img, "field 'mOriginImg'", ImageView.class);
        contrastView.mCompareImg = Utils.findRequiredViewAsType(view, R.id.compare_img, "field 'mCompareImg'", ImageView.class);
        contrastView.mAuthAnim = Utils.findRequiredViewAsType(view, R.id.auth_anim, "field 'mAuthAnim'", ImageView.class);
        contrastView.mResultDesc = Utils.findRequiredViewAsType(view, R.id.result_desc, "field 'mResultDesc'", TextView.class);
        View view3 = Utils.findRequiredView(view, R.id.complete, "field 'mComplete' and method 'onHandleComplete'");
        contrastView.mComplete = Utils.castView(view3, R.id.complete, "field 'mComplete'", TextView.class);
        this.completeView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                contrastView.onHandleComplete();
            }
        });
        View view4 = Utils.findRequiredView(view, R.id.re_upload, "field 'mReUpload' and method 'onHandleReUpload'");
        contrastView.mReUpload = Utils.castView(view4, R.id.re_upload, "field 'mReUpload'", TextView.class);
        this.reUploadView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                contrastView.onHandleReUpload();
            }
        });
        View view5 = Utils.findRequiredView(view, R.id.re_contrast, "field 'mReContrast' and method 'onHandleReContrast'");
        contrastView.mReContrast = Utils.castView(view5, R.id.re_contrast, "field 'mReContrast'", TextView.class);
        this.reContrastView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                contrastView.onHandleReContrast();
            }
        });
        contrastView.mVideoMask = Utils.findRequiredView(view, R.id.video_mask, "field 'mVideoMask'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local so the field can be nulled before the rest of the
        // cleanup. A null field means unbind has already run, which is the case that throws below.
        ContrastView contrastView = this.contrastView;
        if (contrastView != null) {
            this.contrastView = null;
            contrastView.mRecordView = null;
            contrastView.mVideoView = null;
            contrastView.mContrastContent = null;
            contrastView.mVideoScan = null;
            contrastView.mStartContrast = null;
            contrastView.mResultView = null;
            contrastView.mOriginImg = null;
            contrastView.mCompareImg = null;
            contrastView.mAuthAnim = null;
            contrastView.mResultDesc = null;
            contrastView.mComplete = null;
            contrastView.mReUpload = null;
            contrastView.mReContrast = null;
            contrastView.mVideoMask = null;
            // Listeners are removed through the kept click sources, because the target's fields
            // were nulled above. Each anonymous listener holds the ContrastView, so leaving it set
            // would keep the target reachable from the view tree.
            this.startContrastView.setOnClickListener(null);
            this.startContrastView = null;
            this.completeView.setOnClickListener(null);
            this.completeView = null;
            this.reUploadView.setOnClickListener(null);
            this.reUploadView = null;
            this.reContrastView.setOnClickListener(null);
            this.reContrastView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
