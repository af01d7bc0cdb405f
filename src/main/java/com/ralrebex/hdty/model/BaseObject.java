package com.ralrebex.hdty.model;

import java.io.Serializable;

/** Base of the models: lets them travel in Intents. */
public class BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
