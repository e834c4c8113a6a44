/*
 * Logs in on the SOAP rule's server and drives the app's direct assets loader through its refresh
 * subject. It then reads what the loader publishes on its assets subject. It checks the parsed
 * fields, and the geofence policy and event-stream flag written to the session config. It also
 * checks the chat channels stored through the room DAO, which lockbox items are kept, and that a
 * refused fetch leaves the loader answering later refreshes.
 */
package com.framework.core.directassets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.db.room.models.Chat;
import com.framework.core.serverapi.SoapServerRule;
import com.framework.core.session.ConfigRepository;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectAssetsLoaderTest
{
	@Rule
	public SoapServerRule soap = new SoapServerRule();

	/**
	 * Both come from the app singleton, so each test acts on the same loader and config the
	 * running app uses.
	 */
	private final DirectAssetsLoader loader = SwnDirect.getInstance().featureFlags;
	private final ConfigRepository config = SwnDirect.getInstance().sessionManager;

	/** Signals a refresh (again while none gets through: a failed load may still be settling) and returns the loaded assets. */
	private DirectAssetsData refresh()
	{
		TestObserver<DirectAssetsData> assets = loader.assetsSubject.test();
		// Up to five refresh signals, each followed by a wait of up to 3 s polled every 10 ms, so
		// about 15 s at most. If none produces a value, get(0) below throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < 5 && assets.valueCount() == 0; i++)
		{
			loader.refreshSignal.onNext(CommonEvents.INSTANCE);
			assets.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 3000);
		}
		return assets.values().get(0);
	}

	@Test
	public void aRefreshFetchesTheAssetsAndStoresPolicyFlagAndChatChannels() throws Exception
	{
		// Set on the server before login, so the "Never" the config reports afterwards comes from
		// the fetched assets.
		soap.server.setSetting("geofenceNotificationType", "Never");
		soap.login();

		DirectAssetsData data = refresh();

		assertEquals("Weather line", data.ivrApps[0].name);
		assertEquals("5550201", data.messageBoards[0].directoryId);
		assertEquals("LB-1", data.fileStatuses.get(0).id);
		assertEquals(soap.server.baseUrl() + "/lockbox/file?id=", data.lockboxDownloadUrl);
		assertEquals("Never", config.getGeoOptInStatus());
		assertTrue(config.isEventStream());
		List<String> chats = new ArrayList<>();
		for (Chat chat : SwnDirect.getInstance().roomDaoProvider.getAllAlerts())
		{
			chats.add(chat.chatId + "/" + chat.chatName + "/" + chat.chatType);
		}
		assertEquals("[CH-1/Operations room/2]", chats.toString());
	}

	@Test
	public void geoPendingLockboxItemsAreLeftOutAndTheLaterOnesKept() throws Exception
	{
		// LB-2 is flagged geo pending and LB-3 outdated. Together with the LB-1 item the server
		// already holds, only LB-1 and LB-3 come back, in that order.
		soap.server.addLockboxItem("LB-2", "held.txt", new byte[]{1}).geoPending = true;
		soap.server.addLockboxItem("LB-3", "later.txt", new byte[]{2}).outdated = true;
		soap.login();

		List<DirectAssetsData.FileStatus> statuses = refresh().fileStatuses;

		assertEquals(2, statuses.size());
		assertEquals("LB-1", statuses.get(0).id);
		assertEquals("LB-3", statuses.get(1).id);
		assertTrue(statuses.get(1).outdated);
	}

	@Test
	public void aRefusedFetchLeavesTheLoaderWorkingForTheNextRefresh() throws Exception
	{
		soap.login();
		String session = soap.account().sessionId;
		// Swaps the server-side session id so the app's next request is refused. The saved value
		// is put back once that request has been received.
		soap.account().sessionId = "expired";
		TestObserver<DirectAssetsData> assets = loader.assetsSubject.test();

		loader.refreshSignal.onNext(CommonEvents.INSTANCE);
		soap.awaitReceived("GetDirectAssets2", 1);
		soap.account().sessionId = session;

		assertEquals(1, refresh().result);
		// This observer was subscribed before the refused fetch and sees exactly one value, the
		// later successful one. So the failure emitted nothing and did not end the subject.
		assertEquals(1, assets.valueCount());
	}
}
