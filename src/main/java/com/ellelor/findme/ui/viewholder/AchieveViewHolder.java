/*
 * Binds an AchieveEntry into a single AuthView. The auth flag, subtitle and icon pass through
 * unchanged, and the title falls back to the R.string.secrecy text when it is null or empty.
 */
package com.ellelor.findme.ui.viewholder;

import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.AchieveEntry;
import com.ellelor.findme.ui.widget.AuthView;

public class AchieveViewHolder extends BaseViewHolder<AchieveEntry> {

    @BindView(R.id.auth_view)
    AuthView mAuthView;

    public AchieveViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, AchieveEntry achieveEntry) {
        mAuthView.setAuth(achieveEntry.isAuth());
        String secrecy = itemView.getContext().getString(R.string.secrecy);
        mAuthView.setTitle(TextUtils.isEmpty(achieveEntry.getTitle()) ? secrecy : achieveEntry.getTitle());
        mAuthView.setContent(achieveEntry.getSubTitle());
        mAuthView.setIcon(achieveEntry.getIcon());
    }
}
