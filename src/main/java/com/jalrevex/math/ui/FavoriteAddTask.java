/*
 * Pushes a newly added favorite into the favorites web pages by running a JavaScript addFavor
 * call. The question and any options are turned into escaped HTML strings and passed as quoted
 * arguments. The call always goes to the page at index 0, and also to the current subject's page
 * when that page has loaded. Each updated subject is marked dirty, so FavoriteItemClickListener
 * reloads it from scratch the next time it is picked.
 */
package com.jalrevex.math.ui;

import android.support.v4.app.Fragment;

import com.jalrevex.math.module.Favorite;
import com.jalrevex.math.util.AppUtils;
import com.zyt.common.FragmentTask;

class FavoriteAddTask extends FragmentTask {

	final FavoriteFragment fragment;
	final Favorite favorite;

	FavoriteAddTask(FavoriteFragment fragment, String id,
					Fragment host, Favorite favorite) {
		super(id, host);
		this.fragment = fragment;
		this.favorite = favorite;
	}

	@Override
	public void runTask() {
		FavoriteFragment.fixImageUrls(favorite);
		StringBuilder url = new StringBuilder();
		String optionText = "";
		// With null or empty options, optionText stays "" and the page receives an empty string
		// argument.
		if (favorite.options != null && favorite.options.size() > 0) {
			// options are labelled A., B., C. ...
			StringBuilder html = new StringBuilder();
			html.append("<div class=\"option history-option\">");
			for (int i = 0; i < favorite.options.size(); i++) {
				html.append("<div class=\"non-wrap\">");
				html.append("<span class=\"option-code\">");
				// 65 is the char code of 'A', so i=0 gives "A." and i=2 gives "C.".
				html.append((char) (65 + i) + ".");
				html.append("</span>");
				html.append("<span class=\"option-item\">");
				html.append(AppUtils.removeEditable(favorite.options.get(i)));
				html.append("</span>");
				html.append("</div>");
			}
			html.append("</div>");
			optionText = AppUtils.removeEditable(html.toString());
			// Quotes are escaped so the HTML can sit inside the double-quoted JavaScript string
			// argument without closing it.
			optionText = AppUtils.escapeQuotes(optionText);
		}
		String content = AppUtils.removeEditable(favorite.question);
		content = AppUtils.escapeQuotes(content);
		// This builds, for example, javascript:addFavor("id","content","options","code","time");
		// the timestamp is passed as a string.
		url.append("javascript:addFavor(");
		url.append("\"" + favorite.entryId + "\",");
		url.append("\"" + content + "\",");
		url.append("\"" + optionText + "\",");
		url.append("\"" + favorite.subjectCode + "\",");
		url.append("\"" + favorite.timeMillis + "\"");
		url.append(");");
		String src = url.toString();
		fragment.webViews[0].loadUrl(src);
		fragment.webViews[0].invalidate();
		fragment.subjectAdapter.getSubject(0).dirty = true;
		// Skipped when the current subject is 0, since that page was already updated above, and
		// skipped when the page has not loaded, since there is no script there to call yet.
		if (fragment.currentSubject != 0 &&
				fragment.pageLoaded[fragment.currentSubject]) {
			fragment.webViews[fragment.currentSubject].loadUrl(src);
			fragment.webViews[fragment.currentSubject].invalidate();
			fragment.subjectAdapter.getSubject(fragment.currentSubject).dirty = true;
		}
	}
}
