/*
 * Holds composition search results and draws one row per result. update() fills or extends the
 * list and tells the list view to refresh. getView() reuses rows through a ViewHolder and colours
 * every non-overlapping match of the current keyword in the title. It also shows the content's
 * HTML as trimmed plain text.
 */
package com.jalrevex.math.ui;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.module.Composition;
import com.zyt.common.util.ListUtils;

import java.util.List;

/**
 * Lists composition search results: the title, with the keyword marked, and the start of the text.
 */
class ResultAdapter extends BaseAdapter {

    private final List<Composition> results = ListUtils.newArrayList();
    private String keyword;

    /**
     * Replaces the results, or appends them when append is true.
     */
    void update(List<Composition> list, String keyword, boolean append) {
        // A new search clears the old rows; paging with append true adds the new page after them.
        if (!append) {
            results.clear();
        }
        // A null list leaves the rows as they are, but the keyword is still updated and the view
        // refreshed.
        if (list != null) {
            results.addAll(list);
        }
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.composition_result_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_result_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_result_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Composition composition = results.get(position);
        String title = composition.title == null ? "" : composition.title;
        SpannableString marked = new SpannableString(title);
        if (!TextUtils.isEmpty(keyword)) {
            int color = parent.getResources().getColor(R.color.app_color);
            // Each search resumes after the end of the previous match, so matches never overlap:
            // keyword "aa" in "aaa" marks only 0 to 2. Each match gets a new span, because setting
            // the same span object again would move it.
            for (int i = title.indexOf(keyword); i >= 0; i = title.indexOf(keyword, i + keyword.length())) {
                marked.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.titleView.setText(marked);
        // fromHtml drops the tags and entities, so only the text shows; null content gives an
        // empty row.
        holder.contentView.setText(composition.content == null ? "" : Html.fromHtml(composition.content).toString().trim());
        return convertView;
    }
}
