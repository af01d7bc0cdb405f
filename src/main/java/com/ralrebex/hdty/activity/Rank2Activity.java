/*
 * Shows one ranking at a time in a single list, chosen by mRankType and, except for the active
 * ranking, by mCycleType. Every change of type or cycle calls refreshData, which resets the titles
 * and list and starts one loader thread. Rank2Runnable's reply arrives in doSucceed, and
 * GetActiveRanksRunnable's arrives as message 26 in runInUI. Both handlers drop a reply that no
 * longer matches the ranking shown. They then fill the list and the user's own-place line, or show
 * a no-data text chosen by type.
 */
package com.ralrebex.hdty.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.ActiveRankAdapter;
import com.ralrebex.hdty.adapter.Rank2Adapter;
import com.ralrebex.hdty.model.ActiveRanks;
import com.ralrebex.hdty.model.Ranks2;
import com.ralrebex.hdty.runnable.GetActiveRanksRunnable;
import com.ralrebex.hdty.runnable.Rank2Runnable;

/**
 * Tab "rank" of TabActivity: the champion (quiz answers, type 0), nabob (props, type 1) and active
 * (daily quiz, type 2) rankings, the first two this week or in total, with the user's own place.
 * Message 11 brings Ranks2, 26 ActiveRanks, 12 a failure (arg1 the type).
 */
public class Rank2Activity extends BaseNetActivity {

    private static final String TAG = "Rank2Activity";

    public static final int RANK_CHAMPION = 0;
    public static final int RANK_NABOB = 1;
    public static final int RANK_ACTIVE = 2;
    public static final int CYCLE_WEEK = 0;
    public static final int CYCLE_TOTAL = 1;

    private RadioGroup mRankTypes;
    private TextView mCycle;
    private TextView mUserRank;
    private ListView mListView;

    /**
     * This value is also an index into the title and no-data tables, so it must stay between 0 and
     * 2.
     */
    private int mRankType = RANK_CHAMPION;
    private int mCycleType = CYCLE_WEEK;
    private Thread mLoadThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank2);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        super.findView();
        mRankTypes = (RadioGroup) findViewById(R.id.rg_rank_type);
        mCycle = (TextView) findViewById(R.id.tv_week_rank);
        mUserRank = (TextView) findViewById(R.id.tv_user_rank);
        mListView = (ListView) findViewById(R.id.lv_rank);
    }

    @Override
    public void setListener() {
        super.setListener();
        mRankTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_nabob) {
                    mRankType = RANK_NABOB;
                } else if (checkedId == R.id.rb_active) {
                    mRankType = RANK_ACTIVE;
                } else {
                    mRankType = RANK_CHAMPION;
                }
                refreshData();
            }
        });
        mCycle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_week_rank) {
            // Each tap toggles between week and total and reloads the ranking.
            mCycleType = mCycleType == CYCLE_WEEK ? CYCLE_TOTAL : CYCLE_WEEK;
            refreshData();
        }
    }

    @Override
    public void init() {
        // Starts on the champion ranking. Loading is left to the checked-change listener, which
        // sets mRankType and calls refreshData.
        mRankTypes.check(R.id.rb_champion);
    }

    private void showTitles() {
        // The active ranking has no week/total choice.
        mCycle.setVisibility(mRankType == RANK_ACTIVE ? View.GONE : View.VISIBLE);
        int[][] titles = { { R.string.week_champion_rank, R.string.total_champion_rank },
                { R.string.week_nabob_rank, R.string.total_nabob_rank } };
        if (mRankType != RANK_ACTIVE) {
            // Rows are rank types and columns are cycles: the total nabob ranking reads
            // titles[1][1], total_nabob_rank. The guard keeps the active type, 2, out of this
            // two-row table.
            mCycle.setText(titles[mRankType][mCycleType]);
        }
        // The own-place line stays empty until a reply fills it.
        mUserRank.setText("");
    }

    @Override
    protected void refreshData() {
        showTitles();
        // The old rows go at once, so the previous ranking's list never shows under the new title.
        mListView.setAdapter(null);
        startLoading();
        if (mLoadThread != null && mLoadThread.isAlive()) {
            // Interrupting asks the old load to stop. A reply that still arrives is dropped by the
            // checks in doSucceed and showActiveRanks.
            mLoadThread.interrupt();
        }
        if (mRankType == RANK_ACTIVE) {
            mLoadThread = new Thread(new GetActiveRanksRunnable(this, handler));
        } else {
            mLoadThread = new Thread(new Rank2Runnable(this, handler, mRankType, mCycleType, 1));
        }
        mLoadThread.start();
    }

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        if (msg.what == 26) {
            stopLoading();
            hiddenAllExceptionView();
            showActiveRanks((ActiveRanks) msg.obj);
        }
    }

    @Override
    protected void doSucceed(Message msg) {
        // Besides dropping late replies for another type or cycle, this method also refuses the
        // active type, whose data comes only as message 26.
        Ranks2 ranks = (Ranks2) msg.obj;
        // A late reply of a ranking no longer shown is dropped.
        if (ranks.rankingType != mRankType || ranks.cycleType != mCycleType || mRankType == RANK_ACTIVE) {
            return;
        }
        if (ranks.rankList.size() == 0) {
            showNoData();
            return;
        }
        mListView.setAdapter(new Rank2Adapter(this, handler, mRankType, ranks));
        // An order of 0 or below means the user is not ranked. With order 3 and value 120 on the
        // champion ranking, the line reads self_rank, 3, four spaces, 120, a space and the piece
        // unit.
        if (ranks.order > 0) {
            // The champion ranking counts in piece, the nabob ranking in pie.
            String unit = getString(mRankType == RANK_CHAMPION ? R.string.piece : R.string.pie);
            mUserRank.setText(getString(R.string.self_rank) + ranks.order + "    " + ranks.value + " " + unit);
        } else {
            mUserRank.setText(getString(R.string.self_rank) + getString(R.string.not_in_rank));
        }
    }

    private void showActiveRanks(ActiveRanks ranks) {
        // A reply for the active ranking that arrives after the user has left it is dropped.
        if (mRankType != RANK_ACTIVE) {
            return;
        }
        if (ranks.activeRankList.size() == 0) {
            showNoData();
            return;
        }
        mListView.setAdapter(new ActiveRankAdapter(this, handler, ranks));
        // An index of 0 or below means not ranked. Otherwise the line shows the place, rightAll
        // with the pie unit, and the right_rate label followed by rateAll.
        if (ranks.index > 0) {
            mUserRank.setText(getString(R.string.self_rank) + ranks.index + "    " + ranks.rightAll + " "
                    + getString(R.string.pie) + "  " + getString(R.string.right_rate) + ranks.rateAll);
        } else {
            mUserRank.setText(getString(R.string.self_rank) + getString(R.string.not_in_rank));
        }
    }

    private void showNoData() {
        // The table is indexed by mRankType, with one text per ranking.
        int[] noData = { R.string.info_no_data_rank1, R.string.info_no_data_rank2, R.string.info_no_data_rank3 };
        setNoDataInfo(getString(noData[mRankType]));
        setNoDataViewVisible();
    }
}
