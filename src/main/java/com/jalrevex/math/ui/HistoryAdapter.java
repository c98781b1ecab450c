/*
 * Binds each entry of the fragment's shared histories list to a recycled row. Count and items are
 * read straight from that list, so the fragment must notify this adapter after changing it. Rows
 * with search type 1 hide the picture; any other type loads one through the shared image loader
 * with the fragment's display options. The holder stored as the row's tag carries the bound entry,
 * which the click handler gives to the fragment to reopen.
 */
package com.jalrevex.math.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.module.History;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lists the fragment's history entries: a typed search shows its keyword, a photo search also
 * its picture. Each row shows its date and reopens its search when tapped.
 */
class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

    final HistoryFragment fragment;

    HistoryAdapter(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.histories.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            holder = new HistoryViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.history_image);
            holder.keyword = (TextView) convertView.findViewById(R.id.history_keyword);
            holder.time = (TextView) convertView.findViewById(R.id.history_time);
            convertView.setTag(holder);
            // Set only when the row is first created. The entry is read from the tag at click
            // time, so a recycled row opens the entry it currently shows.
            convertView.setOnClickListener(this);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        History history = (History) getItem(position);
        // Rebound on every call; onClick reads this field.
        holder.history = history;
        holder.keyword.setText(history.keyword);
        holder.time.setText(formatTime(history.time));
        // Search type 1 rows have no picture. The image view is hidden again for them, because a
        // recycled row may have shown one.
        if (history.searchType == 1) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            String uri = TextUtils.isEmpty(history.imgUrl) ? history.imgRawUrl : "file://" + history.imgUrl;
            ImageLoader.getInstance().displayImage(uri, holder.image, fragment.imageOptions);
        }
        return convertView;
    }

    /**
     * Today's entries show their time, older ones their month and day.
     */
    String formatTime(long time) {
        // Both calendars use the default time zone. A time on the same year and day of the year as
        // now gives hours and minutes, such as "09:05". Any other day gives chineseMonths[month]
        // followed by the day and "日". Calendar months start at 0, so a March entry reads index 2,
        // and chineseMonths needs twelve entries.
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(then.getTime());
        }
        return fragment.chineseMonths[then.get(Calendar.MONTH)] + then.get(Calendar.DAY_OF_MONTH) + "日";
    }

    @Override
    public void onClick(View v) {
        fragment.openHistory(((HistoryViewHolder) v.getTag()).history);
    }
}
