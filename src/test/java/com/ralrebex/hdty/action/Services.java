package com.ralrebex.hdty.action;

import com.ralrebex.hdty.model.ActionPreloadData;
import com.ralrebex.hdty.model.PreloadData;
import com.ralrebex.hdty.service.InteractionService;

import java.lang.reflect.Field;

/**
 * InteractionService is a process-wide singleton that keeps the context of its first caller;
 * each test gets a fresh one, bound to that test's application, and an empty template cache.
 */
final class Services {
	private Services() {
	}

	static void reset() throws Exception {
		Field f = InteractionService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// The template cache is process-wide too: point it at no interaction.
		ActionPreloadData.getInstance().setData("", new PreloadData());
	}
}
