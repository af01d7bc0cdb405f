/*
 * Caches preload data and four images for whichever activity is current, through one eagerly
 * created singleton. setData decides the current activity id: the same id replaces only the data,
 * while a new id switches the cache to that activity and recycles the old bitmaps. The bitmap
 * setters accept an image only for the current id, so setData must be called first with that id.
 * Every getter returns null when the id is null or differs. All methods are synchronized on the
 * singleton.
 */
package com.ralrebex.hdty.model;

import android.graphics.Bitmap;

public class ActionPreloadData {
    private static ActionPreloadData mInstance = new ActionPreloadData();

    private PreloadData mData; // preload data
    private Bitmap mTile; // tile image

    private Bitmap mIcon; // icon image
    private Bitmap mCircle; // circle image
    private Bitmap mRectangle; // rectangle image

    private String mActivityId; // unique identifier

    private ActionPreloadData() {
    }

    public static ActionPreloadData getInstance() {
        return mInstance;
    }

    /**
     * If either argument is null, the call does nothing and the cached state stays as it was.
     */
    public synchronized void setData(String activityId, PreloadData data) {

        if (activityId == null || data == null) {
            return;
        }

        // check if activity id changed
        if (mActivityId != null && mActivityId.equals(activityId)) {
            // only set preload data
            mData = data;
            return;
        }

        // reset value
        mActivityId = activityId;
        mData = data;
        // release bitmaps
        if (mTile != null && !mTile.isRecycled()) {
            mTile.recycle();
            mTile = null;
        }

        if (mIcon != null && !mIcon.isRecycled()) {
            mIcon.recycle();
            mIcon = null;
        }

        if (mCircle != null && !mCircle.isRecycled()) {
            mCircle.recycle();
            mCircle = null;
        }

        if (mRectangle != null && !mRectangle.isRecycled()) {
            mRectangle.recycle();
            mRectangle = null;
        }
    }

    /**
     * Returns the cached data only for the current activity id. A null id or a different id gives
     * null.
     */
    public synchronized PreloadData getData(String activityId) {
        if (mActivityId != null && activityId != null && mActivityId.equals(activityId)) {
            return mData;
        }

        return null;
    }

    /**
     * The bitmap is ignored unless the id matches the one set by setData. This keeps an image
     * loaded for one activity from being stored under another. Storing a new bitmap drops the
     * previous reference without recycling it. The icon, circle and rectangle setters below follow
     * the same rule.
     */
    public synchronized void setTileBitmap(String activityId, Bitmap bitmap) {

        if (activityId == null || bitmap == null || mActivityId == null || !mActivityId.equals(activityId)) {
            return;
        }

        // valid operation
        mTile = bitmap;
    }

    /**
     * Like getData, this returns null unless the id matches. The other bitmap getters work the
     * same way.
     */
    public synchronized Bitmap getTileBitmap(String activityId) {
        if (mActivityId != null && activityId != null && mActivityId.equals(activityId)) {
            return mTile;
        }

        return null;
    }

    public synchronized void setIconBitmap(String activityId, Bitmap bitmap) {

        if (activityId == null || bitmap == null || mActivityId == null || !mActivityId.equals(activityId)) {
            return;
        }

        // valid operation
        mIcon = bitmap;
    }

    public synchronized Bitmap getIconBitmap(String activityId) {
        if (mActivityId != null && activityId != null && mActivityId.equals(activityId)) {
            return mIcon;
        }

        return null;
    }

    public synchronized void setCircleBitmap(String activityId, Bitmap bitmap) {

        if (activityId == null || bitmap == null || mActivityId == null || !mActivityId.equals(activityId)) {
            return;
        }

        // valid operation
        mCircle = bitmap;
    }

    public synchronized Bitmap getCircleBitmap(String activityId) {
        if (mActivityId != null && activityId != null && mActivityId.equals(activityId)) {
            return mCircle;
        }

        return null;
    }

    public synchronized void setRectangleBitmap(String activityId, Bitmap bitmap) {

        if (activityId == null || bitmap == null || mActivityId == null || !mActivityId.equals(activityId)) {
            return;
        }

        // valid operation
        mRectangle = bitmap;
    }

    public synchronized Bitmap getRectangleBitmap(String activityId) {
        if (mActivityId != null && activityId != null && mActivityId.equals(activityId)) {
            return mRectangle;
        }

        return null;
    }
}
