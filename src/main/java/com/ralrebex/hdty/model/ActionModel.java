/*
 * Keeps a single cached Action for one activity id, shared through an eagerly created singleton.
 * setAction replaces both the id and the Action. getAction returns the Action only when a non-null
 * id equals the stored one. clear empties the cache. All three methods synchronize on the same
 * instance.
 */
package com.ralrebex.hdty.model;

public class ActionModel {

    private String mActivityId;
    private Action mAction;

    private static ActionModel mInstance = new ActionModel();

    public static ActionModel getInstance() {
        return mInstance;
    }

    private ActionModel() {
    }

    public synchronized void setAction(String activityId, Action action) {
        mActivityId = activityId;
        mAction = action;
    }

    public synchronized Action getAction(String activityId) {
        if (mActivityId != null && activityId != null && mActivityId.equals(activityId)) {
            return mAction;
        }

        return null;
    }

    public synchronized void clear() {
        mActivityId = null;
        mAction = null;
    }
}
