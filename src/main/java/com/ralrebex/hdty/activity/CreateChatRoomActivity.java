/*
 * Lets the user create a chat room for a column by typing a topic of at most 16 characters and
 * confirming a score deduction in a dialog. init reads the column id from the launching intent and
 * starts a background score lookup. runInUI stores the returned score, and onClick compares it
 * with the 1000-point cost to choose what the dialog shows. Confirming the dialog starts a
 * background create request, and runInUI closes the screen or shows a failure toast depending on
 * the message code it receives.
 */
package com.ralrebex.hdty.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.runnable.CreateChatRoomRunnable;
import com.ralrebex.hdty.runnable.GetUserScoreRunnable;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.OKCancelDialog;

public class CreateChatRoomActivity extends BaseActivity implements View.OnClickListener {
    private ImageView         back;
    private TextView          userScoreView;
    private EditText          topic;
    private Button            createBtn;
    private Account           account;
    private Thread            loadUserScoreThread;
    private String            tvColumnID;
    private RalrebexToast        toast;
    /**
     * Stays 0 until message 208 delivers the user's score, so pressing create before then is
     * treated as lacking score.
     */
    private int               userScore;
    private deductScoreDialog dialog;
    /**
     * Points a chat room costs; onClick marks the dialog as lacking score when userScore is below
     * this, e.g. 800 < 1000.
     */
    private final int         SCORE_CONSUME  = 1000;
    private static final int  maxChars      = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_chat_room);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        topic         = (EditText) findViewById(R.id.chat_room_topic_edit);
        createBtn     = (Button) findViewById(R.id.create_chat_room_btn);
        back          = (ImageView) findViewById(R.id.back);
        userScoreView = (TextView) findViewById(R.id.user_score);
    }

    @Override
    public void setListener() {
        createBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        topic.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Runs only when the text, ignoring surrounding spaces, is longer than 16
                // characters, and cuts it to its first 16 characters. setText fires this watcher
                // again, but the cut text no longer passes the check, so it does not loop.
                if (str != null && str.trim().length() > maxChars) {
                    topic.setText(str.substring(0, maxChars));
                    // Places the cursor after the last character of the shortened text.
                    Spannable spanText = topic.getText();
                    Selection.setSelection(spanText, topic.getText().length());
                }
            }
        });
    }
    /**
     * Confirmation dialog that carries the column id and topic from onClick to doOKBtn; lackScore
     * turns it into a notice with a single button.
     */
    class deductScoreDialog extends OKCancelDialog {
        private String tvColumnID;
        private String contentStr;
        private boolean lackScore;

        public deductScoreDialog(Context context, int theme) {
            super(context, theme);
        }

        public void setDialogData(String tvColumnID, String contentStr) {
            this.tvColumnID = tvColumnID;
            this.contentStr = contentStr;
        }

        public void setLackScore(boolean lackScore) {
            this.lackScore = lackScore;
        }

        @Override
        public void updateContent() {
            // Not enough score: cancel is relabelled as OK and the real OK button is hidden, so
            // doOKBtn, the only path that starts a create request, cannot be reached.
            if (lackScore) {
                content.setText(getString(R.string.score_lack));
                cancel.setText(getString(R.string.ok));
                cancel.setBackgroundResource(R.drawable.ok);
                ok.setVisibility(View.GONE);
            } else {
                content.setText(getString(R.string.create_chat_room_score_deduct));
            }
        }

        @Override
        public void doOKBtn() {
            doCreateChatRoom(tvColumnID, contentStr);
        }

        @Override
        public void doCancelBtn() {

        }
    }

    @Override
    public void init() {
        dialog = new deductScoreDialog(this, R.style.identify_dialog);
        toast  = new RalrebexToast(this);

        Intent intent = getIntent();
        if (intent != null) {
            tvColumnID = intent.getExtras().getString("intent_name_column_id");
        }

        this.account = ((RalreBexApplication) this.getApplication()).account;
        // The lookup runs off the UI thread and is given handler for its reply; runInUI reads
        // message 208 as the score text.
        loadUserScoreThread = new Thread(new GetUserScoreRunnable(this, handler, account.userId, false));
        loadUserScoreThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.create_chat_room_btn:
            String topicStr = topic.getText().toString();
            // A topic made only of spaces counts as empty and gets the alert toast instead of the
            // dialog.
            if (!TextUtils.isEmpty(topicStr) && !"".equals(topicStr.trim())) {
                dialog.setLackScore(userScore < SCORE_CONSUME);
                dialog.show();
                // The data is set after show but is read only when OK is pressed, so the request
                // gets the topic as typed, untrimmed.
                dialog.setDialogData(tvColumnID, topicStr);
            } else {
                toast.showToast(getString(R.string.chat_room_topic_null_alert));
            }
            break;
        }
    }

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        switch (msg.what) {
        case 208:
            // msg.obj is the score as a decimal string, e.g. "1200" gives 1200; a non-numeric
            // string makes parseInt throw NumberFormatException.
            userScore = Integer.parseInt((String) msg.obj);
            updateUserScore(Account.getScoreText(userScore));
            break;
        case 209:
            toast.cancel();
            toast.showToast(getString(R.string.score_load_failed));
            break;
        case 228:
            finish();
            break;
        case 229:
            toast.cancel();
            toast.showToast(getString(R.string.create_chat_room_failed));
            break;
        }
    }

    private void updateUserScore(String userScore) {
        userScoreView.setText(String.format(getString(R.string.your_scores_is), userScore));
    }

    private void doCreateChatRoom(String tvColumnID, String contentStr) {
        // Runs the create request off the UI thread; pressing OK again starts another, independent
        // request.
        Thread createChatRoomThread = new Thread(new CreateChatRoomRunnable(this, tvColumnID, contentStr, false));
        createChatRoomThread.start();
    }
}
