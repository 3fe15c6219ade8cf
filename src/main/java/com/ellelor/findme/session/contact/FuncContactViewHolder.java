/*
 * Binds a function row in the contact list. Its head image, name and label views are looked up by
 * id at construction.
 */
package com.ellelor.findme.session.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.session.model.FuncContactItem;
import com.ellelor.findme.session.model.FuncTypes;
import com.ellelor.findme.session.viewholder.ContactViewHolder;

public class FuncContactViewHolder extends ContactViewHolder<FuncContactItem> {

    private ImageView headImage;
    private TextView nameText;
    private TextView labelText;

    public FuncContactViewHolder(View itemView) {
        super(itemView);

        headImage = (ImageView) itemView.findViewById(R.id.img_head);
        nameText = (TextView) itemView.findViewById(R.id.tv_func_name);
        labelText = (TextView) itemView.findViewById(R.id.func_item_label);
    }

    @Override
    public void bindItem(int position, FuncContactItem item) {
        super.bindItem(position, item);

        // Only the XIAOU func type sets text and an icon here. For any other func type, the views
        // keep what the layout or an earlier binding put in them, and the label view is never
        // written.
        if( item.getFuncType() == FuncTypes.XIAOU ) {
            nameText.setText(R.string.system_account_name);
            headImage.setImageResource(R.drawable.icon_dddx);
        }
    }
}
