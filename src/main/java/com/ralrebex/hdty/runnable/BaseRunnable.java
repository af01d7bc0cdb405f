package com.ralrebex.hdty.runnable;

/** A background job: loads its data locally or from the server, and saves it. */
public interface BaseRunnable extends Runnable {
	void loadLocal();

	void loadServer();

	void save();
}
