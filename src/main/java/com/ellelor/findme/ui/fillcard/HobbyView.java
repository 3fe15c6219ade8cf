/*
 * A fill-card step where the user toggles choice buttons and submits the chosen ones. The binding
 * class wires the appointment and friend buttons to onViewSelected, which adds or removes the
 * clicked view in selectedViews and flips its selected state. The next button is enabled only
 * while that list is non-empty. onNextClicked joins the selected views' tags into the hobby value
 * of the form passed to submitForm.
 */
package com.ellelor.findme.ui.fillcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.CollectionUtils;
import com.ellelor.findme.util.ToastUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HobbyView extends BaseCardView {
    @BindView(R.id.next_step)
    TextView mNextStep;
    /**
     * Views currently marked selected, in the order they were picked. This order sets the order of
     * the tags sent on submit.
     */
    private List<View> selectedViews = new ArrayList<>();

    public HobbyView(BaseLifecycleActivity activity, SubmitListener submitListener) {
        super(activity, submitListener);
    }

    private void updateNextButton() {
        boolean enabled = false;
        if (!CollectionUtils.isEmpty(selectedViews)) {
            enabled = true;
        }
        this.mNextStep.setEnabled(enabled);
    }

    @Override
    public void init(Context context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.fill_card_objective, null);
        ButterKnife.bind(this, this.view);
        updateNextButton();
    }

    @Override
    protected void onError(Throwable e) {
        ToastUtils.showToast(this.activity, e instanceof ConnectException ? R.string.net_connect_error : R.string.setting_hobby_error);
    }

    @OnClick({2131296939})
    void onNextClicked() {
        if (!CollectionUtils.isEmpty(this.selectedViews)) {
            StringBuilder builder = new StringBuilder();
            // The first tag is written alone and each later one is prefixed with a comma, so tags
            // "a" and "b" give "a,b". The non-empty check above keeps get(0) valid.
            builder.append(this.selectedViews.get(0).getTag());
            for (int i = 1; i < this.selectedViews.size(); i++) {
                builder.append(',');
                builder.append(this.selectedViews.get(i).getTag());
            }
            Map<String, String> hobbyMap = new HashMap<>();
            hobbyMap.put("userId", this.userInfo.getUserId());
            hobbyMap.put("hobby", builder.toString());
            submitForm(hobbyMap);
        }
    }

    @OnClick({2131296336, 2131296624})
    void onViewSelected(View view) {
        // The list change is chosen from the state before the flip below, so the list and each
        // view's selected flag stay in step.
        if (view.isSelected()) {
            this.selectedViews.remove(view);
        } else {
            this.selectedViews.add(view);
        }
        view.setSelected(!view.isSelected());
        updateNextButton();
    }
}
