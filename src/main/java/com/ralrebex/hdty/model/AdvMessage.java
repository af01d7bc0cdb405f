/*
 * Holds a column or advertisement entry: the column id, the type constant and the column's tag
 * information.
 */
package com.ralrebex.hdty.model;

public class AdvMessage extends BaseObject{
    private static final long serialVersionUID = 8926082353504160419L;

    /**
     * Values for type: column only, advertisement only, or column with advertisement.
     */
    public static final int TYPE_COLUMN = 0;
    public static final int TYPE_ADV = 1;
    public static final int TYPE_COLUMN_ADV = 2;
    
    /**
     * 栏目ID
     */
    public String columnId = "";
    
    public int type;
    
    /**
     * 栏目标签信息
     */
    public TVColumnInfoTag tagGoods;
}
