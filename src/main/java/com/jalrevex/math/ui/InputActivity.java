/*
 * Search input screen where the user types a query as article text or with a math keypad, then
 * hands the query to ResultActivity. onCreate binds the views and measures the screen width that
 * sizes and moves the tab indicator line. It then reads launch extras that choose the starting
 * mode, prefill the query and mark the screen as floating, and only after that attaches the
 * listeners. Tab switches set articleSearchMode, which doSearch turns into subjectID 99 or 0.
 * doSearch also records a History entry, starts the result screen and finishes this one. The soft
 * keyboard is shown on resume and hidden on pause and destroy.
 */
package com.jalrevex.math.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.module.History;
import com.jalrevex.math.module.HistoryType;
import com.jalrevex.math.push.MessageReceiver;
import com.jalrevex.math.push.PushMessage;
import com.jalrevex.math.ui.listener.PushMessageListener;
import com.jalrevex.math.util.DensityUtils;
import com.jalrevex.math.widget.MathKeypad;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索输入界面
 *
 */
@Deprecated
@SuppressLint("NewApi")
public class InputActivity extends SwipableActivity implements PushMessageListener {

    /**
     * When true, a swipe-back closes the screen; it comes from the floating extra and is forced
     * true whenever a search_key extra arrives.
     */
    private boolean floating = false;

    private View backButton;
    private View searchButton;
    EditText searchInput;

    private TextView articleTabText;
    private TextView mathTabText;
    private View indicatorLine;
    private FrameLayout lineContainer;

    private MathKeypad mathKeypad;

    private RelativeLayout articleTab;

    /**
     * Display width in pixels, read in onCreate before setupIndicator; the indicator's width,
     * margin and travel distance are all fractions of it.
     */
    private int screenWidth;

    /**
     * 是否是文字搜索
     */
    boolean articleSearchMode = true;

    /**
     * 指示线移动
     *
     * @param right 为true时右移半个屏幕宽度，否则回到起始位置
     */
    private void moveIndicator(boolean right) {
        // The line only moves translationX between 0 and half the screen width. For example, with
        // 1080 px the line spans 135–405 px under the article tab and shifts 540 px to 675–945 px
        // under the math tab.
        ObjectAnimator moveAnimation;
        if (right) {
            moveAnimation = ObjectAnimator.ofFloat(indicatorLine, "translationX", 0.5f * screenWidth);
        } else {
            moveAnimation = ObjectAnimator.ofFloat(indicatorLine, "translationX", 0f);
        }
        // Given only an end value, the animator takes the current translationX as its start value.
        moveAnimation.setDuration(200);
        moveAnimation.start();
    }

    /**
     * 搜索文字按钮点击事件
     */
    final void onSearchClicked(boolean isArticleSearch) {

        // Stored first, so doSearch derives subjectID from this argument rather than from the last
        // tab switch.
        articleSearchMode = isArticleSearch;
        MobclickAgent.onEvent(this, "input_click", "文字搜索按钮");
        // 隐藏键盘
        toggleKeyboard(false);
        // When offline, ErrorActivity opens with error_code no_network and the method returns
        // without searching; finish is not called, so this screen stays underneath.
        JalrevexApplication application = JalrevexApplication.getInstance();
        if (!application.isNetworkAvailable()) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.putExtra("error_code", "no_network");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return;
        }
        String key = searchInput.getText().toString();
        // Whitespace-only input is ignored, but a non-blank key is passed untrimmed, so " x+1 " is
        // searched with its spaces.
        if (key.trim().length() > 0) {
            doSearch(key);
        }
    }

    /**
     * 切换键盘显示模式
     *
     * @param show 将要改变成的模式
     */
    final void toggleKeyboard(boolean show) {

        // If the input method is not yet serving searchInput, toggleSoftInput forces it open for
        // the window; otherwise showSoftInput targets the field directly.
        if (show) {
            InputMethodManager imm = (InputMethodManager) InputActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isActive(searchInput)) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }

        } else {
            // Focus is moved to the keypad first, taking it off searchInput; the input method is
            // then hidden through the field's window token.
            mathKeypad.requestFocus();
            InputMethodManager imm = (InputMethodManager) InputActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0)) {
            }
        }
    }

    /**
     * 设置indicator横线
     */
    private void setupIndicator() {

        // 创建app主色的View作为横线
        indicatorLine = new View(this);
        indicatorLine.setBackgroundColor(this.getResources().getColor(
                R.color.app_color));
        // The line must be added to the container before getLayoutParams, because addView is what
        // gives it FrameLayout params; without that step the call returns null and the cast below
        // fails.
        lineContainer.addView(indicatorLine);

        // 设置View的宽度为屏幕宽度的25%
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLine
                .getLayoutParams();
        // 2 dp is converted to pixels for the current density.
        params.height = DensityUtils.dpToPx(this, 2.0f);
        params.width = (int) (screenWidth * 0.25f);
        indicatorLine.setLayoutParams(params);

        // 设置View的左margin为屏幕宽度的12.5%
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) indicatorLine
                .getLayoutParams();
        // The 12.5% margin plus half of the 25% width puts the line's centre at 25% of the screen,
        // the middle of the left half; on a 1080 px screen that is 270 px.
        mlp.setMargins((int) (screenWidth * 0.125f), 0, 0, 0);
        indicatorLine.setLayoutParams(mlp);

    }

    /**
     * 设置各种事件监听器
     */
    private void bindListeners() {

        // Must run after onCreate has bound every view field, because each listener is attached to
        // one of them.
        backButton.setOnClickListener(new BackClickListener(this));

        // 数学搜索、文字搜索按钮点击事件
        searchButton.setOnClickListener(new SearchClickListener(this));

        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        searchInput.setOnTouchListener(new SearchTouchListener(this,
                searchInput));

        searchInput.setOnClickListener(new SearchFieldClickListener(this));

        searchInput.setOnEditorActionListener(new EditorActionListener(this));

        // A single KeypadKeyListener instance receives the keypad's key events.
        KeypadKeyListener keyListener = new KeypadKeyListener(this);

        mathKeypad.setOnJalrevexKeyListener(keyListener);

        mathKeypad.setOnArtivalClickListener(new ArticleClickListener(this));

        articleTab.setOnClickListener(new ArticleTabClickListener(this));

        mathTabText.setOnClickListener(new MathTabClickListener(this));
    }

    /**
     * 切换到数学搜索模式
     */
    final void switchToMath() {
        // Math mode leaves articleSearchMode false, so doSearch sends subjectID 0.
        articleSearchMode = false;
        // Hint, keypad mode, tab colours and indicator position change together so the UI matches
        // the mode; switchToArticle reverses each step.
        String searchDefaultText = this.getResources().getString(
                R.string.search_math_hint);
        searchInput.setHint(searchDefaultText);
        mathKeypad.setMathMode(true);

        // 颜色切换
        articleTabText.setTextColor(this.getResources().getColor(
                R.color.input_text_color));
        mathTabText.setTextColor(this.getResources().getColor(
                R.color.app_color));

        // 指示线移动
        moveIndicator(true);
    }

    /**
     * 切换到文字搜索模式
     */
    final void switchToArticle() {

        // Article mode sets articleSearchMode true, so doSearch sends subjectID 99.
        articleSearchMode = true;
        String searchDefaultText = this.getResources().getString(
                R.string.search_artical_hint);
        searchInput.setHint(searchDefaultText);
        mathKeypad.setMathMode(false);

        // 颜色切换
        articleTabText.setTextColor(InputActivity.this.getResources().getColor(
                R.color.app_color));
        mathTabText.setTextColor(InputActivity.this.getResources().getColor(
                R.color.input_text_color));

        // 指示线移动
        moveIndicator(false);
    }

    @Override
    protected void onSwipeMove() {
        // NOP
    }

    @Override
    protected void onSwipeBack() {
        // Swipe-back closes the screen only when floating; in every other case the swipe does
        // nothing here.
        if (floating) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onSwipeEnd() {
        // NOP
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        setupSwipe();

        // 绑定控件
        backButton = findViewById(R.id.back);
        searchButton = findViewById(R.id.btn_search);
        searchInput = (EditText) findViewById(R.id.search);

        // 获取屏幕宽度
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The default display's metrics supply the pixel width and densityDpi that the indicator
        // and the keypad both depend on.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        int densityDpi = outMetrics.densityDpi;
        lineContainer = (FrameLayout) findViewById(R.id.fl_line_container);

        // Depends on screenWidth and lineContainer, so it has to come after both are assigned.
        setupIndicator();
        articleTab = (RelativeLayout) findViewById(R.id.rl_tab_search_artical);
        articleTabText = (TextView) findViewById(R.id.tv_tab_search_artical);
        mathTabText = (TextView) findViewById(R.id.tv_tab_search_math);

        // 设置键盘
        mathKeypad = (MathKeypad) findViewById(R.id.mathkeyboardview);
        mathKeypad.setScreenWidth(screenWidth);
        mathKeypad.setDensityDpi(densityDpi);

        Intent intent = getIntent();
        // When the extra is absent or false, the screen opens in article mode with the keypad
        // hidden; when true, it switches to math and shows the keypad.
        boolean isShowKeypad = intent.getBooleanExtra("isShowMathKeypad", false);
        // switchToMath recolours articleTabText and mathTabText, so the tab views must already be
        // bound at this point.
        if (isShowKeypad) {
            switchToMath();
        }
        // Overrides any mode switchToMath set: a keypad launch ends with articleSearchMode false
        // (subject 0), otherwise true (subject 99).
        articleSearchMode = !isShowKeypad;
        // Any exception thrown while showing or hiding the keypad is printed and ignored, so
        // creation continues.
        try {
            mathKeypad.setKeypadVisible(isShowKeypad);

        } catch (Exception e) {
            e.printStackTrace();
        }

        floating = intent.getBooleanExtra("floating", false);

        String key = "";
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("search_key")) {
                // A search_key extra of any type is turned into text with toString and prefills
                // the query; it also makes the screen floating, overriding the floating extra.
                key = intent.getExtras().get("search_key").toString();
                floating = true;
            }
            if (intent.getExtras().containsKey("isFromResult")) {
                // When opened from the result screen, the field shows a search icon on the left
                // and a clear icon on the right. Each icon is bounded to its minimum size, because
                // setCompoundDrawables draws with the drawables' own bounds.
                if (intent.getBooleanExtra("isFromResult", false)) {
                    Drawable serachIcon = this.getResources().getDrawable(
                            R.drawable.search_icon);
                    serachIcon.setBounds(0, 0,
                            serachIcon.getMinimumWidth(),
                            serachIcon.getMinimumHeight());

                    Drawable clearIcon = this.getResources().getDrawable(
                            R.drawable.normal_cleaninput);
                    clearIcon.setBounds(0, 0,
                            clearIcon.getMinimumWidth(),
                            clearIcon.getMinimumHeight());

                    searchInput.setCompoundDrawables(serachIcon, null, clearIcon, null);
                }
            }
        }

        // The key stays empty when no search_key extra was given; the cursor is placed after the
        // prefilled text.
        searchInput.setText(key);
        searchInput.setSelection(key.length());
        // Listeners are bound only after the prefill, so the text watcher does not react to the
        // setText above.
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // 取消推送消息监听
        MessageReceiver.unregister(this);

        super.onDestroy();
        toggleKeyboard(false);
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
        // Hiding here pairs with the show in onResume, so the keyboard does not stay up while the
        // screen is paused.
        toggleKeyboard(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested before toggleKeyboard(true), so the input method attaches to the
        // search field.
        searchInput.requestFocus();

        MobclickAgent.onResume(this);
        toggleKeyboard(true);
    }

    /**
     * 进行正式的搜索操作
     *
     * @param searchKey 搜索关键字
     */
    protected void doSearch(final String searchKey) {
        Intent intent = new Intent(getActivityContext(), ResultActivity.class);
        // If flag-new-result is set on the launch intent, results open in a separate task
        // (NEW_TASK|MULTIPLE_TASK); otherwise CLEAR_TOP clears activities above an existing
        // ResultActivity in its task.
        boolean newResult = getIntent().getBooleanExtra(
                "flag-new-result", false);
        // Article mode gives 99 and math mode gives 0; the same value goes into both the intent
        // and the history entry.
        int subjectID = articleSearchMode ? 99 : 0;
        if (newResult) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("search_key", searchKey);
        intent.putExtra("subjectID", subjectID);

        // 写入搜索缓存
        History history = new History(1, searchKey,
                "", "", 0, System.currentTimeMillis(), subjectID, HistoryType.NONE);
        // The search is written to history before the result screen starts.
        HistoryWriter hw = new HistoryWriter(this);
        hw.write(new History[]{history});

        // ACTION_SEND is only an action on an explicit intent; the ResultActivity component still
        // decides the target.
        intent.setAction(Intent.ACTION_SEND);
        startActivity(intent);
        // Finishing right after starting the results removes this input screen from the back
        // stack.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    public void onPushMessage(PushMessage message) {

    }

}
