/*
 * Shows one item's image and lets the user toggle its favourite state and save the image to
 * external storage. The item arrives as a TVColumnInfoTag in the intent extras. When the network
 * flag is set, a toggle runs FavRequestRunnable on a thread that reports back to handler with what
 * 11 or 12; otherwise only the local flag and icon change. Saving runs PicRunnable on a thread,
 * which downloads the item's img URL into the SportsGo folder and posts what 0 when a file is
 * written. finish always returns the item with result 3010 so the caller can copy its favourite
 * state.
 */
package com.ralrebex.hdty.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.runnable.FavRequestRunnable;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.widget.RalrebexToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 图片展示页
 */
public class ImageShowActivity extends BaseActivity {
	
	/**
	 * savePic checks for or creates this folder, and PicRunnable builds the same path again for
	 * each file name.
	 */
	public static final String SDCARD_PATH_KUYUNIMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SportsGo" + File.separator;
	
    /**
     * Read only when withNetwork is true; otherwise it stays null.
     */
    private String columnId;
	
	private boolean withNetwork;
	
	private ImageView image;
    
	private ImageButton favState; // 收藏
	
	private ImageButton save; // 保存图片
	
	private Context context;
	
	/**
	 * A single runnable is reused for every save, and its running flag stops saves from
	 * overlapping.
	 */
	private PicRunnable runnable;
	
	private Thread changeFavThread;
	
	private Thread thread;
	
	/**
	 * init and the click listeners dereference this, so the intent must carry the item.
	 */
	private TVColumnInfoTag infoItem;
	
	private RalrebexToast toast;

	/**
	 * Built with the activity on the main thread, so messages posted by the worker threads are
	 * handled on that thread. Each message makes a new toast.
	 */
	public Handler handler = new Handler() {
		
        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RalrebexToast toast = new RalrebexToast(context);
			switch (msg.what) {
			case 0:
				toast.showToast(context.getResources()
						.getText(R.string.ralrebex_baocun_success).toString());
				break;
			case 11:
				switch (msg.arg1) {
				// Only a success flips the flag and the icon; the failure branch below leaves both
				// as they were.
				case 1003:
					if (infoItem.isFav) {
						infoItem.isFav = false;
						favState.setImageResource(R.drawable.bt_column_fav_no);
						toast.showToast(getResources().getString(R.string.info_fav_cancel));
					} else {
						infoItem.isFav = true;
						favState.setImageResource(R.drawable.bt_column_fav_yes);
						toast.showToast(getResources().getString(R.string.info_fav_sucess));
					}
					break;
				default:
					break;
				}
				break;
			case 12:
				switch (msg.arg1) {
				case 1003:
					if (infoItem.isFav) {
						toast.showToast(getResources().getString(R.string.info_fav_cancel_failed));
					} else {
						toast.showToast(getResources().getString(R.string.info_fav_failed));
					}
				default:
					break;
				}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		toast = new RalrebexToast(this);
		
		context = this;

		Intent intent = getIntent();
		
		if(intent != null) {
		    Bundle bundle = intent.getExtras();
		    if(bundle != null) {
		    	// getBoolean gives false when the key is missing, so an intent without it gets
		    	// local-only toggling.
		    	withNetwork = bundle.getBoolean("intent_name_fav_with_network");
		        infoItem = (TVColumnInfoTag) bundle.getSerializable("intent_name_tag_info_item");
				if(withNetwork) {
		    		columnId = bundle.getString("intent_name_column_id");
		    	}
		    }
		}
		// init runs before setListener, and it needs the views found here to set the icon and load
		// the image.
		findView();
		init();
		setListener();
	}

	@Override
	public void findView() {
		image = (ImageView)findViewById(R.id.image_show_image);
		favState = (ImageButton)findViewById(R.id.image_show_favstate);
		save = (ImageButton)findViewById(R.id.image_show_download);
	}

	@Override
	public void setListener() {
		favState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With network, the flag and icon change only when the handler gets the result.
				// Without it, they change at once.
				if (infoItem.isFav) {
					if(withNetwork) {
						changeFavThread = new Thread(new FavRequestRunnable(ImageShowActivity.this, handler, "del", columnId, infoItem, favState));
						changeFavThread.start();
					} else {
						infoItem.isFav = false;
						favState.setImageResource(R.drawable.bt_column_fav_no);
					}
				} else {
					if(withNetwork) {
						changeFavThread = new Thread(new FavRequestRunnable(ImageShowActivity.this, handler, "add", columnId, infoItem, favState));
						changeFavThread.start();
					} else {
						infoItem.isFav = true;
						favState.setImageResource(R.drawable.bt_column_fav_yes);
					}
				}
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A name like ralrebex_img_ plus the millisecond clock, then .jpg, keeps saves from
				// colliding.
				savePic("ralrebex_img_" + System.currentTimeMillis(), infoItem.img);
			}
		});
	}

	@Override
	public void init() {
		if (infoItem.isFav) {
			favState.setImageResource(R.drawable.bt_column_fav_yes);
		} else {
			favState.setImageResource(R.drawable.bt_column_fav_no);
		}
		// The image at infoItem.img is loaded into the view by ImageUtil.
		ImageUtil.getInstance().setImage(this, null, image, infoItem.img);
		
	}
	
	private void savePic(String fileName, String pathUrl) {
		// A tap while a save is running is ignored, and a new save starts only when there is no
		// runnable or the last one has ended.
		if (runnable == null || !runnable.running) {
			if (checkSDCard(SDCARD_PATH_KUYUNIMAGE, context)) {
				if (runnable == null) {
					runnable = new PicRunnable();
				}
				runnable.fileName = fileName;
				runnable.pathUrl = pathUrl;
				// running is set before the thread starts, so a second quick tap is dropped even
				// before run begins.
				runnable.running = true;
				thread = new Thread(runnable);
				thread.start();
				runnable.dialog.show();
			} else {
				RalrebexToast toast = new RalrebexToast(context);
				toast.showToast(context.getResources().getText(R.string.no_sdcard).toString());
			}
		}
	}
	/**
	 * 下载图片的protype
	 */
	private class PicRunnable implements Runnable {
		String fileName;
		String pathUrl;
		// 是否正在下载
		boolean running = false;
		/**
		 * The dialog is built from context, which onCreate assigns, so a PicRunnable must be
		 * created only after onCreate has run.
		 */
		ProgressDialog dialog = new ProgressDialog(context);

		public PicRunnable() {
			dialog.setMessage(context.getResources().getString(R.string.now_save_pic));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void run() {
			running = true;
			try {
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "SportsGo"
						+ File.separator + fileName + ".jpg");
				// A download happens only when nothing exists at that name; otherwise no file is
				// written and no toast appears.
				if (!file.exists() && !file.isDirectory()) {
					URL url = new URL(pathUrl);
					InputStream in = url.openStream();
					try {
						int bytesum = 0;
						int byteread = 0;
						OutputStream outStream = new FileOutputStream(file);
						try {
							// The image is copied in 30000-byte chunks until read returns -1. The
							// finally blocks close both streams even when the copy fails.
							byte[] buffer = new byte[30000];
							while ((byteread = in.read(buffer)) != -1) {
								bytesum += byteread;
								outStream.write(buffer, 0, byteread);
							}
							outStream.flush();
						} finally {
							outStream.close();
						}
					} finally {
						in.close();
					}
					file.createNewFile();
					// A what of 0 makes the handler show the saved toast.
					handler.sendEmptyMessage(0);
				}
				running = false;
			} catch (Exception e) {
				// 异常
				running = false;
				dialog.dismiss();
			}
			dialog.dismiss();
		}
	}
	
	/**
	 * 创建文件夹
	 */
	public static boolean checkSDCard(String fileName, Context context) {
		// Returns true only when storage is mounted and the folder either exists or is created by
		// mkdir, which makes only the last folder in the path.
		boolean isexists = true;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(fileName);
			if (!file.exists()) {
				try {
					isexists = file.mkdir();
				} catch (Exception e) {
					isexists = false;
				}
			}
		} else {
			isexists = false;
		}
		return isexists;
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		// Result 3010 with the item is always set, and GroupActivity reads it when its request
		// code was 1008.
		intent.putExtra("intent_name_tag_info_item", infoItem);
		setResult(3010, intent);
		super.finish();
	}
	
}
