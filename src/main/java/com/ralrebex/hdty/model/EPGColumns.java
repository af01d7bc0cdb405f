package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

/** The programmes of one channel, in time order. */
public class EPGColumns extends BaseObject {
	private static final long serialVersionUID = 3198830162094371845L;

	public List<EPGColumn> columns = new ArrayList<EPGColumn>();
}
