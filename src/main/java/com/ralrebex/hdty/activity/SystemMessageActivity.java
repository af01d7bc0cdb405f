/*
 * Shows a paged list of system messages and runs each server request on a fresh background thread:
 * page loads, deleting one message, deleting all, adding a friend and refusing an invitation.
 * Results come back as message codes to runInUI, or to doSucceed for page loads. doSucceed counts
 * loaded pages in mCurrPage and appends each page's rows to the adapter. A reset drops all rows
 * and reloads from page 1. Row actions arrive as codes 338 to 341 with the row index in arg1, and
 * that index is looked up in the adapter.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.SysMsgAdapter;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.model.SysMessages;
import com.ralrebex.hdty.runnable.AddFriendRunnable;
import com.ralrebex.hdty.runnable.DeleteAllMsgRunnable;
import com.ralrebex.hdty.runnable.DeleteMessageRunnable;
import com.ralrebex.hdty.runnable.DeleteMsgRunnable;
import com.ralrebex.hdty.runnable.GetSysMsgRunnable;
import com.ralrebex.hdty.widget.DeleteMessageDialog;
import com.ralrebex.hdty.widget.RalrebexToast;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseNetActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "SystemMessageActivity";
    /**
     * A page holding at least this many rows may not be the last, so the adapter shows its "more"
     * row; a shorter page hides it. For example, 30 rows call addMore, while 12 rows call
     * removeMore.
     */
    private static final int MAX_NUM_ADDING_LIST = 30;
    private static final int DEFAULT_PAGE = 1;
    /**
     * Number of pages loaded so far, with 0 meaning none. doSucceed increments it per page, so the
     * next page to request is always mCurrPage + 1.
     */
    private int mCurrPage = 0;

    private ImageView imageViewBack;

    private ListView listViewSysMsg;
    private Button mClear;
    private SysMsgAdapter adapter;
    // 当前页数据 json
    private SysMessages mSysMessages;
    private DeleteMessageDialog mDialog;
    /**
     * Each request thread keeps its handle so a repeated request can interrupt a still-running one
     * before starting a new thread.
     */
    private Thread mClearThread;
    private Thread mRefuseThread;
    private Thread mAddFriendThread;
    private RalrebexToast mToast;

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        // Codes 326 to 333 report request outcomes; codes 338 to 341 ask for an action on the row
        // whose index is in arg1.
        switch (msg.what) {
        // 删除推送消息
            case 326:
                // 结束动画
                stopLoading();
                mToast.showToast(getString(R.string.delete_msg_success));

                // 清空原来消息 刷新
                mSysMessages = null;
                // Clearing the adapter before reloading keeps rows of deleted messages from mixing
                // with the fresh first page.
                adapter.clearData();
                adapter.notifyDataSetChanged();

                refreshData();
                break;
            case 327:
                stopLoading();
                mToast.showToast(getString(R.string.delete_msg_fail));
                break;
            // 删除所有推送消息
            case 328:
                // 结束动画
                stopLoading();
                mToast.showToast(getString(R.string.delete_all_msg_success));

                // 清空原来消息，刷新
                mSysMessages = null;
                adapter.clearData();
                adapter.notifyDataSetChanged();

                refreshData();
                break;
            case 329:
                stopLoading();
                mToast.showToast(getString(R.string.delete_all_msg_fail));
                break;

            // 加好友
            case 332:
                stopLoading();
                mToast.showToast(getString(R.string.add_friend_success));
                // arg1 is the row index the add-friend request was started with, so the adapter
                // can update that one row.
                adapter.addFriendSuccess(msg.arg1);

                break;
            case 333:
                stopLoading();
                mToast.showToast(getString(R.string.add_friend_failed));
                break;
            case 338:
                // arg2 is forwarded as the isIgnore flag that refuseInvitation sends with the
                // request.
                refuseInvitation(msg.arg1, msg.arg2);
                break;
            case 339:
                showConfirmDialog(msg.arg1);
                break;
            case 340:
                addFriend(msg.arg1);
                break;
            case 341:
                deleteMessage(msg.arg1);
                break;
            case 342:
                // Same reset as after a successful delete: drop all rows and reload from the first
                // page.
                mSysMessages = null;
                adapter.clearData();
                adapter.notifyDataSetChanged();
                refreshData();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_msg);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        super.findView();
        imageViewBack = (ImageView) findViewById(R.id.imageview_sys_msg_back);
        listViewSysMsg = (ListView) findViewById(R.id.listview_sys_message);
        // A cache color hint of 0 is transparent, so the list background stays visible while
        // scrolling.
        listViewSysMsg.setCacheColorHint(0);
        mClear = (Button) findViewById(R.id.btn_sys_msg_clear);
    }

    @Override
    public void setListener() {
        super.setListener();
        imageViewBack.setOnClickListener(this);
        mClear.setOnClickListener(this);
    }

    @Override
    public void init() {
        mCurrPage = 0;
        // mCurrPage was just set to 0, so this requests page 1.
        refreshData(mCurrPage + 1);
        mToast = new RalrebexToast(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.imageview_sys_msg_back:
                finish();
                break;
            case R.id.btn_sys_msg_clear:
                clearMsg();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3012 triggers the screen and wake-up handling; any other result is
        // ignored.
        if (resultCode == 3012) {
            setScreen("0");
            wakeUp();
            application.touch();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // bAdding blocks a second tap on the "more" row from requesting the same page again while
        // one is loading.
        if (adapter.isMoreItem(position) && !adapter.bAdding) {
            adapter.bAdding = true;
            adapter.notifyDataSetChanged();
            refreshData(mCurrPage + 1);
        }
    }

    @Override
    protected void doSucceed(Message msg) {
        // This increment runs before any check, so it happens for every successful reply, even one
        // whose obj is null.
        mCurrPage++;
        mSysMessages = (SysMessages) msg.obj;
        // The adapter is still null until the first page with data arrives.
        if (adapter != null) {
            adapter.bAdding = false;
        }
        if (mSysMessages != null && mSysMessages.messageList.size() >= 0) {
            if (adapter == null) {
                adapter = new SysMsgAdapter(this);
                listViewSysMsg.setAdapter(adapter);
                listViewSysMsg.setOnItemClickListener(this);
            }
            // mCurrPage equals 1 only when loading from the start: refreshData sets it to 0, and
            // the increment above makes it 1. That is when old rows are dropped.
            if (mCurrPage == DEFAULT_PAGE) {
                adapter.clearData();
            }
            if (mSysMessages.messageList.size() >= MAX_NUM_ADDING_LIST) {
                adapter.addMore();
            } else {
                adapter.removeMore();
            }

            adapter.addAllItem(mSysMessages.messageList);
            // A count of 0 after adding means no messages across all loaded pages, so the
            // empty-state view is shown.
            if (adapter.getCount() == 0) {
                setNoDataInfo(getResources().getString(R.string.info_no_data_sys_msg));
                setNoDataViewVisible();
            }
            // Also when empty: the list must hear that its rows are gone.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void refreshData() {
        // One below the default page, so the increment in doSucceed brings it to 1 and triggers
        // the clear there.
        mCurrPage = DEFAULT_PAGE - 1;
        refreshData(DEFAULT_PAGE);
    }

    private void refreshData(int page) {
        startLoading();
        Thread getSysMsgThread = new Thread(new GetSysMsgRunnable(this, page));
        getSysMsgThread.start();
    }

    private void clearMsg() {
        startLoading();
        // Interrupting only signals the old thread; its runnable may still finish and post its own
        // result.
        if (mClearThread != null && mClearThread.isAlive()) {
            mClearThread.interrupt();
        }
        // 新建线程，请求删除所有的推送消息
        mClearThread = new Thread(new DeleteAllMsgRunnable(this, handler));
        mClearThread.start();
    }

    private void showConfirmDialog(int index) {
        // 每次按当前条目新建对话框，避免沿用旧的 index
        mDialog = new DeleteMessageDialog(this, index);
        mDialog.show();
    }

    private void addFriend(int index) {
        startLoading();
        if (mAddFriendThread != null && mAddFriendThread.isAlive()) {
            mAddFriendThread.interrupt();
        }
        // The row is read from the adapter, which holds every page loaded, not only the last one.
        SysMessage message = (SysMessage) adapter.getItem(index);
        mAddFriendThread = new Thread(new AddFriendRunnable(this, handler, message.userId,
                message.noticeId, index));
        mAddFriendThread.start();
    }

    private void refuseInvitation(int index, int isIgnore) {
        startLoading();
        if (mRefuseThread != null && mRefuseThread.isAlive()) {
            mRefuseThread.interrupt();
        }
        // The notice id comes from the adapter row at index, and the isIgnore flag is sent as its
        // decimal string, for example 1 becomes "1".
        mRefuseThread = new Thread(new DeleteMessageRunnable(this, handler, ((SysMessage) adapter.getItem(index)).noticeId,
                Integer.toString(isIgnore)));
        mRefuseThread.start();
    }

    private void deleteMessage(int index) {
        if (mRefuseThread != null && mRefuseThread.isAlive()) {
            mRefuseThread.interrupt();
        }
        // This shares mRefuseThread with refuseInvitation, so starting a delete interrupts a
        // running refusal, and the reverse.
        mRefuseThread = new Thread(new DeleteMsgRunnable(this, handler, ((SysMessage) adapter.getItem(index)).noticeId));
        mRefuseThread.start();
    }

}
