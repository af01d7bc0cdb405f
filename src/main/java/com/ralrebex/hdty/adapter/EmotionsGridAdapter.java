/*
 * Backs one grid page of emotions with an extra delete cell at the end. Each cell's image and tag
 * come from its emotion. The drawable id is looked up by resourceName on first display and cached
 * on the Emotion, together with an HTML form of its description.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Emotion;
import com.ralrebex.hdty.presenter.ChatsPresenter;

import java.util.List;

public class EmotionsGridAdapter extends BaseAdapter {

    private Activity mActivity;

    private List<Emotion> mEmotions;

    private LayoutInflater mInflater;

    public EmotionsGridAdapter(Activity activity, List<Emotion> data) {
        super();
        mActivity = activity;
        mEmotions = data;

        mInflater = mActivity.getLayoutInflater();

    }

    @Override
    public int getCount() {

        // One extra slot holds the delete cell, so 20 emotions give 21 cells. A null list still
        // shows the delete cell alone.
        if (null != mEmotions) return mEmotions.size() + 1;
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The last position is the delete cell and has no Emotion, so it returns null.
        return position == getCount() - 1 ? null : mEmotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emotion, null);
        }
        ImageView facePre = (ImageView) convertView.findViewById(R.id.emotion_view);

        if (position == getCount() - 1) {
            facePre.setImageResource(R.drawable.chat_emotion_delete);
            // The click listener recognises this String tag and posts it instead of an Emotion.
            convertView.setTag("delete");
        } else {
            Emotion emotion = mEmotions.get(position);
            // A resourceID of 0 means the id is not yet resolved. getIdentifier also returns 0
            // when no drawable has that name, so an unknown name is looked up again on every bind.
            if (emotion.resourceID == 0)
            {
            	emotion.resourceID = mActivity.getResources().getIdentifier(emotion.resourceName, "drawable", mActivity.getPackageName());
            	emotion.htmlEmotion = ChatsPresenter.emotionToHtml(emotion.description);
            }
            if (emotion.resourceID != 0) {
                facePre.setImageResource(emotion.resourceID);
                convertView.setTag(emotion);
            } else {
                // Clearing the image and tag stops a recycled cell from keeping a previous
                // emotion's picture, and clicking it posts nothing.
                facePre.setImageBitmap(null);
                convertView.setTag(null);
            }
        }

        return convertView;
    }

}
