/*
 * Shows a checkable list of people to invite and then sends the invite. The list comes either from
 * the phone's contacts that have a number, or from a paged friends list fetched in the background.
 * init reads the source type and column ID from the launching Intent, starts fetching the invite
 * text and fills the list. Background results and timeouts come back as message codes that runInUI
 * handles. onClick keeps contactIDs, selectedViews, count and the character budget in step as rows
 * are checked. Invite then opens InviteDetailActivity with the text plus @-tags, or an SMS
 * composer addressed to the checked contacts' numbers.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.InviteListAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UserFriendInfo;
import com.ralrebex.hdty.model.UserFriends;
import com.ralrebex.hdty.runnable.GetInviteContentRunnable;
import com.ralrebex.hdty.runnable.GetUserFriendsRunnable;
import com.ralrebex.hdty.widget.DropDownListView;
import com.ralrebex.hdty.widget.RalrebexToast;

import java.util.ArrayList;
import java.util.List;

public class InviteListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InviteListActivity.class.getName();
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int SENDWEIBO = 2;
    /**
     * Limit for the invite text plus all tags; addSelectedFriends refuses a tag once the sum would
     * reach it.
     */
    public static final int MAXCharcters = 140;
    /**
     * Intent extra key that carries the combined text to InviteDetailActivity.
     */
    public static final String SELECTED = "selected_friends";
    private DropDownListView friendsView;
    private InviteListAdapter listAdapter;
    private TextView inviteBtn;
    private ImageView leaveBtn;
    private TextView emptyView;
    private TextView countView;
    private View selectedCountView;
    private View viewWaitting;
    private View viewErrorInfo;
    private RalrebexToast toast;
    private TextView inviteName;
    /**
     * Number of checked rows; the invite and count views are clickable only while it is above
     * zero.
     */
    private int count = 0;
    /**
     * Running length of the invite text plus every accepted tag; only the two social sources
     * change it through tags.
     */
    private int currentCharacters = 0;
    /**
     * For contacts this holds contact IDs as strings, for social sources "@" tags; entries are
     * removed by value, so unchecking in any order works.
     */
    private List<String> contactIDs = new ArrayList<String>();
    /**
     * Checked boxes, kept so a successful send can uncheck them all.
     */
    private List<CheckBox> selectedViews = new ArrayList<CheckBox>();
    /**
     * Null until the fetch answers; case 306 sets it to "", so a failure is not fetched again.
     */
    private String inviteContent;
    /**
     * Pages are 1-based; totalPage stays 0 until the first page response reports it.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    private int dataType;// 1, sina, 2, tencent, 3, contacts
    private String columnID;
    /**
     * Guards against starting a second fetch while one is still running.
     */
    private Thread loadFriendsThread;
    private Thread loadingCheckThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_invite_list);
        // Views must be looked up before setListener and init touch them.
        findView();
        setListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Console.d(TAG, "onResume");
    }

    @Override
    public void findView() {
        friendsView = (DropDownListView) findViewById(R.id.friends_list);
        inviteBtn = (TextView) findViewById(R.id.invite);
        countView = (TextView) findViewById(R.id.textview_selected_count);
        selectedCountView = (View) findViewById(R.id.selected_count);
        leaveBtn = (ImageView) findViewById(R.id.leave);
        emptyView = (TextView) findViewById(R.id.empty_list_text);
        viewWaitting = (View) findViewById(R.id.view_main_waiting);
        viewErrorInfo = (View) findViewById(R.id.view_main_error_info);
        inviteName = (TextView) findViewById(R.id.invite_name);
    }

    @Override
    public void setListener() {
        inviteBtn.setOnClickListener(this);
        selectedCountView.setOnClickListener(this);
        leaveBtn.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(this);
    }

    @Override
    public void init() {
        Intent it = this.getIntent();
        // getExtras is read without a check, so the launching Intent must carry these extras.
        dataType = it.getExtras().getInt("intent_name_from");
        columnID = it.getExtras().getString("intent_name_column_id");
        if (inviteContent == null) {
            new Thread(new GetInviteContentRunnable(this, handler, columnID, false)).start();
        }
        if (3 == dataType) {
            // Contacts are queried on the UI thread and shown at once; paging is turned off
            // because every row is already present.
            setListData(loadFriends());
            friendsView.setOnBottomStyle(false);
            friendsView.setAutoLoadOnBottom(false);
            inviteName.setText(this.getString(R.string.invite_contacts_text));
        }
        if (1 == dataType || 2 == dataType) {
            // Social sources fetch page 1 in the background; the list is only built when case 11
            // arrives.
            loadFriends(dataType + "", null, currentPage + "");
            if (1 == dataType) {
                inviteName.setText(this.getString(R.string.invite_sina_text));
            }
            if (2 == dataType) {
                inviteName.setText(this.getString(R.string.invite_tecent_text));
            }
        }
        toast = new RalrebexToast(this);
        // count is still 0 here, so both buttons start unclickable.
        enableInvite(count > 0 ? true : false);
    }

    private void enableInvite(boolean enable) {
        inviteBtn.setClickable(enable);
        selectedCountView.setClickable(enable);
    }

    private void setListData(List<UserFriendInfo> friends) {
        // Builds a fresh adapter each time, so page 1 and a contacts retry replace the whole list.
        listAdapter = new InviteListAdapter(this, friends);
        friendsView.setAdapter(listAdapter);
        friendsView.setEmptyView(emptyView);
        listAdapter.notifyDataSetChanged();
    }

    private void updateListData(List<UserFriendInfo> friendsList) {
        // Later pages are appended; for example, with totalPage 3, appending page 3 turns off the
        // "more" footer.
        listAdapter.addList(friendsList);
        if (currentPage == totalPage) {
            friendsView.setHasMore(false); // 没有更多数据
        }
        friendsView.onBottomComplete();
    }

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        switch (msg.what) {
        case 1: // start loading
            if (viewErrorInfo != null) {
                viewErrorInfo.setVisibility(View.GONE);
            }
            if (viewWaitting != null) {
                viewWaitting.setVisibility(View.VISIBLE);
            }
            // Starts a 20-second watchdog; if no stop arrives first, it posts code 40 to show the
            // error view.
            startLoadingChecker(20000L);
            break;
        case 2: // stop loading
            // Interrupting the watchdog makes its catch post one more code 2, so this case can run
            // twice per load.
            stopLoadingChecker();
            if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                viewErrorInfo.setVisibility(View.GONE);
            }
            if (viewWaitting.getVisibility() == View.VISIBLE) {
                viewWaitting.setVisibility(View.GONE);
            }

            break;
        case 11: // friends list loaded
            UserFriends ufs = (UserFriends) msg.obj;
            // The bottom listener is attached once, on the first response that reports more than
            // one page.
            if (Integer.valueOf(ufs.totolPage) > 1 && !friendsView.isOnBottomStyle()) {
                friendsView.setOnBottomStyle(true);
                friendsView.setOnBottomListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Increments currentPage before requesting, e.g. current 1 and total 3
                        // asks for page 2.
                        if (totalPage > 1 && totalPage > currentPage) {
                            loadFriends(dataType + "", null, (++currentPage) + "");
                        }
                    }
                });
            }
            // Page numbers arrive as strings; page 1 records totalPage and rebuilds the list,
            // while later pages append.
            if (ufs.currentPage != null && Integer.valueOf(ufs.currentPage) == 1) {
                if (ufs.totolPage != null) {
                    totalPage = Integer.valueOf(ufs.totolPage);
                }
                setListData(ufs.friendsList);
            } else if (ufs.currentPage != null && Integer.valueOf(ufs.currentPage) > 1) {
                updateListData(ufs.friendsList);
            }
            // Posts code 2 so the spinner hides and the watchdog stops.
            stopLoading();
            break;
        case 40: // loading timed out
            // Timeout leaves the error view showing; tapping it retries through onClick.
            viewErrorInfo.setVisibility(View.VISIBLE);
            viewWaitting.setVisibility(View.GONE);
            break;
        case 305: // invite content loaded
            inviteContent = (String) msg.obj;
            // Adds rather than assigns, so tags accepted before the text arrived stay counted.
            currentCharacters += inviteContent.length();
            break;
        case 306: // invite content failed
            inviteContent = "";
            toast.showToast(this.getString(R.string.invite_content_failed));
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // No break: tapping the selected-count view falls through and acts exactly like invite.
        case R.id.selected_count:
            Console.d(TAG, "clicked selected count");
        case R.id.invite:
            if (count > 0) {
                if (1 == dataType || 2 == dataType) {
                    Intent detailIntent = new Intent(this, InviteDetailActivity.class);
                    String addStrings = getSelectedString(contactIDs);
                    // For example, text "Join us" with tags "@a" and "@b" gives "Join us    @a@b".
                    detailIntent.putExtra(SELECTED, (inviteContent == null ? "" : inviteContent) + "    " + addStrings);
                    detailIntent.putExtra("intent_name_from", dataType);
                    this.startActivityForResult(detailIntent, SENDWEIBO);
                } else if (3 == dataType) {
                    String[] projection = {
                            Phone._ID, Phone.NUMBER,
                            Phone.TYPE, Phone.LABEL
                    };
                    // For contacts 5 and 9 this becomes "contact_id in (5,9)", limited to
                    // phone-number rows.
                    String selection = Data.CONTACT_ID + " in " + getContactIDs(contactIDs)
                            + " AND mimetype='vnd.android.cursor.item/phone_v2'";
                    // Each number is followed by a comma, e.g. "smsto:123,456,".
                    Uri uri = Uri.parse("smsto:" + getContactNumbers(projection, selection));
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", inviteContent);
                    startActivity(it);
                }
            } else {
                toast.showToast(this.getString(R.string.invite_alert));
            }
            break;
        case R.id.view_main_error_info:
            if (3 == dataType) {
                setListData(loadFriends());
            }
            if (1 == dataType || 2 == dataType) {
                // Retries currentPage, which was already incremented, so a failed page 2 is
                // requested again rather than page 1.
                loadFriends(dataType + "", null, currentPage + "");
            }
            break;
        case R.id.friend_checked:
            boolean isChecked = ((CheckBox) v).isChecked();
            UserFriendInfo ct = (UserFriendInfo) v.getTag();
            Console.d(TAG, "selected " + ct.name);
            if (isChecked) {
                // A refused tag unchecks the box and leaves count and selectedViews unchanged.
                if (!addSelectedFriends(ct)) {
                    ((CheckBox) v).setChecked(false);
                    break;
                }
                count++;
                selectedViews.add((CheckBox) v);
            } else {
                count--;
                removeSelectedFriends(ct);
                selectedViews.remove((CheckBox) v);
            }
            enableInvite(count > 0 ? true : false);

            // The new state is stored on the row's data object, which onActivityResult also
            // resets.
            ct.isChecked = isChecked;
            v.setTag(ct);
            countView.setText(count + "");
            break;
        case R.id.leave:
            this.finish();
            break;
        }
    }

    /**
     * Joins without a separator because each tag carries its own "@".
     */
    private String getSelectedString(List<String> names) {
        StringBuilder result = new StringBuilder("");
        if (names != null && names.size() > 0) {
            int size = names.size();
            for (int k = 0; k < size; k++) {
                result.append(names.get(k));
            }
        }
        return result.toString();
    }

    private String getContactNumbers(String[] projection, String selection) {
        StringBuilder numbers = new StringBuilder("");

        // Columns are read by their index in projection: 1 is the number, 2 the type and 3 the
        // label.
        Cursor cs = this.getContentResolver().query(Data.CONTENT_URI, projection, selection, null, null);
        if (cs.moveToFirst()) {
            do {
                String number = cs.getString(1);
                int type = cs.getInt(2);
                String label = cs.getString(3);
                Console.d(TAG, "number = " + number + ",type = " + type + ",label = " + label);
                numbers.append(number + ",");
            } while (cs.moveToNext());
        }
        cs.close();
        return numbers.toString();
    }

    /**
     * Builds an SQL value list; an empty or null list gives "()".
     */
    private String getContactIDs(List<String> ids) {
        StringBuilder result = new StringBuilder("(");
        if (ids != null && ids.size() > 0) {
            int size = ids.size();
            for (int k = 0; k < size; k++) {
                String id = ids.get(k);
                result.append(id + (k == size - 1 ? "" : ","));
            }
        }
        result.append(")");
        return result.toString();
    }

    /**
     * Must rebuild the same tag that addSelectedFriends made (id for type 2, name for type 1), or
     * remove finds nothing and the budget drifts.
     */
    private void removeSelectedFriends(UserFriendInfo ct) {
        if (3 == dataType) {
            contactIDs.remove(ct.id + "");
        }
        if (1 == dataType || 2 == dataType) {
            String temp = "@" + (2 == dataType ? ct.id : ct.name);
            contactIDs.remove(temp);
            currentCharacters -= temp.length();
        }
    }

    private boolean addSelectedFriends(UserFriendInfo ct) {
        if (3 == dataType) {
            contactIDs.add(ct.id + "");
        }
        if (1 == dataType || 2 == dataType) {
            String temp = "@" + (2 == dataType ? ct.id : ct.name);
            // Uses >=, so the total must stay below 140; text of 120 plus "@bob" (4) gives 124 and
            // is accepted, while a 20-character tag reaches 140 and is refused.
            if (currentCharacters + temp.length() >= MAXCharcters) {
                toast.showToast(this.getString(R.string.invite_text_over_alert));
                return false;
            } else {
                currentCharacters += temp.length();
                contactIDs.add(temp);
            }
        }
        return true;
    }

    /**
     * Returns contacts that have a phone number, sorted by localized display name, each wrapped
     * with its ID, its name and an empty third value.
     */
    private List<UserFriendInfo> loadFriends() {
        String[] projection = {
                Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER
        };
        String selection = Contacts.HAS_PHONE_NUMBER + "=1";
        Cursor cs = this.getContentResolver().query(Contacts.CONTENT_URI, projection, selection, null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED");
        Console.d(TAG, "loadFriends and cs = " + cs);
        List<UserFriendInfo> contacts = new ArrayList<UserFriendInfo>();
        if (cs.moveToFirst()) {
            do {
                String name = cs.getString(1);
                long id = cs.getLong(0);
                contacts.add(new UserFriendInfo(id + "", name, ""));
                Console.d(TAG, "name = " + name + ",id = " + id);
            } while (cs.moveToNext());
        }
        cs.close();
        return contacts;
    }

    /**
     * The spinner and watchdog start even when a fetch is still running and this request is
     * dropped.
     */
    private void loadFriends(final String weiboType, final String weiboID, final String pageNo) {
        startLoading();
        if (loadFriendsThread == null || !loadFriendsThread.isAlive()) {
            loadFriendsThread = new Thread(new GetUserFriendsRunnable(this, weiboType, weiboID, pageNo, false));
            loadFriendsThread.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 clears the selection; any other result keeps it.
        if (requestCode == SENDWEIBO && resultCode == 1) {
            for (CheckBox tempV : selectedViews) {
                tempV.setChecked(false);
                ((UserFriendInfo) tempV.getTag()).isChecked = false;
            }
            selectedViews.clear();
            contactIDs.clear();
            // The tags are gone from the text: only the invite text counts again.
            currentCharacters = inviteContent == null ? 0 : inviteContent.length();
            enableInvite(false);
            count = 0;
            countView.setText(count + "");
        }
    }

    /**
     * Posts code 1, the start-loading case of runInUI.
     */
    private void startLoading() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void stopLoading() {
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void stopLoadingChecker() {
        if (loadingCheckThread != null && loadingCheckThread.isAlive()) {
            loadingCheckThread.interrupt();
        }
    }

    /**
     * Only one watchdog runs at a time; a call while one is alive keeps the earlier deadline.
     */
    private void startLoadingChecker(final long waitingTime) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(waitingTime);
                    stopLoading();
                    Message msg = new Message();
                    msg.what = 40;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupt means loading ended before the deadline, so it posts code 2
                    // again without showing the error view.
                    stopLoading();
                }
            }
        };
        if (loadingCheckThread == null || !loadingCheckThread.isAlive()) {
            loadingCheckThread = new Thread(runnable);
            loadingCheckThread.start();
        }
    }
}
