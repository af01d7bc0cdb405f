package stubserver;

/** Each area of the app registers the requests it answers. */
final class Areas {
	static void register(StubServer server) {
		// base
		ClientApi.register(server);
		// area A: start, tabs, home
		StartApi.register(server);
		// area B: column page
		ColumnApi.register(server);
		// area C: interactions
		ActionApi.register(server);
		// area D: chats
		ChatsApi.register(server);
		// area E: login, account, settings
		AccountApi.register(server);
		// area U: users, friends, invitations, messages
		UsersApi.register(server);
		// area F: guide, identify
		GuideApi.register(server);
		// area G: tags, videos, web, share
		ContentApi.register(server);
	}
}
