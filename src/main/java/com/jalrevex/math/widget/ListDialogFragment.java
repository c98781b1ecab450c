/*
 * Shows a titled list in a dialog. The title, the items and the checked position travel through
 * the fragment arguments, so they survive when the fragment is recreated. newInstance packs them
 * into the Bundle. onCreateDialog reads them back into the fields before building the adapter from
 * this fragment.
 */
package com.jalrevex.math.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.zyt.common.util.ListUtils;

import java.util.ArrayList;

public class ListDialogFragment extends DialogFragment {

	/**
	 * This empty list is replaced by the argument list in onCreateDialog.
	 */
	ArrayList items = ListUtils.newArrayList();
	int checkedPosition;

	public static ListDialogFragment newInstance(String title, ArrayList lists, int checkedPosition) {
		ListDialogFragment frag = new ListDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		// These keys must match the ones read back in onCreateDialog.
		args.putStringArrayList("lists", lists);
		args.putInt("checkedPosition", checkedPosition);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// The dialog is made first; the custom layout is its view, which it installs when shown
		// (content set on its window now would be replaced then).
		AlertDialog dialog = builder.create();
		View content = dialog.getWindow().getLayoutInflater().inflate(R.layout.list_dialog_layout, null);
		dialog.setView(content);
		
		TextView title = (TextView) content.findViewById(R.id.title);
		ListView listView = (ListView) content.findViewById(R.id.list_view);
		
		title.setText(getArguments().getString("title"));
		items = getArguments().getStringArrayList("lists");
		checkedPosition = getArguments().getInt("checkedPosition");
		
		// The adapter is built only after items and checkedPosition have been read from the
		// arguments.
		listView.setAdapter(new ListDialogAdapter(this));
		
		return dialog;
	}
}
