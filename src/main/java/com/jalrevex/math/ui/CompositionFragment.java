/*
 * Shows composition search results in a list and lets the user narrow them with three drop-down
 * filters, each keeping its selected key in the indicator's tag. Tapping an indicator goes through
 * toggleFilter, which inflates the shared filter panel on first use, collapses any other checked
 * indicator, loads that filter's options and slides the panel in or out. Picking an option writes
 * the label and key back to the indicator and posts a FilterCloseTask. search and getFilterValues
 * read the three tags and hand them to the host captured in onAttach. The host runs the query and
 * pushes results back through showResults, showEmpty or showError, and scrolling near the end of
 * the list asks it for more when hasMore is true.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.module.Composition;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.IndicatorView;
import com.umeng.analytics.MobclickAgent;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.MapUtils;

import java.util.List;
import java.util.Map;

/**
 * Fragment showing composition search results with three drop-down filters (grade, subject, word
 * count). The host activity must implement CompositionSearchHost or onAttach throws.
 */
public class CompositionFragment extends ResumableFragment implements
        OnClickListener, OnScrollListener, OnItemClickListener {

    // 依次对应三个过滤器分别为年级，科目，字数
    private IndicatorView gradeFilter, subjectFilter, wordFilter;
    private ListView contentList;
    private ResultAdapter resultAdapter;
    private FilterAdapter filterAdapter;
    private ContentView contentContainer;
    private CompositionSearchHost callback;
    /**
     * Null until the first toggleFilter inflates the view stub; toggleFilter and dismissFilter
     * test it for that.
     */
    View filterView;
    ListView filterList;

    /**
     * Maps an indicator to the option-type index used by FilterAdapter.load and matched by getType
     * in onFilterItemClick: grade is 0, subject is 1, and anything else, including wordFilter, is
     * 2.
     */
    private int getFilterIndex(IndicatorView indicator) {
        return indicator == gradeFilter ? 0 : indicator == subjectFilter ? 1
                : 2;
    }

    /**
     * Opens DetailActivity for the tapped composition, then logs an analytics event with the
     * filters that are set, and adds a daily-report record of the click with its position and the
     * composition's fields.
     */
    private void onResultItemClick(ListView list, View view, int position,
            long id) {
        // Returns before touching the adapter when there is no activity context, so neither the
        // detail screen nor the records fire.
        if (getActivityContext() == null)
            return;
        Intent intent = new Intent(getActivityContext(), DetailActivity.class);
        final Composition composition = (Composition) resultAdapter
                .getItem(position);
        // The subject id is fixed at 99 here and is recorded as the string "99" below;
        // DetailActivity reads subjectID, title, srcUrl and content from these extras.
        intent.putExtra("subjectID", 99)
                .putExtra("title", composition.title)
                .putExtra("srcUrl", composition.srcUrl)
                .putExtra("search_key", callback.getOriginalKeyword())
                .putExtra("content", composition.content)
                ;
        startActivity(intent);

        // An indicator still showing its placeholder label has no filter set, so with only a grade
        // picked the map holds just search_all_grade.
        Map map = MapUtils.newMap();
        if (!getString(R.string.filter_grade).equals(gradeFilter.getText())) {
            map.put("search_all_grade", gradeFilter.getText());
        }
        if (!getString(R.string.filter_subject).equals(subjectFilter.getText())) {
            map.put("search_all_subject", subjectFilter.getText());
        }
        if (!getString(R.string.filter_words).equals(wordFilter.getText())) {
            map.put("search_all_words", wordFilter.getText());
        }
        MobclickAgent.onEvent(getActivityContext(), "search_all", map);
        DailyReportManager.getInstance().getStorageRecord()
                .recordResultClick(position, "99",composition.title,composition.srcUrl,composition.grade,composition.subject,composition.words);
    }

    /**
     * Opens the panel for filter if it is unchecked, or closes it if checked, after unchecking
     * every other checked indicator so that at most one stays checked. filterPicked matters only
     * on close and is passed to the slide-out listener; a null filter only collapses the others.
     */
    void toggleFilter(IndicatorView filter, boolean filterPicked) {
        // The panel, its list, adapter and listeners are created once from the view stub and
        // reused on every later toggle.
        if (filterView == null) {
            filterView = ((ViewStub) findView(R.id.vs_search_filter)).inflate();
            filterList = (ListView) findView(R.id.filter_list);
            filterAdapter = new FilterAdapter();
            filterList.setAdapter(filterAdapter);
            filterList.setOnItemClickListener(this);
            filterView.setOnTouchListener(new FilterTouchListener(this));
        }
        // The other indicators are only unchecked and collapsed, with no panel animation, because
        // they share the one panel that is being opened or closed next.
        if (filter != gradeFilter && gradeFilter.isChecked()) {
            gradeFilter.setExpanded(false);
            gradeFilter.setChecked(false);
        }
        if (filter != subjectFilter && subjectFilter.isChecked()) {
            subjectFilter.setExpanded(false);
            subjectFilter.setChecked(false);
        }
        if (filter != wordFilter && wordFilter.isChecked()) {
            wordFilter.setExpanded(false);
            wordFilter.setChecked(false);
        }
        if (filter != null)
            if (filter.isChecked()) {
                filter.setExpanded(false);
                animateFilterView(false, filterPicked);
                filter.setChecked(false);
            } else {
                filter.setExpanded(true);
                // Opening always passes filterPicked as false.
                animateFilterView(true, false);
                filter.setChecked(true);
                // Reloads the options for this filter type, then checks the row whose key equals
                // the indicator's tag, so reopening a filter highlights the option picked before.
                int index = getFilterIndex(filter);
                filterAdapter.load(getActivityContext(), index);
                int pos = filterAdapter.indexOf(filter.getTag());
                if (filterList.getSelectedItemPosition() != pos) {
                    filterList.setItemChecked(pos, true);
                }
            }
    }

    /**
     * Slide-in sets the panel visible before animating. Slide-out leaves hiding to
     * SlideOutListener, which also receives filterPicked.
     */
    private void animateFilterView(boolean expanded,
            boolean filterPicked) {
        if (expanded) {

            Animation slideIn = AnimationUtils.loadAnimation(
                    getActivityContext(), R.anim.slide_in_up);
            slideIn.setAnimationListener(new SlideInListener(this));
            filterView.setVisibility(View.VISIBLE);
            // Visibility is set on the whole panel, while the slide animation runs only on the
            // list inside it.
            filterList.startAnimation(slideIn);
        } else {
            Animation slideOut = AnimationUtils.loadAnimation(
                    getActivityContext(), R.anim.slide_out_up);
            slideOut.setAnimationListener(new SlideOutListener(this,
                    filterPicked));
            filterList.startAnimation(slideOut);
        }
    }

    /**
     * Applies the tapped option to the indicator for the adapter's current type. The no-limit
     * option restores that indicator's placeholder label, any other option shows its name, and the
     * key is recorded in the daily report.
     */
    private void onFilterItemClick(ListView list, View view, int position,
            long id) {

        FilterItem item = (FilterItem) filterAdapter.getItem(position);
        IndicatorView filter;
        // getType reflects the last load call in toggleFilter, so it tells which indicator the
        // tapped row belongs to.
        switch (filterAdapter.getType()) {
        case 0:
            filter = gradeFilter;
            filter.setText(item.name.equals(getString(R.string.no_limites)) ? getString(R.string.filter_grade)
                    : item.name);
            DailyReportManager.getInstance().getStorageRecord()
                    .recordGradeFilter(getActivityContext(),item.key);
            break;
        case 1:
            filter = subjectFilter;
            filter.setText(item.name.equals(getString(R.string.no_limites)) ? getString(R.string.filter_subject)
                    : item.name);
            DailyReportManager.getInstance().getStorageRecord()
                    .recordSubjectFilter(getActivityContext(),item.key);
            break;
        default:
            filter = wordFilter;
            filter.setText(item.name.equals(getString(R.string.no_limites)) ? getString(R.string.filter_words)
                    : item.name);
            DailyReportManager.getInstance().getStorageRecord()
                    .recordWordsFilter(getActivityContext(),item.key);
            break;
        }
        // The tag holds the key that search and getFilterValues send to the host. The text is
        // only the label shown.
        filter.setTag(item.key);
        // Posting runs the FilterCloseTask after the current click has been handled.
        filter.post(new FilterCloseTask(
                CompositionFragment.this, filter));
    }

    /**
     * Sets each indicator's label and tag from a saved key. It finds the key's position in the
     * filter key array and reads the name at the same position in the matching name array, so each
     * key array and its name array must line up index for index. A key that is not found,
     * including null, falls back to index 0. Example: a subjectKey at index 3 shows
     * filter_subjects[3], or the subject placeholder if that name is the no-limit text.
     */
    public void restoreFilters(String gradeKey, String subjectKey, String wordKey) {
        int subjectIndex = 0;
        String subjectKeys[] = getResources().getStringArray(R.array.filter_subject_key);
        for (int i = 0; i < subjectKeys.length; i++) {
            if (subjectKeys[i].equals(subjectKey)) {
                subjectIndex = i;
                break;
            }
        }
        String subjects[] = getResources().getStringArray(R.array.filter_subjects);
        subjectFilter.setText(subjects[subjectIndex].equals(getString(R.string.no_limites)) ? getString(R.string.filter_subject)
                : subjects[subjectIndex]);
        // The tag comes from the key array, not the incoming argument, so an unknown key is
        // replaced by the index-0 key.
        subjectFilter.setTag(subjectKeys[subjectIndex]);
        

        int gradeIndex = 0;
        String gradeKeys[] = getResources().getStringArray(R.array.filter_grade_key);
        for (int i = 0; i < gradeKeys.length; i++) {
            if (gradeKeys[i].equals(gradeKey)) {
                gradeIndex = i;
                break;
            }
        }
        String grades[] = getResources().getStringArray(R.array.filter_grades);
        gradeFilter.setText(grades[gradeIndex].equals(getString(R.string.no_limites)) ? getString(R.string.filter_grade)
                : grades[gradeIndex]);
        gradeFilter.setTag(gradeKeys[gradeIndex]);
        

        int wordIndex = 0;
        String wordKeys[] = getResources().getStringArray(R.array.filter_word_key);
        for (int i = 0; i < wordKeys.length; i++) {
            if (wordKeys[i].equals(wordKey)) {
                wordIndex = i;
                break;
            }
        }
        String words[] = getResources().getStringArray(R.array.filter_words);
        wordFilter.setText(words[wordIndex].equals(getString(R.string.no_limites)) ? getString(R.string.filter_words)
                : words[wordIndex]);
        wordFilter.setTag(wordKeys[wordIndex]);
    }

    /**
     * Creates and attaches the result adapter only on the first call. Each call then replaces its
     * data, or extends it when append is true, using the host's current keyword, and hides the
     * loading view.
     */
    public void showResults(List<Composition> results, boolean append) {
        if (resultAdapter == null) {
            resultAdapter = new ResultAdapter();
            contentList.setAdapter(resultAdapter);
        }
        resultAdapter.update(results, callback.getCurrentKeyword(), append);
        contentContainer.hideLoading();
    }

    /**
     * Reads the keys left in the tags by onFilterItemClick or restoreFilters and passes them to
     * the host with loadMore, which onScroll sets to true.
     */
    public void search(boolean loadMore) {
        String gradeKey = (String) gradeFilter.getTag();
        String subjectKey = (String) subjectFilter.getTag();
        String wordKey = (String) wordFilter.getTag();
        callback.search(gradeKey, subjectKey, wordKey, loadMore);
    }

    /**
     * Returns the keys in the order grade, subject, word, the same order as the restoreFilters
     * parameters.
     */
    public String[] getFilterValues() {
        String gradeKey = (String) gradeFilter.getTag();
        String subjectKey = (String) subjectFilter.getTag();
        String wordKey = (String) wordFilter.getTag();
        return new String[] {
            gradeKey,
            subjectKey,
            wordKey,
        };
    }
    
    public void scrollToTop() {
        contentList.smoothScrollToPosition(0);
    }
    
    public void showContent() {
        contentContainer.showContent();
    }
    
    public void showError() {
        contentContainer.showError();
    }

    /**
     * Captures the host used by search, showResults, onScroll and the result click; an activity
     * that does not implement CompositionSearchHost throws here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CompositionSearchHost)
            callback = (CompositionSearchHost) activity;
        else
            throw new IllegalArgumentException(
                    "Activity use CompositionFragment should implements CompositionSearchHost");
    }

    @Override
    public void onClick(View view) {
        // Only the three indicators are given this listener in onViewCreated, and a click toggles
        // with filterPicked false.
        if (view == gradeFilter || view == subjectFilter || view == wordFilter) {
            toggleFilter((IndicatorView) view, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_composition, container, false);
    }

    /**
     * Closes an open filter panel, then returns the base class result; dismissFilter's own return
     * value is ignored here.
     */
    @Override
    public boolean onFragmentBackPressed() {
        dismissFilter();
        return super.onFragmentBackPressed();
    }

    /**
     * Both lists share this listener, so the parent picks the handler; the analytics value is the
     * 1-based position, so the first row sends "1".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent == filterList) {
            onFilterItemClick(filterList, view, position, id);
        } else if (parent == contentList) {
            MobclickAgent.onEvent(getActivityContext(), "result_number_all",String.valueOf(position+1));
            onResultItemClick(contentList, view, position, id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Loads more when the last visible row is within one of the end. With 20 rows, first
        // visible 15 and 4 visible, 15+4+1 = 20 triggers search(true). An empty list also matches,
        // since 0+0+1 >= 0.
        if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
            if (callback.hasMore())
                search(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Binds the indicators, result list and content container once the layout exists; the fragment
     * is their click, scroll and item listener, and ContentRetryListener is given this fragment
     * for the container.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gradeFilter = (IndicatorView) findView(R.id.filter_grade);
        subjectFilter = (IndicatorView) findView(R.id.filter_subject);
        wordFilter = (IndicatorView) findView(R.id.filter_words);
        gradeFilter.setOnClickListener(this);
        subjectFilter.setOnClickListener(this);
        wordFilter.setOnClickListener(this);

        contentContainer = (ContentView) findView(R.id.content_container);
        contentList = (ListView) findView(R.id.content);
        contentList.setOnScrollListener(this);
        contentList.setOnItemClickListener(this);
        contentContainer.setContentListener(new ContentRetryListener(this));
    }

    public void showLoading() {
        contentContainer.showLoading();
    }

    public void showEmpty() {
        contentContainer.showEmpty();
    }

    /**
     * Does nothing before the first showResults, because the adapter is created there; otherwise
     * it passes a null list and keyword to the adapter.
     */
    public void clearResults() {
        if (resultAdapter != null) {
            resultAdapter.update(null, null, false);
        }
    }

    /**
     * Acts only when the panel exists and is on screen. It toggles whichever indicator is checked,
     * testing grade, then subject, then word, or passes null when none is checked, and it returns
     * true in every case.
     */
    public boolean dismissFilter() {
        if (filterView != null && filterView.isShown()) {
            toggleFilter(
                    gradeFilter.isChecked() ? gradeFilter : subjectFilter
                            .isChecked() ? subjectFilter : wordFilter
                            .isChecked() ? wordFilter : null, false);
        }
        return true;
    }
}
