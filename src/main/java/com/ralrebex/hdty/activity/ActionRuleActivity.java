/*
 * Shows one promotion's rule text under its name, over a tiled background with an icon. The id,
 * image folder, rule and name come from intent extras. Rule text taken from the extras is shown at
 * once; otherwise GetActionRuleRunnable loads it off the main thread and posts it back as message
 * 100 to the handler. Background and icon bitmaps come from ActionPreloadData's cache by id, or
 * are decoded from files in the image folder. Decoded bitmaps are written back to the cache for
 * later opens.
 */
package com.ralrebex.hdty.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ActionPreloadData;
import com.ralrebex.hdty.model.ActionRule;
import com.ralrebex.hdty.runnable.GetActionRuleRunnable;
import com.ralrebex.hdty.util.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 规则说明实现类
 * @desp the activity about action rules
 */
public class ActionRuleActivity extends BaseActivity {

	private static final String TAG = "ActionRuleActivity";
	private TextView textView;
	private ImageButton back;
	private RelativeLayout layout;
	private ImageView imageViewIcon;
	private TextView title;
	private String mActiveId;
	
	private String mActivityName;
	
	//images files dir
	private String adImageDir;
	private String rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_view);
		findView();
		setListener();
		init();
	}
	
	@Override
	public void findView() {
		back = (ImageButton) findViewById(R.id.activity_ib_back);
		textView =  (TextView)findViewById(R.id.rule_text);
		layout = (RelativeLayout) findViewById(R.id.relativelayout_main);
		imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);
		title = (TextView)findViewById(R.id.activity_tv_title);
	}
	
	@Override
	public void setListener() {
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();		
			}
			
		});
	}

	@Override
	public void init() {
		mActiveId = getIntent().getStringExtra("id");
		adImageDir = getIntent().getStringExtra("data");
		rule = getIntent().getStringExtra("rule");
		Console.e(TAG, "rule = "+getIntent().getStringExtra("rule"));
		mActivityName = getIntent().getStringExtra("name");
		// The folder is joined to file names without a separator, so it must end with one, e.g.
		// "/ads/" gives "/ads/templet_tile.png".
		if ( adImageDir!= null){
			initBg();
		}
		// An empty or missing rule extra triggers a network load keyed by mActiveId.
		if (rule != null && rule.length() >= 1) {
			setRuleText(rule);
		} else {
			Console.e(TAG, "load rule");
			Thread t = new Thread(new GetActionRuleRunnable(this, mActiveId,handler));
			t.start();
		}
		title.setText(mActivityName);
		
	}
	
	/**
	 * @desp handler the message from other-threads or other-methods
	 */
	private Handler handler = new Handler() {
		 public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
				switch (msg.what) {
				// Message 100 carries an ActionRule, and only its description is shown.
				case 100: {
					ActionRule a = (ActionRule) msg.obj;
					Console.e(TAG, "update rule");
					setRuleText(a.description);
					break;
				}  
				
				}
		}
	};
	
	/**
	 * @desp set rule text
	 */
	void setRuleText(String rule){
		// Empty text leaves whatever the layout already shows.
		if ( rule.length()>0 )
		textView.setText(rule);
	}

	/**
	 * @desp init the background images, from the preload cache or else from files
	 */
	private void initBg(){
			Bitmap b = ActionPreloadData.getInstance().getTileBitmap(mActiveId);
			Bitmap iconBitmap = ActionPreloadData.getInstance().getIconBitmap(mActiveId);
			
			if (b == null) {
				Console.e(TAG, "we need getImageFromFiles "+ adImageDir+"templet_tile.png");
				b = getImageFromFiles( adImageDir + "templet_tile.png");
			}
			
			if (iconBitmap == null) {
				Console.e(TAG, "we need getImageFromFiles "+adImageDir+"templet_icon.png");
				iconBitmap = getImageFromFiles( adImageDir + "templet_icon.png");
			}
			
			// Caching by id lets the next open of the same promotion skip file decoding; the tile
			// is repeated across the layout through ContextUtil.getRepeatBg.
			if (b != null) {
				ActionPreloadData.getInstance().setTileBitmap(mActiveId,b);
				layout.setBackgroundDrawable(ContextUtil.getRepeatBg(
					ActionRuleActivity.this, b));
			}
			
			if (iconBitmap != null) {
				ActionPreloadData.getInstance().setIconBitmap(mActiveId,iconBitmap);
				imageViewIcon.setImageBitmap(iconBitmap);
			}
	}
	
	/**
	 * @desp decode a bitmap from a file, null if it can't be read
	 */
	static  Bitmap getImageFromFiles(String fileName) {
		// Returns null when the file cannot be opened, because FileNotFoundException is an
		// IOException, or when BitmapFactory cannot decode it; callers then skip that image.
		Bitmap image = null;
		try {
			File f = new File(fileName);
			InputStream is = new FileInputStream(f);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
		}
		return image;
	}
}
