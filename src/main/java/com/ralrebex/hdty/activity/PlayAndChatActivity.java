/*
 * Switches between two child activities kept in a LocalActivityManager, showing one decor view at
 * a time in mContent. The page name serves as the child's id, so getCurrentPage finds the child
 * shown. refreshUI and onTabActivityResult both reach that child through getCurrentPage. The play
 * page is shown first.
 */
package com.ralrebex.hdty.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;

/**
 * Tab "play every day" of TabActivity: holds the daily web quiz (PlayEverydayActivity) and the daily
 * chat rooms (ChatsEverydayActivity) under two switches. Refreshes and results go to the page shown.
 */
@SuppressWarnings("deprecation")
public class PlayAndChatActivity extends ActivityGroup implements TabActivity.OnTabActivityResultListener,
        View.OnClickListener {

    private static final String TAG = "PlayAndChatActivity";
    private static final String PAGE_PLAY = "play";
    private static final String PAGE_CHAT = "chat";

    private FrameLayout mContent;
    private TextView mPlayTab;
    private TextView mChatTab;
    private String mCurrentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_chat_tab);
        mContent = (FrameLayout) findViewById(R.id.fl_play_chat_content);
        mPlayTab = (TextView) findViewById(R.id.tv_play_everyday_tab);
        mChatTab = (TextView) findViewById(R.id.tv_chats_everyday_tab);
        mPlayTab.setOnClickListener(this);
        mChatTab.setOnClickListener(this);
        showPage(PAGE_PLAY);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the chat switch counts as the play switch.
        String page = v.getId() == R.id.tv_chats_everyday_tab ? PAGE_CHAT : PAGE_PLAY;
        // Tapping the switch already shown does nothing; a real switch also reloads the newly
        // shown page.
        if (!page.equals(mCurrentPage)) {
            showPage(page);
            refreshUI();
        }
    }

    private void showPage(String page) {
        mCurrentPage = page;
        Class<?> cls = PAGE_CHAT.equals(page) ? ChatsEverydayActivity.class : PlayEverydayActivity.class;
        Intent intent = new Intent(this, cls);
        // The child is started under its page name, so getCurrentPage can later fetch this same
        // child through mCurrentPage.
        View view = getLocalActivityManager().startActivity(page, intent).getDecorView();
        // The old page's view is removed first, so the frame holds only the page just shown.
        mContent.removeAllViews();
        mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The shown switch is selected and uses home_tv_time_unstart as its text colour; the other
        // switch is unselected and white.
        mPlayTab.setSelected(PAGE_PLAY.equals(page));
        mChatTab.setSelected(PAGE_CHAT.equals(page));
        mPlayTab.setTextColor(getResources().getColor(PAGE_PLAY.equals(page) ? R.color.home_tv_time_unstart
                : R.color.text_white));
        mChatTab.setTextColor(getResources().getColor(PAGE_CHAT.equals(page) ? R.color.home_tv_time_unstart
                : R.color.text_white));
    }

    /** The page shown now. */
    public Activity getCurrentPage() {
        return getLocalActivityManager().getActivity(mCurrentPage);
    }

    /** Called by TabActivity when this tab is shown or the app comes back: reloads the page shown. */
    public void refreshUI() {
        Activity page = getCurrentPage();
        Console.d(TAG, "refreshUI " + page);
        // Only pages based on BaseNetActivity are reloaded; any other page, or no page, is left
        // alone.
        if (page instanceof BaseNetActivity) {
            ((BaseNetActivity) page).refreshData();
        }
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        Activity page = getCurrentPage();
        // A result reaches the page only if the page implements the listener; otherwise it is
        // dropped.
        if (page instanceof TabActivity.OnTabActivityResultListener) {
            ((TabActivity.OnTabActivityResultListener) page).onTabActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to this group directly take the same path as those passed on by
        // TabActivity.
        onTabActivityResult(requestCode, resultCode, data);
    }
}
