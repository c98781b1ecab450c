/*
 * Lists the drawer entries through one shared adapter and opens a screen for each tapped row,
 * sliding it in from the right and then closing the drawer. The user header is reloaded through a
 * content observer on the user table. The observer is registered when the view is created and
 * fired once straight away by refresh. When the view goes away it is unregistered, and any running
 * user task is cancelled. The host must call setup before the drawer can be opened. A back press
 * first closes an open drawer, then pops a page stacked over the home page.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.content.UserTable;
import com.jalrevex.math.module.User;
import com.zyt.common.ResumableFragment;

/**
 * The side drawer of the main screen: the user header and the entries that open the other
 * screens, with "new" dots for messages, feedback replies and updates.
 */
public class DrawerFragment extends ResumableFragment implements AdapterView.OnItemClickListener {

    /**
     * Each constant is both the list position and the index into drawerItems. Position 7, the
     * invite entry, has no constant and is reached through the default branch of onItemClick.
     */
    private static final int ITEM_COMPOSITION = 1;
    private static final int ITEM_HISTORY = 2;
    private static final int ITEM_FAVORITE = 3;
    private static final int ITEM_MESSAGE = 4;
    private static final int ITEM_FEEDBACK = 5;
    private static final int ITEM_SETTINGS = 6;

    /** Slot 0 stands for the user header. */
    final DrawerItem[] drawerItems = {
            null,
            new DrawerItem(android.R.drawable.ic_menu_search, R.string.drawer_composition),
            new DrawerItem(android.R.drawable.ic_menu_recent_history, R.string.drawer_history),
            new DrawerItem(android.R.drawable.btn_star_big_off, R.string.title_favorite),
            new DrawerItem(android.R.drawable.ic_dialog_email, R.string.drawer_message),
            new DrawerItem(android.R.drawable.ic_menu_edit, R.string.drawer_feedback),
            new DrawerItem(android.R.drawable.ic_menu_preferences, R.string.drawer_settings),
            new DrawerItem(android.R.drawable.ic_menu_share, R.string.drawer_invite),
    };

    /**
     * Passed to the profile screen when the header row is tapped; while it is null the profile
     * screen is opened without it.
     */
    User user;
    /**
     * Built with this fragment; setDot flips an item's flag and then notifies this adapter so the
     * dot is redrawn.
     */
    final DrawerAdapter adapter = new DrawerAdapter(this);
    /**
     * Cancelled in onDestroyView when present, so it does not outlive the view.
     */
    DrawerUserLoader userTask;
    private DrawerUserObserver userObserver;

    /**
     * Both stay null until setup runs; openDrawer needs them, while onFragmentBackPressed and
     * onItemClick check drawerLayout for null first.
     */
    private DrawerLayout drawerLayout;
    private View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) findView(R.id.drawer_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // The observer must exist before refresh below, because refresh calls straight into it.
        // Passing true also reports changes to URIs under the user table.
        userObserver = new DrawerUserObserver(this);
        getActivity().getContentResolver().registerContentObserver(UserTable.CONTENT_URI, true, userObserver);
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated, so later table changes no longer reach
        // this fragment once its view is gone.
        getActivity().getContentResolver().unregisterContentObserver(userObserver);
        if (userTask != null) {
            userTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Ties the drawer to its layout.
     *
     * @param fragmentId the id of this fragment in the layout
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        // Looks the fragment's own container up in the activity, so this must run while the
        // fragment is attached to its activity.
        containerView = getActivity().findViewById(fragmentId);
    }

    void openDrawer() {
        drawerLayout.openDrawer(containerView);
    }

    /**
     * Reloads the user header.
     */
    public void refresh() {
        // A manual refresh takes the same path as a change reported on the user table.
        userObserver.onChange(false);
    }

    public void setMessageDot(boolean show) {
        setDot(ITEM_MESSAGE, show);
    }

    public void setFeedbackDot(boolean show) {
        setDot(ITEM_FEEDBACK, show);
    }

    public void setUpdateDot(boolean show) {
        setDot(ITEM_SETTINGS, show);
    }

    /**
     * item must be between 1 and 7; slot 0 holds no DrawerItem.
     */
    private void setDot(int item, boolean show) {
        drawerItems[item].isNew = show;
        adapter.notifyDataSetChanged();
    }

    /**
     * The page shown over the home page in the main container, or null.
     */
    public Fragment getCurrentFragment() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        // The home page itself counts as no page. So with only the home page showing this returns
        // null, and the back press is left to the activity.
        return f == null || "HomeFragment".equals(f.getTag()) ? null : f;
    }

    /**
     * Closes the open drawer, or goes back from a page over the home page.
     */
    @Override
    public boolean onFragmentBackPressed() {
        // The drawer is checked first, so a back press with the drawer open over a stacked page
        // only closes the drawer.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(containerView)) {
            drawerLayout.closeDrawer(containerView);
            return true;
        }
        if (getCurrentFragment() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (position) {
            // Position 0 is the user header.
            case 0:
                intent = new Intent(getActivityContext(), ProfileActivity.class);
                if (user != null) {
                    intent.putExtra("args-user-info", user);
                }
                break;
            case ITEM_COMPOSITION:
                intent = new Intent(getActivityContext(), CompositionSearchActivity.class);
                break;
            case ITEM_HISTORY:
                intent = new Intent(getActivityContext(), HistoryActivity.class);
                break;
            case ITEM_FAVORITE:
                intent = new Intent(getActivityContext(), FavoriteActivity.class);
                break;
            case ITEM_MESSAGE:
                intent = new Intent(getActivityContext(), MathReportActivity.class);
                break;
            case ITEM_FEEDBACK:
                intent = new Intent(getActivityContext(), FeedbackActivity.class);
                break;
            case ITEM_SETTINGS:
                intent = new Intent(getActivityContext(), SettingsActivity.class);
                break;
            // Covers position 7, the invite entry.
            default:
                intent = new Intent(getActivityContext(), InviteWechatActivity.class);
                break;
        }
        startActivity(intent);
        // Placed right after startActivity so the slide applies to the screen just started.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // setup may not have run yet, so drawerLayout can still be null here.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(containerView);
        }
    }
}
