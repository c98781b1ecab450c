/*
 * List adapter over push messages. The constructor loads stored messages from PushManager,
 * addMessage puts new ones at the top, and clearMessages empties both the list and PushManager's
 * store. Each row shows the title, the content and a time: hours and minutes for messages from
 * today, month and day for older ones. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.push.PushManager;
import com.jalrevex.math.push.PushMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null when PushManager returns no list; getCount then reports zero, and addMessage creates
     * the list on first use.
     */
    private List messages;

    public ReportAdapter(Context context) {
        this.context = context;
        messages = PushManager.getInstance(this.context).getMessages(1, 20, "");
    }

    public PushMessage getMessage(int position) {
        return messages == null ? null : (PushMessage) messages.get(position);
    }

    /**
     * Clears the stored messages as well, so they don't come back when the adapter is next built.
     */
    public void clearMessages() {
        if (messages != null) {
            messages.clear();
        }

        PushManager.getInstance(context).clearAll();

        notifyDataSetChanged();
    }

    public void addMessage(PushMessage message) {
        if (message != null) {
            if (messages == null) {
                messages = new ArrayList();
            }

            // Inserted at index 0, so the newest message is listed first.
            messages.add(0, message);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushMessage message = (PushMessage) messages.get(position);
        ViewHolder holder;

        // A new row is inflated once and its text views are cached in the tag; recycled rows skip
        // the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.math_report_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_message_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (message != null) {
            holder.titleView.setText(message.getTitle());
            holder.contentView.setText(message.getContent());

            // Stored message times must match this pattern to be parsed.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

            Date date = null;
            try {
                date = format.parse(message.getTime());
            } catch (ParseException | NullPointerException e) {
                // A missing time, or one in another form, shows no time.
                e.printStackTrace();
                holder.timeView.setText("");
                return convertView;
            }

            // "yyyyD" is the year and the day of the year. It decides whether to show a month/day
            // date or just the time.
            format = new SimpleDateFormat("yyyyD", Locale.CHINA);

            int message_day = Integer.parseInt(format.format(date));
            int current_day = Integer.parseInt(format.format(System.currentTimeMillis()));

            // Another day's message shows in M月d日 form, and today's shows as HH:mm.
            if (message_day != current_day) {
                format = new SimpleDateFormat("M月d日", Locale.CHINA);
            } else {
                format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            }

            holder.timeView.setText(format.format(date));
        }

        return convertView;
    }
}
