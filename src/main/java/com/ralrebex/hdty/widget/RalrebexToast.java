package com.ralrebex.hdty.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.hdty.R;

/** The app's toast: a short message in the ralrebex_toast layout; a new text replaces the shown one. */
public class RalrebexToast {
	private final Context context;
	private Toast toast;

	public RalrebexToast(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void showToast(String text) {
		cancel();
		View root = LayoutInflater.from(context).inflate(R.layout.ralrebex_toast, null);
		((TextView) root.findViewById(R.id.toast_text)).setText(text);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(root);
		toast.show();
	}

	public void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
