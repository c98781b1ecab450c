/*
 * Binds the navigation drawer list from the state held on DrawerFragment. Position 0 is a header
 * row that shows the signed-in user from fragment.user. Every other position shows an entry from
 * fragment.drawerItems. Each row type has its own layout and its own view holder, which is kept in
 * the row's tag so recycled rows skip findViewById. DrawerUserLoader updates fragment.user and
 * then calls notifyDataSetChanged, which rebinds the header.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.module.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zyt.common.util.StringUtils;

class DrawerAdapter extends BaseAdapter {

	final DrawerFragment fragment;

	DrawerAdapter(DrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// The count includes slot 0 of drawerItems even though getItem never returns it, because
		// the header row takes that position.
		return fragment.drawerItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Callers cast the result by position: a User, or null, at 0, and a DrawerItem everywhere
		// else.
		return position == 0 ? fragment.user : fragment.drawerItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep the header and item layouts in separate recycle pools, so a recycled
		// convertView always carries the matching holder class in its tag.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the header at position 0 and type 0 is any regular item; getView branches on
		// this value.
		return position == 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context c = parent.getContext();
		int viewType = getItemViewType(position);
		if (viewType == 1) {
			convertView = bindHeaderView(c, position, convertView, parent);
		} else {
			DrawerItemViewHolder h = null;
			// A null convertView means nothing can be recycled, so the row is inflated and its
			// holder is created once and stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(c).inflate(
						R.layout.drawer_list_item, parent, false);
				h = new DrawerItemViewHolder();
				h.titleText = (TextView) convertView.findViewById(R.id.item_text);
				h.badgeView = (ImageView) convertView.findViewById(R.id.item_new);
				convertView.setTag(h);
			} else {
				h = (DrawerItemViewHolder) convertView.getTag();
			}
			DrawerItem item = (DrawerItem) getItem(position);
			// The icon resource goes to the left compound drawable of the title text, so each row
			// needs no separate icon view.
			h.titleText.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
			h.titleText.setText(item.text);
			// The badge uses GONE rather than INVISIBLE, so a row without the new flag reserves no
			// space for it.
			h.badgeView.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	private View bindHeaderView(Context c, int position, View convertView,
			ViewGroup parent) {
		UserViewHolder h = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(
					R.layout.drawer_header, parent, false);
			h = new UserViewHolder();
			h.nameText = (TextView) convertView.findViewById(R.id.user_name);
			h.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(h);
		} else {
			h = (UserViewHolder) convertView.getTag();
		}
		User user = (User) getItem(position);
		// With no stored user, the header shows the default avatar and the login prompt string.
		if (user == null) {
			h.avatarView.setImageResource(R.drawable.avatar);
			h.nameText.setText(R.string.click_login);
		} else {
			h.nameText.setText(user.nickName);
			// without an avatar url, pick a default image by gender
			if (StringUtils.isEmpty(user.avatar)) {
				if (user.isGenderUnknown()) {
					h.avatarView.setImageResource(R.drawable.avatar);
				} else if (user.isFemale()) {
					h.avatarView.setImageResource(R.drawable.female_avatar);
				} else if (user.isMale()) {
					h.avatarView.setImageResource(R.drawable.male_avatar);
				}
			} else {
				// The options start from the simple defaults. IN_SAMPLE_INT downsamples by a
				// whole-number factor, and RGB_565 uses 2 bytes per pixel instead of 4, so avatars
				// use less memory.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cloneFrom(DisplayImageOptions.createSimple())
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// The stored avatar URL is percent-decoded before loading, so for example %2F
				// becomes /.
				ImageLoader.getInstance().displayImage(Uri.decode(user.avatar), h.avatarView, options);
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids hold because getItemId returns the position itself.
		return true;
	}

}
