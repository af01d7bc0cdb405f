/*
 * Chat input field that takes over copy, cut and paste so emoticon images survive as text. Copy
 * and cut turn the selection into HTML, reduce it to plain text with each image's source left
 * inline, and give it to the ChatsActivity to put on the clipboard. Paste reads the clipboard text
 * and hands it to ChatsPresenter.parseEmotion, which inserts it into this view. Copy and cut
 * require the context to be a ChatsActivity.
 */
package com.ralrebex.hdty.widget;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.presenter.ChatsPresenter;

public class EmotionEditText extends EditText {
	
	private static final String TAG = EmotionEditText.class.getName();

	/**
	 * Removed from the copied HTML, so an image tag leaves only its source text in the copied
	 * string.
	 */
	public static final String IMG_START_MARK = "<img src=\"";
	public static final String IMG_END_MARK = "\">";

	private Context context;

	public EmotionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		int start = getSelectionStart();
		int end = getSelectionEnd();
		switch (id) {
		case android.R.id.copy:
			Spanned copyCharSequence = (Spanned) getText().subSequence(start,
					end);
			String copyContent = emotionParseHtml(Html.toHtml(copyCharSequence));
			((ChatsActivity) context).copyToClipboard(copyContent);
			consumed = true;
			break;
		case android.R.id.paste:
			ClipboardManager mClipboard = null;
			StringBuffer content = null;
			// From API 11 the content clipboard is read: each clip item is coerced to text and the
			// items are joined with newlines. Older releases use the text-only clipboard.
			if(Build.VERSION.SDK_INT >= 11) {
				if(Build.VERSION.SDK_INT >= 11){
					mClipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				}
				ClipData datas = ((android.content.ClipboardManager)mClipboard).getPrimaryClip();
				if(datas != null){
					for(int i = 0; i < datas.getItemCount(); i++){
						if(i == 0){
							content = new StringBuffer(datas.getItemAt(i).coerceToText(context));
						} else {
							content.append("\n");
							content.append(datas.getItemAt(i).coerceToText(context));
						}
					}
				}
			} else {
				mClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				content = new StringBuffer(((ClipboardManager) mClipboard).getText());
			}
			Console.d(TAG, "content = "+content);
			// An empty clipboard pastes nothing.
			if (content == null) {
				consumed = true;
				break;
			}
			Spanned currContent = (Spanned) getText();
			// When the selection does not reach the end, the text is rebuilt from the part before
			// the selection, then the paste added by parseEmotion, then the part after. The cursor
			// then goes after the paste, using the length parseEmotion returns. Otherwise
			// parseEmotion works on the current text as it is.
			if (end != currContent.length()) {
				Console.d(TAG, "in the middel of inputText");
				setText(currContent.subSequence(0, start));
				int length = ChatsPresenter.getInstance(context).parseEmotion(this, content.toString(), context);
				append(currContent.subSequence(end, currContent.length()));
				setSelection(start + length);
			} else {
				ChatsPresenter.getInstance(context).parseEmotion(this,
						content.toString(), context);
			}
			consumed = true;
			break;
		case android.R.id.cut:
			Spanned sourceContent = (Spanned) getText();
			String cutContent = emotionParseHtml(Html
					.toHtml((Spanned) getText().subSequence(start, end)));

			((ChatsActivity) context).copyToClipboard(cutContent);
			// Keeps the text before and after the selection; the cursor position is not set here.
			setText(sourceContent.subSequence(0, start));
			append(sourceContent.subSequence(end, sourceContent.length()));
			consumed = true;
			break;
		default:
			consumed = super.onTextContextMenuItem(id);
			break;
		}
		return consumed;
	}

	public String emotionParseHtml(String source) {
		boolean isHtml = false;
		String dest = null;
		if (source != null) {
			// Only text that starts with "<p" and ends with "</p>" after trimming is converted;
			// anything else, null included, is returned unchanged.
			if (source.startsWith("<p") && source.trim().endsWith("</p>")) {
				isHtml = true;
			}
		}
		if (isHtml) {
			// Drops the opening tag up to the first ">". The end index comes from the untrimmed
			// source, so for Html.toHtml output ending in "</p>" and a newline it removes exactly
			// "</p>".
			dest = source.trim().substring(source.indexOf(">") + 1,
					source.length() - 5);
			// A paragraph break inside the selection becomes a blank line.
			dest = dest.replaceAll("</p>\\s*<p[^>]*>", "\n\n");
			dest = dest.replaceAll(IMG_START_MARK, "");
			dest = dest.replaceAll(IMG_END_MARK, "");
			dest = dest.replaceAll("<br>", "\n");
			dest = dest.replaceAll("&nbsp;", " ");
			dest = dest.replaceAll("<u>", "");
			dest = dest.replaceAll("</u>", "");
			// Html.toHtml writes non-ASCII chars as "&#N;" entities, which are turned back into
			// chars here.
			source = unicodeToGBK(dest);
			// "&amp;" is replaced last so that an escaped "&amp;lt;" ends as "&lt;" rather than
			// "<".
			source = source.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		}
		return source;
	}
	
	private String unicodeToGBK(String source) {
		// Semicolons that do not close an entity are put back, so "a;b" stays "a;b". Each
		// "&#N" piece becomes the char with decimal code N: "x&#65;y" gives "xAy". A non-numeric N
		// throws NumberFormatException.
		String[] contents = source.split(";", -1);
		// Splitting with limit -1 keeps trailing empty pieces, so "a;" gives "a" and "" and the
		// final ";" is restored. Pieces holding an entity get no ";" back, which drops the
		// entity's terminator.
		String result = "";
		for(int i = 0; i < contents.length; i++){
			String subs = contents[i];
			int strIndex = subs.indexOf("&#");
			if(strIndex > -1){
				if(strIndex > 0){
					result += subs.substring(0, strIndex);
					subs = subs.substring(strIndex);
				}
				int m = Integer.parseInt(subs.replace("&#", ""));
				result += new String(Character.toChars(m));
			} else {
				result += subs;
				if (i < contents.length - 1) {
					result += ";";
				}
			}
		}
		return result;
	}
}
