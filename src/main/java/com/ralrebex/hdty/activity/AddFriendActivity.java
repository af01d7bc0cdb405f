/*
 * Searches users by the typed text and sends friend invitations from a paged drop-down list;
 * before any search it shows a recommended list. Each request (recommend, search page, invite)
 * runs on a new thread that gets this activity and the shared handler, and answers come back as
 * handler messages. doSucceed (reached through message 11 in BaseNetActivity) shows
 * recommendations, while search pages, invite outcomes and search errors are handled in runInUI.
 * mCurrentPage ties these together: page 1 replaces the list and sets mTotalPage, higher pages
 * append, and the bottom listener advances it. mSearchKey stays null until the first search, which
 * makes doSucceed drop recommendations and makes refreshData retry the search.
 */
package com.ralrebex.hdty.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.QueryUsersAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.QueryUser;
import com.ralrebex.hdty.model.QueryUsers;
import com.ralrebex.hdty.runnable.InviteFriendRunnable;
import com.ralrebex.hdty.runnable.QueryUserRunnable;
import com.ralrebex.hdty.runnable.RecommendUserRunnable;
import com.ralrebex.hdty.widget.DropDownListView;
import com.ralrebex.hdty.widget.RalrebexToast;

public class AddFriendActivity extends BaseNetActivity {
    private static final String TAG = AddFriendActivity.class.getName();
    /**
     * Caps mTotalPage: a search reporting 35 pages is treated as 20, so the footer stops offering
     * more pages after page 20.
     */
    private static final int MAX_PAGES = 20;
    /**
     * Page number of a fresh search; results for it replace the list, and results for higher pages
     * are appended.
     */
    private static final int DEFAULT_CURRENT_PAGE = 1;
    private ImageButton mBack;
    private EditText mSearchText;
    private Button mSearch;
    private ImageButton mClear;

    private QueryUsers mUser;
    private String mSearchKey;
    private TextView mIsRecommend;
    private ImageView mDivider;

    private Thread mQueryUserThread;
    private Thread mRecommendUserThread;
    private Thread mAddFriendThread;
    /**
     * Target of the latest addFriend call; message 331 uses it to find the row to reset. Each call
     * overwrites it.
     */
    private String mInviteTargetId;
    private DropDownListView mListView;
    private QueryUsersAdapter mAdapter;
    private RalrebexToast mToast;
    /**
     * -1 until a search or a bottom scroll sets it; at -1 a search result matches neither the
     * replace nor the append branch in runInUI.
     */
    private int mCurrentPage = -1;
    /**
     * -1 until a page-1 result stores min(totalPage, MAX_PAGES).
     */
    private int mTotalPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        super.findView();
        mBack = (ImageButton) findViewById(R.id.ib_add_friend_back);
        mSearch = (Button) findViewById(R.id.ib_search_user);
        mSearchText = (EditText) findViewById(R.id.edt_search_user);
        mListView = (DropDownListView) findViewById(R.id.lv_add_friend);
        mClear = (ImageButton) findViewById(R.id.ib_add_friend_clear);
        mIsRecommend = (TextView) findViewById(R.id.tv_add_friend_recommend);
        mDivider = (ImageView) findViewById(R.id.iv_add_friend_divider);

    }

    @Override
    public void setListener() {
        super.setListener();
        mBack.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is marked as loading before the next page is requested. queryUser
                // rereads the text box only for page 1, so later pages keep using the stored
                // mSearchKey even if the text was edited.
                mListView.onBottomBegin();
                mCurrentPage++;
                queryUser(mCurrentPage);
            }
        });
    }

    @Override
    public void init() {
        // Runs before mToast and mAdapter exist. Its answers arrive as handler messages, which the
        // UI thread handles only after onCreate returns, so the adapter is set by then.
        recommendUser();
        mToast = new RalrebexToast(this);
        mAdapter = new QueryUsersAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        Console.d(TAG, "onclick @ " + v.getClass().getName());
        super.onClick(v);
        switch (v.getId()) {
        case R.id.ib_add_friend_back:
            finish();
            break;
        case R.id.ib_search_user:
            Console.d(TAG, "query user button onClick");
            // The page is reset before the text is checked, so a blank search also resets the
            // counter.
            mCurrentPage = DEFAULT_CURRENT_PAGE;
            String nickName = getSearchText();
            // getSearchText already trims. A blank entry shows a toast, sends no request and
            // leaves mSearchKey as it was.
            if (nickName != null && nickName.trim().length() > 0) {
                queryUser(mCurrentPage);
                // The keyboard is hidden only when a request was actually started.
                InputMethodManager search = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                search.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
                Console.d(TAG, "query user nickName like " + nickName + " & page is " + mCurrentPage);
            } else {
                mToast.showToast(getString(R.string.search_text_error));
            }

            break;
        case R.id.ib_add_friend_clear:
            mSearchText.setText("");
            break;
        default:
            break;
        }

    }

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        switch (msg.what) {
        // Carries a QueryUsers page of search results in msg.obj.
        case 344:
            hiddenAllExceptionView();
            QueryUsers users = (QueryUsers) msg.obj;
            if (null != users && null != users.users && users.users.size() > 0) {
                if (View.GONE == mListView.getVisibility()) {
                    mListView.setVisibility(View.VISIBLE);
                }
                // Page 1 stops the spinner, hides the recommendation label and divider, replaces
                // the adapter contents and records the page count.
                if (DEFAULT_CURRENT_PAGE == mCurrentPage) {
                    stopLoading();
                    if (mIsRecommend.getVisibility() == View.VISIBLE) {
                        mIsRecommend.setVisibility(View.GONE);
                    }
                    if (mDivider.getVisibility() == View.VISIBLE) {
                        mDivider.setVisibility(View.GONE);
                    }
                    mAdapter.clearData();
                    mAdapter.addAllItem(users.users);
                    mAdapter.notifyDataSetChanged();
                    // For example, totalPage 3 gives 3, and totalPage 20 or more gives 20.
                    if (MAX_PAGES > users.totalPage) {
                        mTotalPage = users.totalPage;
                    } else {
                        mTotalPage = MAX_PAGES;
                    }
                } else if (DEFAULT_CURRENT_PAGE < mCurrentPage) {
                    // A later page ends the footer's loading state and is appended to the rows
                    // already shown.
                    mListView.onBottomComplete();
                    mAdapter.addAllItem(users.users);
                    mAdapter.notifyDataSetChanged();
                }

                // With mTotalPage 3, pages 1 and 2 keep the footer offering more, and page 3
                // switches it off.
                if (mCurrentPage < mTotalPage) {
                    mListView.setHasMore(true);
                    mListView.setOnBottomStyle(true);
                } else {
                    mListView.setHasMore(false);
                    try {
                        mListView.setOnBottomStyle(false);
                    } catch (NullPointerException e) {
                        Console.d(TAG, "NullPointerException caused by removing footerView when listView doesn't have a body");
                    }
                }
            } else {
                // An empty later page ends the footer's loading and offers no more pages.
                if (DEFAULT_CURRENT_PAGE == mCurrentPage) {
                    stopLoading();
                    if (mListView.getVisibility() == View.VISIBLE) {
                        mListView.setVisibility(View.GONE);
                    }
                    setNoDataInfo("\u6ca1\u5339\u914d\u5230\u8be5\u7528\u6237\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u6b63\u786e\u6635\u79f0\u3001GO\u4f53\u80b2ID\uff01");
                    setNoDataViewVisible();
                } else if (DEFAULT_CURRENT_PAGE < mCurrentPage) {
                    mListView.onBottomComplete();
                    mListView.setHasMore(false);
                    mListView.setOnBottomStyle(false);
                }
            }
            break;

        case 330:
            // A successful invite only shows a toast; the row keeps whatever state it already has.
            mToast.showToast(getString(R.string.invite_friend_success));
            break;

        case 331:
            // The row already says the request was sent: offer the add button again.
            mToast.showToast(getString(R.string.invite_friend_failed));
            // Rows match by userId against mInviteTargetId, and only when isFriend is 2; rows in
            // any other state are left unchanged.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                QueryUser user = (QueryUser) mAdapter.getItem(i);
                if (user.isFriend == 2 && user.userId.equals(mInviteTargetId)) {
                    user.isFriend = 0;
                }
            }
            mAdapter.notifyDataSetChanged();
            break;

        case 345:
            // On page 1 the spinner stops and a toast asks for a retry. On a later page a toast
            // shows and the footer's loading style is turned off.
            if (DEFAULT_CURRENT_PAGE == mCurrentPage) {
                stopLoading();
                mToast.showToast("\u641c\u7d22\u65f6\u53d1\u751f\u9519\u8bef\uff0c\u8bf7\u70b9\u51fb\u641c\u7d22\u6309\u94ae\u91cd\u8bd5");
            } else if (DEFAULT_CURRENT_PAGE < mCurrentPage) {
                mToast.showToast("\u52a0\u8f7d\u9519\u8bef");
                mListView.setOnBottomStyle(false);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void doSucceed(Message msg) {
        Console.d(TAG, "doSucceed");
        // Once a search has set mSearchKey, this returns early, so a recommendation result cannot
        // overwrite the search results.
        if (null != mSearchKey) {
            return;
        }
        // Recommendations are shown under the recommendation label and divider, which a page-1
        // search result hides again.
        stopLoading();
        if (View.GONE == mIsRecommend.getVisibility()) {
            mIsRecommend.setVisibility(View.VISIBLE);
        }
        if (View.GONE == mDivider.getVisibility()) {
            mDivider.setVisibility(View.VISIBLE);
        }
        mUser = (QueryUsers) msg.obj;
        if (null != mUser && null != mUser.users && mUser.users.size() > 0) {
            Console.d(TAG, "mUser is not null");
            if (View.GONE == mListView.getVisibility()) {
                mListView.setVisibility(View.VISIBLE);
            }
            // initUI appends without clearing. The footer is then turned off, because
            // recommendations offer no further pages.
            initUI();
            mListView.setHasMore(false);
            mListView.setOnBottomStyle(false);
        } else {
            Console.d(TAG, "mUser is null");
            if (mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }
            // The no-data view also serves as a retry target: tapping it reaches refreshData
            // through BaseNetActivity.onClick.
            setNoDataInfo("\u641c\u7d22\u7528\u6237\u6635\u79f0\u3001ID\uff0c\u52a0\u4e3a\u597d\u53cb\uff01");
            setNoDataViewVisible();
        }
    }

    @Override
    protected void refreshData() {
        // Retry what failed: the recommendations until a search was made, then the search.
        if (null == mSearchKey) {
            recommendUser();
        } else {
            mCurrentPage = DEFAULT_CURRENT_PAGE;
            queryUser(mCurrentPage);
        }
    }

    private void queryUser(int currentPage) {
        // Only page 1 shows the spinner and captures the trimmed text as mSearchKey; every page is
        // then requested with mSearchKey.
        if (DEFAULT_CURRENT_PAGE == currentPage) {
            startLoading();
            mSearchKey = getSearchText();
        }
        // A query thread that is still running is interrupted before the field is replaced by the
        // new one.
        if (null != mQueryUserThread && mQueryUserThread.isAlive()) {
            mQueryUserThread.interrupt();
        }
        mQueryUserThread = new Thread(new QueryUserRunnable(this, handler, mSearchKey, currentPage));
        mQueryUserThread.start();
    }

    private void recommendUser() {
        startLoading();
        // Same replace-and-restart pattern as queryUser, with the spinner shown on every call.
        if (null != mRecommendUserThread && mRecommendUserThread.isAlive()) {
            mRecommendUserThread.interrupt();
        }
        mRecommendUserThread = new Thread(new RecommendUserRunnable(this, handler));
        mRecommendUserThread.start();
    }

    public void addFriend(String targetId) {
        if (null != mAddFriendThread && mAddFriendThread.isAlive()) {
            mAddFriendThread.interrupt();
        }
        // The target is stored before the thread starts, so a failure message can find the row.
        mInviteTargetId = targetId;
        mAddFriendThread = new Thread(new InviteFriendRunnable(this, handler, targetId));
        mAddFriendThread.start();
    }

    private void initUI() {
        mAdapter.addAllItem(mUser.users);
        mAdapter.notifyDataSetChanged();
    }

    private String getSearchText() {
        // Trimmed, so surrounding spaces neither count toward the blank check nor reach the query.
        return mSearchText.getText().toString().trim();
    }
}
