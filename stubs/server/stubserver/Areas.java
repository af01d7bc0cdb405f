package stubserver;

/** Each area of the app registers the requests it answers. */
final class Areas {
	static void register(StubServer server) {
		// base
		ClientApi.register(server);
		// area A: start, tabs, home
		// area B: column page
		// area C: interactions
		// area D: chats
		// area E: login, account, settings
		// area U: users, friends, invitations, messages
		// area F: guide, identify
		// area G: tags, videos, web, share
		ContentApi.register(server);
	}
}
