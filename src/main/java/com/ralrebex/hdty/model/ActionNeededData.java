/*
 * Plain holder of three public strings: the activity page host URL, the activity id and the TV id.
 */
package com.ralrebex.hdty.model;

public class ActionNeededData extends BaseObject{

    private static final long serialVersionUID = -6877708665113013029L;
    /** 互动活动页面主机地址 **/
    public String mActionHostUrl;
    /** 互动活动ID **/
    public String mActionId;
    /** TV标识ID **/
    public String mTVId;
}
