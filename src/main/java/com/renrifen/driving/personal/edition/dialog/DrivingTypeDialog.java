/*
 * Shows a list of strings in a styled dialog and records which row the user tapped. The
 * constructor only stores the context and array, and onCreate inflates the layout and binds a
 * DrivingTypeAdapter to the list. A tap stores the row index in mPosition and then dismisses, so
 * callers read mPosition once the dialog has closed. setTitleMsg only works after onCreate has
 * run, because mTxtTitle is null until then.
 */
package com.renrifen.driving.personal.edition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.DrivingTypeAdapter;

/**
 * 选择车型弹出框
 */
public class DrivingTypeDialog extends Dialog {
    private Context mContext;
    /**
     * Index of the tapped row. It stays -1 if the dialog closes by any route other than a row tap.
     */
    public int mPosition;
    private String[] mStrArr;
    private TextView mTxtTitle;
    private ListView mListView;
    private DrivingTypeAdapter mDrivingTypeAdapter;

    public DrivingTypeDialog(Context context, String[] strArr) {
        super(context, R.style.CustomDialogStyle);
        mContext = context;
        mStrArr = strArr;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_driving_type);
        mListView = (ListView) findViewById(R.id.dialog_group_list);
        mTxtTitle = (TextView) findViewById(R.id.dialog_title);
        mDrivingTypeAdapter = new DrivingTypeAdapter(mContext,mStrArr);
        mListView.setAdapter(mDrivingTypeAdapter);
        // Reset in onCreate, so a stale index is never read before the user taps a row.
        mPosition = -1;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                dismiss();
            }
        });
    }

    /**
     * 设置提示标题
     */
    public void setTitleMsg(String msg){
        mTxtTitle.setText(msg);
    }
}
