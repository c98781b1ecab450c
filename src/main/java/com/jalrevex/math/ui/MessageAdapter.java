/*
 * Keeps a filtered copy of the feedback replies and shows each in a left or right bubble layout
 * chosen by its type. setReplies keeps only replies newer than the clearing time stored in the
 * app's shared preferences, which is 0 when unset. clear empties the list without changing that
 * stored time. Each row's time shows hours and minutes for today, and month and day otherwise.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.umeng.fb.model.Reply;
import com.zyt.common.util.ListUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The feedback conversation: the developer's replies on the left, the user's on the right. Replies
 * from before the last "clear" are left out.
 */
class MessageAdapter extends BaseAdapter {

    final FeedbackActivity activity;
    private final List<Reply> replies = ListUtils.newArrayList();

    MessageAdapter(FeedbackActivity activity) {
        this.activity = activity;
    }

    void setReplies(List<Reply> list) {
        // Read again on every call, so a newly saved clearing time applies at the next setReplies.
        long clearingTime = activity.getSharedPreferences("com.jalrevex.math", Context.MODE_PRIVATE)
                .getLong("Clearing_time", 0);
        replies.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            for (Reply reply : list) {
                // The test is strictly greater, so a reply stamped exactly at the clearing time is
                // dropped.
                if (reply.getDatetime().getTime() > clearingTime) {
                    replies.add(reply);
                }
            }
        }
        notifyDataSetChanged();
    }

    void clear() {
        replies.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled rows apart, so a developer bubble is never reused for a
        // user reply. getItemViewType returns 0 for developer replies and 1 for all others.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return Reply.TYPE_DEV_REPLY.equals(replies.get(position).getType()) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout is picked only when a row is created. The list hands back only views of
            // the same type, so a recycled row already has the right layout.
            convertView = LayoutInflater.from(activity).inflate(getItemViewType(position) == 0
                    ? R.layout.feedback_from_item : R.layout.feedback_to_item, parent, false);
            holder = new ViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_message_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reply reply = replies.get(position);
        holder.contentView.setText(reply.getContent());
        Date date = reply.getDatetime();
        // "yyyyD" is the year followed by the day of the year, so two dates give equal strings
        // only on the same calendar day. The 32nd day of a year, for example, ends in "32".
        SimpleDateFormat day = new SimpleDateFormat("yyyyD", Locale.CHINA);
        SimpleDateFormat format = day.format(date).equals(day.format(new Date()))
                ? new SimpleDateFormat("HH:mm", Locale.CHINA) : new SimpleDateFormat("M月d日", Locale.CHINA);
        holder.timeView.setText(format.format(date));
        return convertView;
    }
}
