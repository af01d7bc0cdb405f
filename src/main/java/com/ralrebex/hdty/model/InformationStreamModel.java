package com.ralrebex.hdty.model;

import com.ralrebex.hdty.R;

/**
 * Drawing state of a two-column information stream: the height each column has reached, and per
 * column the cycle of tag backgrounds (14 drawables, large bg_tag_b* where the stream draws a
 * large tag, small bg_tag_s* elsewhere) with the cycle counter in the last slot.
 */
public class InformationStreamModel extends BaseObject {

	private static final long serialVersionUID = 1L;

	public int infoHeightLeft;
	public int infoHeightRight;
	public int[] drawableTVColumnInfoListLeft;
	public int[] drawableTVColumnInfoListRight;

	public InformationStreamModel() {
		drawableTVColumnInfoListLeft = new int[] { R.drawable.bg_tag_b1, R.drawable.bg_tag_s1,
				R.drawable.bg_tag_b2, R.drawable.bg_tag_s2, R.drawable.bg_tag_b3, R.drawable.bg_tag_s3,
				R.drawable.bg_tag_s4, R.drawable.bg_tag_b4, R.drawable.bg_tag_s5, R.drawable.bg_tag_b5,
				R.drawable.bg_tag_b6, R.drawable.bg_tag_s6, R.drawable.bg_tag_b1, R.drawable.bg_tag_s1, 0 };
		drawableTVColumnInfoListRight = new int[] { R.drawable.bg_tag_b2, R.drawable.bg_tag_s2,
				R.drawable.bg_tag_s3, R.drawable.bg_tag_b3, R.drawable.bg_tag_s4, R.drawable.bg_tag_b4,
				R.drawable.bg_tag_s5, R.drawable.bg_tag_s6, R.drawable.bg_tag_b5, R.drawable.bg_tag_s1,
				R.drawable.bg_tag_s2, R.drawable.bg_tag_b6, R.drawable.bg_tag_s3, R.drawable.bg_tag_b1, 0 };
	}
}
