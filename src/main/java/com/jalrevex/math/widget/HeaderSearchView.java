/*
 * A title bar with a left label, a right label and a search field. Its attributes are read in the
 * constructor, but they reach the child views only after onFinishInflate has looked those views
 * up. Each setter stores its value in a field and pushes it to its child only if that child
 * exists, so the same setters work before and after inflation. Clicks on the four children and the
 * Enter key are all handled here: the class shows or hides the soft keyboard and forwards the
 * events to a SearchViewListener, while text edits go to a HeaderSearchListener.
 */
package com.jalrevex.math.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.umeng.analytics.MobclickAgent;

public class HeaderSearchView extends RelativeLayout implements TextWatcher,
        View.OnClickListener, View.OnKeyListener {

    /**
     * These fields hold the child views' state while the children are still unresolved;
     * onFinishInflate replays them onto the children.
     */
    private String hint;

    private String leftText;

    private String rightText;

    private String keyword;

    private int leftIconRes;

    private int rightIconRes;

    private int clearIconRes;

    private boolean editable;

    private boolean searchHidden;

    /**
     * The constructor overwrites this default with the showClearButton attribute, which defaults
     * to false.
     */
    private boolean showClearButton = true;

    private boolean autoFocus = true; // 设置可编辑的情况下，是否自动获取焦点，默认是true

    private TextView leftView;

    private TextView rightView;

    private EditText searchEdit;

    private ImageView clearIcon;

    private SearchViewListener listener;

    private HeaderSearchListener textListener;

    public HeaderSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public HeaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        // The layout's children are attached here, but the child fields stay null until
        // onFinishInflate, so the setters called below only record values.
        LayoutInflater.from(context).inflate(R.layout.header_search_view, this, true);
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.HeaderSearchView, defStyleAttr, 0);
        // getResourceId returns 0 for an absent attribute, so each of these setters runs only for
        // attributes given in XML.
        int leftIconRes = typedArr.getResourceId(R.styleable.HeaderSearchView_leftIcon, 0);
        if (leftIconRes > 0) {
            setLeftIcon(leftIconRes);
        }
        int leftTextRes = typedArr.getResourceId(R.styleable.HeaderSearchView_leftText, 0);
        if (leftTextRes > 0) {
            setLeftText(leftTextRes);
        }
        int rightIconRes = typedArr.getResourceId(R.styleable.HeaderSearchView_rightIcon, 0);
        if (rightIconRes > 0) {
            setRightIcon(rightIconRes);
        }
        int rightTextRes = typedArr.getResourceId(R.styleable.HeaderSearchView_rightText, 0);
        if (rightTextRes > 0) {
            setRightText(rightTextRes);
        }
        int hintRes = typedArr.getResourceId(R.styleable.HeaderSearchView_hint, 0);
        if (hintRes > 0) {
            setHint(hintRes);
        }
        int clearIconRes = typedArr.getResourceId(R.styleable.HeaderSearchView_clearIcon, 0);
        if (clearIconRes > 0) {
            setClearIcon(clearIconRes);
        }
        searchHidden = typedArr.getBoolean(R.styleable.HeaderSearchView_searchHidden, false);
        setSearchHidden(searchHidden);
        setEditable(typedArr.getBoolean(R.styleable.HeaderSearchView_editable, false));
        setShowClearButton(typedArr.getBoolean(R.styleable.HeaderSearchView_showClearButton, false));
        // This is read last and is consulted only in onFinishInflate, and only when editable is
        // true.
        autoFocus = typedArr.getBoolean(R.styleable.HeaderSearchView_autoFocus, true);
        typedArr.recycle();
    }

    public HeaderSearchView setLeftText(int leftText) {
        // A resource id of 0 or less becomes an empty string instead of a resource lookup.
        return setLeftText(leftText > 0 ? getResources().getString(leftText) : "");
    }

    public HeaderSearchView setListener(SearchViewListener listener) {
        this.listener = listener;
        return this;
    }

    public HeaderSearchView setTextListener(HeaderSearchListener listener) {
        textListener = listener;
        return this;
    }

    public HeaderSearchView setRightViewVisible(boolean visible) {
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Once the text watcher is attached, setText also fires afterTextChanged, so the text listener
     * sees keywords set from code too. Here the clear icon shows only for non-empty text with
     * showClearButton on, and the field's focusability follows editable.
     */
    public HeaderSearchView setKeyword(String keyword) {
        this.keyword = keyword;
        if (searchEdit != null) {
            searchEdit.setText(keyword);
            if (!TextUtils.isEmpty(keyword) && showClearButton)
                clearIcon.setVisibility(View.VISIBLE);
            else
                clearIcon.setVisibility(View.GONE);
            searchEdit.setCursorVisible(editable);
            searchEdit.setFocusable(editable);
        }
        return this;
    }

    public HeaderSearchView setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Index 2 is the right compound drawable, which setClearIcon sets. Only when it is absent
        // does the separate clear ImageView track whether the text is empty.
        if (searchEdit.getCompoundDrawables()[2] == null) {
            if (!TextUtils.isEmpty(s.toString())) {
                if (clearIcon.getVisibility() == View.GONE)
                    clearIcon.setVisibility(View.VISIBLE);
            } else {
                if (clearIcon.getVisibility() == View.VISIBLE)
                    clearIcon.setVisibility(View.GONE);
            }
        }

        if (textListener != null) {
            // The listener receives the full current text after every change, including the empty
            // string that a clear produces.
            textListener.onKeywordChanged(s.toString());
        }
    }

    public HeaderSearchView setRightText(int rightText) {
        return setRightText(rightText > 0 ? getResources().getString(rightText) : "");
    }

    public HeaderSearchView setLeftText(String leftText) {
        this.leftText = leftText;
        if (leftView != null) {
            leftView.setText(leftText);
        }
        return this;
    }

    public HeaderSearchView setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public HeaderSearchView setLeftIcon(int leftIconRes) {
        this.leftIconRes = leftIconRes;
        if (leftView != null) {
            // A resource id of 0 removes the left drawable, and that is what onFinishInflate
            // applies when no icon was configured.
            leftView.setCompoundDrawablesWithIntrinsicBounds(leftIconRes, 0, 0, 0);
        }
        return this;
    }

    public HeaderSearchView setRightText(String rightText) {
        this.rightText = rightText;
        if (rightView != null) {
            rightView.setText(rightText);
        }
        return this;
    }

    public HeaderSearchView setSearchHidden(boolean searchHidden) {
        this.searchHidden = searchHidden;
        if (searchEdit != null) {
            searchEdit.setVisibility(searchHidden ? View.GONE : View.VISIBLE);
            // Layout params may not exist yet, so a fallback built from the current size is used.
            // Only its height is changed: top_header_height when the field is hidden,
            // top_header_search_height otherwise.
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (null == lp) {
                lp = new ViewGroup.LayoutParams(getWidth(), getHeight());
            }

            lp.height = getResources().getDimensionPixelSize(searchHidden ? R.dimen.top_header_height : R.dimen.top_header_search_height);
            setLayoutParams(lp);
        }
        return this;
    }

    public HeaderSearchView setRightIcon(int rightIconRes) {
        this.rightIconRes = rightIconRes;
        if (rightView != null) {
            rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconRes, 0);
        }
        return this;
    }

    public HeaderSearchView setHint(String hint) {
        this.hint = hint;
        if (searchEdit != null) {
            searchEdit.setHint(hint);
        }
        return this;
    }

    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (show) {
                // If the field is not the active input target, the keyboard is toggled on by
                // force; otherwise it is shown for the field directly. Focus is requested after
                // either call.
                if (!imm.isActive(searchEdit)) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
                }
                searchEdit.requestFocus();
            } else {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    public HeaderSearchView setHint(int hint) {
        return setHint(hint > 0 ? getResources().getString(hint) : "");
    }

    public HeaderSearchView setClearIcon(int clearIconRes) {
        this.clearIconRes = clearIconRes;
        if (searchEdit != null) {
            // The clear icon becomes the field's right drawable, so afterTextChanged stops
            // managing the separate clear ImageView. An id of 0 removes all of the field's
            // compound drawables.
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    clearIconRes, 0);
        }
        return this;
    }

    public Activity getActivity() {
        // The cast throws ClassCastException when the view's context is not an Activity.
        return (Activity) getContext();
    }

    public String getSearchKeyword() {
        // Before the field exists, this returns the last keyword set from code; after that, it
        // reads the live text and caches it in keyword.
        if (searchEdit != null) {
            keyword = searchEdit.getText().toString();
        }
        return keyword;
    }

    @Override
    public void onClick(View v) {
        // With editable off, a tap on the clear icon is replayed as a click on the field, which
        // reaches the searchEdit branch and so onSearchViewClick. Without a listener, the tap does
        // nothing.
        if (v == clearIcon) {
            if (editable) {
                // Clearing goes through setKeyword, which hides the clear icon and, through the
                // text watcher, reports an empty keyword.
                setKeyword("");
            } else {
                if (listener != null)
                    searchEdit.performClick();
            }
        } else if (v == searchEdit) {
            if (editable) {
                showKeyboard(true);
            }
            if (listener != null)
                listener.onSearchViewClick(searchEdit, editable);
        } else if (v == leftView) {
            if (editable) {
                showKeyboard(false);
            }
            if (listener != null)
                listener.onLeftViewClick(leftView, editable);
        } else if (v == rightView) {
            if (editable) {
                showKeyboard(false);
            }
            if (listener != null) {
                listener.onRightViewClick(rightView, editable);
                // doSearch follows onRightViewClick, and only for an editable field. onKey reaches
                // this branch through rightView.performClick, so Enter and the right view start
                // the same search.
                if (editable) {
                    listener.doSearch(this, getSearchKeyword());
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are found first and the stored values replayed next. Listeners are attached
        // last, so replaying the keyword neither notifies the text listener nor triggers clicks.
        leftView = (TextView) findViewById(R.id.left_view);
        rightView = (TextView) findViewById(R.id.right_view);
        searchEdit = (EditText) findViewById(R.id.search);
        clearIcon = (ImageView) findViewById(R.id.clear);

        setLeftText(leftText);
        setLeftIcon(leftIconRes);
        setRightText(rightText);
        setRightIcon(rightIconRes);
        setHint(hint);
        setKeyword(keyword);
        setSearchHidden(searchHidden);
        setShowClearButton(showClearButton);
        setClearIcon(clearIconRes);

        // A non-editable field loses its cursor and focusability, so a tap arrives at onClick
        // instead of placing a cursor.
        if (!editable) {
            searchEdit.setCursorVisible(false);
            searchEdit.setFocusable(false);
        } else {
            // An editable field with autoFocus on takes focus and opens the keyboard as soon as it
            // is inflated.
            if (autoFocus) {
                searchEdit.requestFocus();
                showKeyboard(true);
            }
        }

        searchEdit.setOnClickListener(this);
        searchEdit.setOnKeyListener(this);
        searchEdit.addTextChangedListener(this);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
    }

    /**
     * Enter is consumed only when a listener is set. On its release it logs an analytics event,
     * notifies the listener, and then follows the same path as tapping the right view.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    MobclickAgent.onEvent(getContext(), "search_keyboard");
                    listener.onKeyboardSearchClick(editable);
                    rightView.performClick();
                }
                // Both the down and up events of Enter are reported as handled, though only the up
                // event acts.
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
