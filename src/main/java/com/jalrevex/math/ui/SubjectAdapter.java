/*
 * Backs a subject picker with a fixed list of eleven subjects. Each subject has an id equal to its
 * list position, an icon, a name and a code, and the first has an empty code standing for all
 * subjects. findPositionByCode and getCodeById translate between codes and ids. setSelectedIndex
 * marks one subject, whose row then shows the message icon.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.zyt.common.util.ListUtils;

import java.util.List;

public class SubjectAdapter extends BaseAdapter{
    /**
     * Each id equals its position in this list, so an id returned by findPositionByCode can be
     * used as a position.
     */
    private final List<SubjectItem> subjects;
    /**
     * A subject id. The row whose id equals it shows msgIcon.
     */
    private int selectedIndex;

    public SubjectAdapter(){
        subjects = ListUtils.newArrayList(11);
        subjects.add(new SubjectItem(0, R.drawable.subject_all, R.string.subject_all, ""));
        subjects.add(new SubjectItem(1, R.drawable.subject_math, R.string.subject_math, "math"));
        subjects.add(new SubjectItem(2, R.drawable.subject_phy, R.string.subject_phy, "phy"));
        subjects.add(new SubjectItem(3, R.drawable.subject_chem, R.string.subject_chem, "chem"));
        subjects.add(new SubjectItem(4, R.drawable.subject_bio, R.string.subject_bio, "bio"));
        subjects.add(new SubjectItem(5, R.drawable.subject_geo, R.string.subject_geo, "geo"));
        subjects.add(new SubjectItem(6, R.drawable.subject_wri, R.string.subject_wri, "wri"));
        subjects.add(new SubjectItem(7, R.drawable.subject_eng, R.string.subject_eng, "eng"));
        subjects.add(new SubjectItem(8, R.drawable.subject_his, R.string.subject_his, "his"));
        subjects.add(new SubjectItem(9, R.drawable.subject_pol, R.string.subject_pol, "pol"));
        subjects.add(new SubjectItem(10, R.drawable.subject_chin, R.string.subject_chin, "chin"));
    }

    public int findPositionByCode(String code) {
        // "all" is mapped to the first entry's empty code, and an unknown code falls back to 0
        // too. For example, "phy" returns 2 and "xyz" returns 0. The code must not be null, since
        // equals is called on it.
        if (code.equals("all")) code = "";
        for (SubjectItem item : subjects) {
            if (item.code.equals(code))
                return item.id;
        }
        return 0;
    }

    public SubjectItem getSubject(int index) {
        return subjects.get(index);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Redraws the rows so the message icon moves to the newly selected subject.
        notifyDataSetChanged();
    }

    public String getCodeById(int id){
        for (SubjectItem subjectItem : subjects) {
            if (subjectItem.id == id) {
                return subjectItem.code;
            }
        }
        // An unknown id yields the empty code, the same result as id 0.
        return "";
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return getSubject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        SubjectViewHolder holder;
        // Views are inflated only when none is recycled. Otherwise the holder stored in the tag is
        // reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.subject_item_layout, parent, false);
            holder = new SubjectViewHolder();
            holder.msgIcon = convertView.findViewById(R.id.subject_msg_icon);
            holder.icon = (ImageView) convertView.findViewById(R.id.subject_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.subject_name);
            convertView.setTag(holder);
        } else {
            holder = (SubjectViewHolder) convertView.getTag();
        }

        SubjectItem subject = subjects.get(position);
        holder.nameView.setText(subject.nameRes);
        holder.icon.setImageResource(subject.iconRes);
        // The badge shows only on the row whose id matches selectedIndex, and is hidden on every
        // other row.
        holder.msgIcon.setVisibility(subject.id == selectedIndex ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
