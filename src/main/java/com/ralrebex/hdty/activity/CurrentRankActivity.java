/*
 * Shows a user's ranking for one scored activity: a list of top entries under a header with this
 * activity's score, the column total score and the share of users the user is ahead of. init reads
 * the activity id, an optional image directory and the title from the intent, installs the adapter
 * and starts GetActionRankRunnable with handler. Message 100 then replaces the list data and fills
 * the header. When an image directory is given, initBg sets the tile background and the icon,
 * reusing bitmaps cached per activity id in ActionPreloadData and reading files only when the
 * cache has none.
 */
package com.ralrebex.hdty.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.CurrentRankAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ActionPreloadData;
import com.ralrebex.hdty.model.ActionRank;
import com.ralrebex.hdty.model.Top;
import com.ralrebex.hdty.runnable.GetActionRankRunnable;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.widget.NoBackListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CurrentRankActivity extends BaseActivity {
    private static final String   TAG          = "CurrentRankActivity";
    private CurrentRankAdapter    rankAdapter;
    private NoBackListView        listview;
    private List<Top>             rankList;
    private TextView              scoreA;
    private TextView              scoreS;
    private TextView              rank;
    private RelativeLayout        layout;
    private ImageButton           back;
    private ImageView             imageViewIcon;
    private TextView              title;
    private String                mActiveId;    // 计分的活动id
    private String                mActivityName; // 计分的活动名称
    private String                adImageDir;

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread and may change views directly. Only what 100 is handled, and its msg.obj must be an
     * ActionRank.
     */
    private Handler               handler      = new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        super.handleMessage(msg);
                                                        switch (msg.what) {
                                                        case 100:
                                                            ActionRank actionRank = (ActionRank) msg.obj;
                                                            rankList = actionRank.top;
                                                            rankAdapter.changeData(rankList);
                                                            rankAdapter.notifyDataSetChanged();
                                                            scoreA.setText("本场积分：" + actionRank.activity_score);
                                                            scoreS.setText("栏目总积分：" + actionRank.item_score);
                                                            // rate is shown as a percentage, e.g. 87 gives a
                                                            // line saying the user is ahead of 87% of users
                                                            // nationwide.
                                                            rank.setText("领先全国"
                                                                    + actionRank.rate + "%的用户");
                                                            break;
                                                        }
                                                    };
                                                };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_rank_list);
        // Starts empty so the field is not null before the first result arrives.
        rankList = new ArrayList<Top>();
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        back = (ImageButton) findViewById(R.id.activity_ib_back);
        listview = (NoBackListView) findViewById(R.id.listView_current_rank);
        layout = (RelativeLayout) findViewById(R.id.relativelayout_main);
        imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);
        title = (TextView) findViewById(R.id.activity_tv_title);

        // header
        View header = LayoutInflater.from(this).inflate(R.layout.current_rank_header, null);
        scoreA = (TextView) header.findViewById(R.id.score_thistime);
        scoreS = (TextView) header.findViewById(R.id.score_total);
        rank = (TextView) header.findViewById(R.id.current_rank);
        // findView runs before init, so the header is added before setAdapter, which ListView
        // requires on older Android versions. The header takes position 0, shifting the entries'
        // list positions by one.
        listview.addHeaderView(header);
        listview.setHeaderDividersEnabled(true);

    }

    @Override
    public void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CurrentRankActivity.this.finish();
            }
        });
    }

    @Override
    public void init() {
        mActiveId = getIntent().getStringExtra("id");
        // Directory of the activity's images; initBg joins it directly with file names, so it must
        // end with a path separator.
        adImageDir = getIntent().getStringExtra("data");
        if (adImageDir != null) {
            initBg();
        }
        // 设置适配器
        rankAdapter = new CurrentRankAdapter(this);
        listview.setAdapter(rankAdapter);
        // The adapter is set before the request thread starts, so message 100 never finds
        // rankAdapter null.
        Thread thread = new Thread(new GetActionRankRunnable(this, mActiveId, handler));
        thread.start();
        // 设置活动的标题
        mActivityName = getIntent().getStringExtra("name");
        title.setText(mActivityName);
    }

    /**
     * 初始化背景图片
     */
    private void initBg() {
        Bitmap bitmap = null;
        Bitmap iconBitmap = null;
        // Cached bitmaps for this activity id are tried first; each one that is missing is then
        // loaded from its file under adImageDir.
        bitmap = ActionPreloadData.getInstance().getTileBitmap(mActiveId);
        iconBitmap = ActionPreloadData.getInstance().getIconBitmap(mActiveId);
        if (bitmap == null) {
            Console.e(TAG, "we need getImageFromFiles " + (adImageDir + "templet_tile.png"));
            bitmap = getImageFromFiles(adImageDir + "templet_tile.png");
        }
        if (iconBitmap == null) {
            Console.e(TAG, "we need getImageFromFiles " + (adImageDir + "templet_icon.png"));
            iconBitmap = getImageFromFiles(adImageDir + "templet_icon.png");
        }
        // A bitmap from either source is stored back in the cache, so later screens for the same
        // activity skip the file read. A bitmap that could not be loaded leaves the current
        // background or icon unchanged.
        if (bitmap != null) {
            ActionPreloadData.getInstance().setTileBitmap(mActiveId, bitmap);
            Drawable drawable = ContextUtil.getRepeatBg(this, bitmap);
            layout.setBackgroundDrawable(drawable);
        }
        if (iconBitmap != null) {
            ActionPreloadData.getInstance().setIconBitmap(mActiveId, iconBitmap);
            imageViewIcon.setImageBitmap(iconBitmap);
        }
    }

    /**
     * Decodes the image file at the given path; returns null when the file cannot be opened or
     * read, or when BitmapFactory cannot decode its contents.
     */
    static Bitmap getImageFromFiles(final String url) {
        Bitmap bitmap = null;
        try {
            File file = new File(url);
            InputStream inputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
}
