/*
 * Renders share cards as bitmaps. Each public factory wraps a single build in an Observable that
 * emits one bitmap. Each build inflates a layout and measures its natural size, then fills in
 * images, text and a QR code. It then lays the view out again and draws it into a bitmap at most
 * 600 px wide. Image loading blocks in loadBitmap, so the builds belong off the main thread.
 */
package com.ellelor.findme.ui.uihelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.util.CollectionUtils;
import com.ellelor.findme.util.QrCodeUtils;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ShareHelper {

    /**
     * Loads the image through Glide at the given size; get() blocks the calling thread until the
     * load ends. A null or empty url, an interruption and a load failure all yield null, and
     * callers set that on an ImageView as is.
     */
    private static Bitmap loadBitmap(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context.getApplicationContext()).load(url)
                    .asBitmap().override(width, height)
                    .into(width, height).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the laid-out view onto a white ARGB_8888 bitmap, scaled down uniformly when wider than
     * targetWidth and never scaled up. Example: a 1080x1600 view with target 600 gives scale
     * 0.5556 and a 600x888 bitmap; a 500-wide view keeps scale 1. A zero width or height makes
     * createBitmap throw.
     */
    private static Bitmap viewToBitmap (View view, int targetWidth) {
        int width = view.getWidth();
        int height = view.getHeight();
        float scale = 1f;
        if (width > targetWidth) {
            scale = targetWidth * 1f / width;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled first so transparent parts of the view come out white in the shared image.
        canvas.drawColor(Color.WHITE);
        view.layout(0, 0, width, height);
        // The scale sits between save and restore, so the view draws at its own size while the
        // canvas shrinks it to fit the bitmap.
        canvas.save();
        canvas.scale(scale, scale);
        view.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Builds the profile card. Cover and avatar both come from one image: the user's avatar when
     * isUserAvatar is true, the share background otherwise.
     */
    private static Bitmap buildUserCard(ShareInfo shareInfo, UserDetail detail, boolean isUserAvatar) {
        Context context = AppSession.getAppContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.share_user_layout, null);
        // Both specs set to 0 mean UNSPECIFIED, giving the layout's natural size. That size is
        // used for the image load and for the final layout.
        inflate.measure(0, 0);
        int width = inflate.getMeasuredWidth();
        int height = inflate.getMeasuredHeight();

        ImageView ivCover = inflate.findViewById(R.id.cover);
        ImageView ivAvatar = inflate.findViewById(R.id.avatar);
        TextView tvNickName = inflate.findViewById(R.id.nick_name);
        TextView tvUserInfo = inflate.findViewById(R.id.user_info);
        TextView tvUserSign = inflate.findViewById(R.id.user_sign);
        ImageView ivQrCode = inflate.findViewById(R.id.qr_code);
        ImageView ivLogo = inflate.findViewById(R.id.logo);

        //封面
        String url = isUserAvatar ? detail.getAvatar() : shareInfo.getBackground();
        Bitmap bmpLoad = loadBitmap(AppSession.getAppContext(), url, width, height);
        // The cover shows the result of a.a.a.a.a.a_2.a applied to the loaded image, while the
        // avatar shows the loaded image unchanged.
        Bitmap bitmap = a.a.a.a.a.a_2.a(bmpLoad, 15, false);
        ivCover.setImageBitmap(bitmap);
        //头像
        ivAvatar.setImageBitmap(bmpLoad);
        ivLogo.setImageResource(R.mipmap.ic_launcher);

        tvNickName.setText(detail.getNickname());
        // A height of 0 and an empty education are left out. Example: age 25, height 170 and no
        // education give "25岁、<constellation>、170cm、单身".
        String h = detail.getHeight() == 0 ? "" : detail.getHeight() + "cm、";
        String e = TextUtils.isEmpty(detail.getEducation()) ? "" : detail.getEducation() + "学历、";
        tvUserInfo.setText(String.format("%s岁、%s、%s%s单身", detail.getAge(),
                detail.getConstellation(), h, e));
        // Each list contributes at most three entries; with both lists empty the sign is only
        // "希望找到你~".
        String p = CollectionUtils.isEmpty(detail.getCharacterList()) ? "" :
                String.format("我是一个%s的%s，", joinDescriptions(detail.getCharacterList()),
                        detail.isMale() ? "男生" : "女生");
        String i = CollectionUtils.isEmpty(detail.getInterestList()) ? "" :
                String.format("我喜欢%s，", joinDescriptions(detail.getInterestList()));
        tvUserSign.setText(String.format("%s%s希望找到你~", p, i));
        Bitmap centerIcon = BitmapFactory.decodeResource(AppSession.getAppContext().getResources(), R.mipmap.ic_launcher);
        // The QR code encodes the share URL, with the launcher icon as its centre image.
        ivQrCode.setImageBitmap(QrCodeUtils.createQrCode(shareInfo.getUrl(), centerIcon));

        // Laid out again now that content is set, so long text wraps within the natural width.
        measureAndLayout(inflate, width, height);

        return viewToBitmap(inflate, 600);
    }

    /**
     * Joins the first three descriptions with "、". A list of five gives "A、B、C", a list of one
     * gives "A", and a null or empty list gives "".
     */
    private static String joinDescriptions(List<RelatedInfo> relatedInfoList) {
        if (CollectionUtils.isEmpty(relatedInfoList)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(relatedInfoList.get(0).getDescription());
        int sz = Math.min(3, relatedInfoList.size());
        for (int i=1; i<sz; i++) {
            sb.append("、");
            sb.append(relatedInfoList.get(i).getDescription());
        }
        return sb.toString();
    }

    /**
     * Fixes the width and caps the height at the value passed in, then lays the view out at the
     * measured size. That height was measured before content was set, so added content can shrink
     * the card but not make it taller.
     */
    private static void measureAndLayout(View inflate, int width, int height) {
        inflate.layout(0, 0, width, height);
        inflate.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        inflate.layout(0, 0, inflate.getMeasuredWidth(), inflate.getMeasuredHeight());
    }

    /**
     * Builds the generic card from the share background, the description and a QR code of the
     * share URL. It follows the same measure, fill, relayout and draw order as the profile card.
     */
    private static Bitmap buildNormalCard(ShareInfo shareInfo) {
        Context context = AppSession.getAppContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.share_normal_layout, null);
        inflate.measure(0, 0);
        int width = inflate.getMeasuredWidth();
        int height = inflate.getMeasuredHeight();

        ImageView ivShareBg = inflate.findViewById(R.id.share_bg);
        TextView tvDesc = inflate.findViewById(R.id.desc);
        ImageView ivQrCode = inflate.findViewById(R.id.qr_code);

        ivShareBg.setImageBitmap(loadBitmap(AppSession.getAppContext(), shareInfo.getBackground(), width, height));
        tvDesc.setText(shareInfo.getDesc());
        Bitmap centerIcon = BitmapFactory.decodeResource(AppSession.getAppContext().getResources(), R.mipmap.ic_launcher);
        ivQrCode.setImageBitmap(QrCodeUtils.createQrCode(shareInfo.getUrl(), centerIcon));

        measureAndLayout(inflate, width, height);

        return viewToBitmap(inflate, 600);
    }

    /**
     * Builds a card from a caller-chosen layout, which must contain share_bg, desc, qr_code and
     * qr_tip views. If one is missing, findViewById returns null and the setter call on it throws.
     * qrCode is the text encoded into the QR image.
     */
    private static Bitmap buildCustomCard(String bgUrl, String qrCode, String desc, String qrTip, int layout) {
        Context context = AppSession.getAppContext();
        View inflate = LayoutInflater.from(context).inflate(layout, null);
        inflate.measure(0, 0);
        int width = inflate.getMeasuredWidth();
        int height = inflate.getMeasuredHeight();

        ImageView ivShareBg = inflate.findViewById(R.id.share_bg);
        TextView tvDesc = inflate.findViewById(R.id.desc);
        ImageView ivQrCode = inflate.findViewById(R.id.qr_code);
        TextView tvQrTip = inflate.findViewById(R.id.qr_tip);

        ivShareBg.setImageBitmap(loadBitmap(AppSession.getAppContext(), bgUrl, width, height));
        tvDesc.setText(desc);
        tvQrTip.setText(qrTip);
        Bitmap centerIcon = BitmapFactory.decodeResource(AppSession.getAppContext().getResources(), R.mipmap.ic_launcher);
        ivQrCode.setImageBitmap(QrCodeUtils.createQrCode(qrCode, centerIcon));

        measureAndLayout(inflate, width, height);

        return viewToBitmap(inflate, 600);
    }

    private static Bitmap buildUserCardPlain(UserDetail detail, ShareInfo shareInfo) {
        return buildUserCard(shareInfo, detail, false);
    }

    private static Bitmap buildUserCardWithAvatar(UserDetail detail, ShareInfo shareInfo) {
        return buildUserCard(shareInfo, detail, true);
    }
    private static Bitmap defaultCard(ShareInfo shareInfo) {
        return buildNormalCard(shareInfo);
    }

    private static Bitmap normalCard(ShareInfo shareInfo) {
        return buildNormalCard(shareInfo);
    }

    private static Bitmap customCardBitmap(String bgUrl, String qrCode, String desc, String qrTip, int layout) {
        return buildCustomCard(bgUrl, qrCode, desc, qrTip, layout);
    }

    /**
     * Emits one value and maps it to a card, so each subscription builds one bitmap on the
     * schedulers set by RxUtils.ioToMainTransformer.
     */
    public static Observable<Bitmap> createNormalShare(ShareInfo shareInfo) {
        return Observable.just(shareInfo)
                .map(ShareHelper::defaultCard)
                .compose(RxUtils.ioToMainTransformer());
    }

    public static Observable<Bitmap> createNormalShareSized(ShareInfo shareInfo, int shareType) {
        return Observable.just(shareInfo)
                .map(ShareHelper::normalCard)
                .compose(RxUtils.ioToMainTransformer());
    }

    /**
     * Uses the share background as both the cover source and the avatar image.
     */
    public static Observable<Bitmap> createUserShareObservable(ShareInfo shareInfo, UserDetail userDetail) {
        return Observable.just(shareInfo)
                .map(i -> buildUserCardPlain(userDetail, i))
                .compose(RxUtils.ioToMainTransformer());
    }

    public static Observable<Bitmap> createCustomShareObservable(String bgUrl, String qrCode, String desc, String qrTip, int layout) {
        // Emits one item, so the card is built once and subscribers get one bitmap.
        return Observable.just(layout)
                .map(i -> customCardBitmap(bgUrl, qrCode, desc, qrTip, layout))
                .compose(RxUtils.ioToMainTransformer());
    }
    /**
     * Same card as createUserShareObservable, but both images come from the user's avatar URL.
     */
    public static Observable<Bitmap> createUserAvatarShareObservable(ShareInfo shareInfo, UserDetail userDetail) {
        return Observable.just(shareInfo)
                .map(i -> buildUserCardWithAvatar(userDetail, i))
                .compose(RxUtils.ioToMainTransformer());
    }
}
