/*
 * Lists contacts with their name, phone and address, one row per ContactInfo. getView uses the
 * ViewHolder pattern: it inflates item_contact only when no row can be recycled and caches the
 * three text views in the row's tag. Each call rebinds all three texts from the contact at that
 * position.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.ContactInfo;

import java.util.List;

/**
 * 紧急联系人列表：姓名、电话、地址。A null list shows as empty.
 */
public class ContactAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ContactInfo> mContactInfos;

    public ContactAdapter(Context context, List<ContactInfo> contactInfos) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mContactInfos = contactInfos;
    }

    @Override
    public int getCount() {
        // The null check is the only guard; the other methods read the list directly, which works
        // because zero rows means they are never called.
        return mContactInfos != null ? mContactInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mContactInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not contact identities, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflation and view lookup happen only for a brand-new row.
            convertView = mLayoutInflater.inflate(R.layout.item_contact, null);
            viewHolder = new ViewHolder();
            viewHolder.mTxtName = (TextView) convertView.findViewById(R.id.tv_contact_name);
            viewHolder.mTxtTel = (TextView) convertView.findViewById(R.id.tv_contact_tel);
            viewHolder.mTxtAddress = (TextView) convertView.findViewById(R.id.tv_contact_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sets all three fields on every call so that a recycled row drops the previous contact's
        // text.
        ContactInfo contactInfo = mContactInfos.get(position);
        viewHolder.mTxtName.setText(contactInfo.getContactName());
        viewHolder.mTxtTel.setText(contactInfo.getContactTel());
        // The address row shows getContactPlace, the detailed place string.
        viewHolder.mTxtAddress.setText(contactInfo.getContactPlace());
        return convertView;
    }

    class ViewHolder {
        TextView mTxtName;
        TextView mTxtTel;
        TextView mTxtAddress;
    }
}
