/*
 * Builds notice rows, at most three, from a list of push messages, each showing its time and a
 * content line whose form depends on the message type. For types 2 and 3 the message is a format
 * template. The code fills its %s slots with the subname and time, and for type 3 also a name. It
 * colours each inserted text green, finding where it starts from the template pieces around %s.
 * Row views are recycled through a holder kept in the view tag.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;

import java.util.List;

public class MainNoticeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PushMsgInfo> mPushMsgInfos;
    public MainNoticeAdapter(Context context,List<PushMsgInfo> pushMsgInfos){
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mPushMsgInfos = pushMsgInfos;
    }

    @Override
    public int getCount() {
        return mPushMsgInfos != null ? (mPushMsgInfos.size() > 3 ? 3 : mPushMsgInfos.size()): 0; // 只显示3条通知，不足3条就显示实际条数
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position,View converView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = mLayoutInflater.inflate(R.layout.item_main_notice, null);
            viewHolder.mTxtTime = (TextView)converView.findViewById(R.id.item_main_notice_time);
            viewHolder.mTxtContext = (TextView)converView.findViewById(R.id.item_main_notice_content);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)converView.getTag();
        }

        // Any failure while building a row is printed, and the content text is cleared.
        try {
            PushMsgInfo pushMsgInfo = mPushMsgInfos.get(position);
            // The time is set before the type is read, so a row whose content fails to build still
            // shows its time.
            viewHolder.mTxtTime.setText(pushMsgInfo.getNoticeTime());
            // Types 1 and 6 show the message as is. Any other type clears the content text.
            switch (pushMsgInfo.getType()) {
                case 1:
                    viewHolder.mTxtContext.setText(pushMsgInfo.getMsg());
                    break;
                case 2:
                    // The inserted text starts where the template's first piece ends: for template
                    // "Booked %s ok" with subname "Car1" and time "9:00", the piece before %s is 7
                    // chars and the insert "Car1 9:00" is 9, so the span covers 7 to 16. The
                    // offsets assume the text before %s holds no other format specifier, because
                    // split measures raw template characters while format may change their length.
                    String[] vehicleStr = pushMsgInfo.getMsg().split("%s");
                    SpannableString vehicleSpanString = new SpannableString(String.format(
                            pushMsgInfo.getMsg(), pushMsgInfo.getSubname()+" "+pushMsgInfo.getTime()));
                    ForegroundColorSpan vehicleSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
                    vehicleSpanString.setSpan(vehicleSpan, vehicleStr[0].length(), vehicleStr[0].length()+
                            (pushMsgInfo.getSubname()+" "+pushMsgInfo.getTime()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.mTxtContext.setText(vehicleSpanString);
                    break;
                case 3:
                    // The template holds two "%s": the first takes "subname time", the second
                    // takes the name. split keeps trailing empty pieces, so a template ending in
                    // "%s%s" still has an index 1.
                    String[] inviterStr = pushMsgInfo.getMsg().split("%s", -1);
                    SpannableString inviterSpanString = new SpannableString(String.format(
                            pushMsgInfo.getMsg(), pushMsgInfo.getSubname()+" "+pushMsgInfo.getTime(), pushMsgInfo.getName()));
                    ForegroundColorSpan firstSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
                    inviterSpanString.setSpan(firstSpan, inviterStr[0].length(), inviterStr[0].length()+
                            (pushMsgInfo.getSubname()+" "+pushMsgInfo.getTime()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A second span object is created because setting the same span again on a
                    // SpannableString moves it instead of adding another range.
                    ForegroundColorSpan secondSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
                    // The second span starts after the first insert and the literal piece between
                    // the two %s: for "%s invited by %s" with "Car1 9:00" and name "abc", the
                    // pieces are "", " invited by ", "", so the first span is 0 to 9 and the
                    // second is 9 + 12 = 21 to 24.
                    inviterSpanString.setSpan(secondSpan, inviterStr[0].length()+
                            (pushMsgInfo.getSubname()+" "+pushMsgInfo.getTime()).length()+inviterStr[1].length(),
                            inviterStr[0].length()+(pushMsgInfo.getSubname()+" "+pushMsgInfo.getTime()).length()+
                                    inviterStr[1].length() + pushMsgInfo.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.mTxtContext.setText(inviterSpanString);
                    break;
                case 6:
                    viewHolder.mTxtContext.setText(pushMsgInfo.getMsg());
                    break;
                default:
                    viewHolder.mTxtContext.setText("");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.mTxtContext.setText("");
        }
        return converView;
    }

    class ViewHolder {
        public TextView mTxtTime;
        public TextView mTxtContext;
    }
}
