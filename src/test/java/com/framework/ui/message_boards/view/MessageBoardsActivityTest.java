package com.framework.ui.message_boards.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.framework.core.SwnDirect;
import com.framework.core.call.SipCallRule;
import com.framework.core.call.state.CallConnectionState;
import com.framework.testserver.sip.SipStandInServer;
import com.framework.ui.message_boards.model.ContactItem;
import com.framework.ui.message_boards.model.ListItem;
import com.obmerex.nmdirect.R;

import javax.sip.message.Request;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message boards screen lists the boards of the direct assets (the stand-in SOAP server's IVR
 * line 5550101 "Weather line"); tapping one places the call to it over SIP, at once or, without
 * the call permissions, once the user has granted them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardsActivityTest
{
	/**
	 * The same three permissions are granted on the shadow application and reported, all granted,
	 * to the screen's permission callback.
	 */
	private static final String[] CALL_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE};

	@Rule
	public SipCallRule calls = new SipCallRule();

	private SipStandInServer.Peer line;
	private MessageBoardsActivity screen;

	@Before
	public void loginWithTheIvrLineUp() throws Exception
	{
		calls.login();
		line = calls.sip.peer("5550101", "ivr-pw");
	}

	private void tapWeatherLine() throws Exception
	{
		screen = Robolectric.buildActivity(MessageBoardsActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.recyclerView);
		MessageBoardsAdapter boards = (MessageBoardsAdapter) list.getAdapter();
		// The child count must equal the item count so that every row, including the Weather line,
		// has a view holder to click.
		SipCallRule.await(() -> position(boards, "Weather line") >= 0 && list.getChildCount() == boards.getItemCount());
		list.findViewHolderForAdapterPosition(position(boards, "Weather line")).itemView.performClick();
	}

	private void awaitTheCall() throws Exception
	{
		// The To header is read only after the peer has received at least one INVITE.
		SipCallRule.await(() -> !line.received(Request.INVITE).isEmpty());
		assertTrue(line.received(Request.INVITE).get(0).getHeader("To").toString().contains("<sip:5550101@" + calls.sip.realm() + ">"));
		SipCallRule.await(() -> SwnDirect.getInstance().lifecycleHelper.connectionState == CallConnectionState.CONNECTED);
	}

	@Test
	public void tappingAListedBoardCallsIt() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
		tapWeatherLine();
		awaitTheCall();
	}

	@Test
	public void withoutPermissionsTheCallWaitsUntilTheyAreGranted() throws Exception
	{
		tapWeatherLine();
		// the screen asks for the call permissions (its request code 1)
		SipCallRule.await(() -> shadowOf(screen).getLastRequestedPermission() != null
				&& shadowOf(screen).getLastRequestedPermission().requestCode == 1);
		// Checked only after the permission request is seen, which shows that the tap alone placed
		// no call.
		assertTrue(line.received(Request.INVITE).isEmpty());

		// Granting on the shadow application does not notify the screen, so the result callback is
		// called directly with the same request code.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
		screen.onRequestPermissionsResult(1, CALL_PERMISSIONS,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		awaitTheCall();
	}

	/**
	 * Returns the index of the first contact item whose contact has the given name, or -1; items
	 * that are not contacts are skipped.
	 */
	private static int position(MessageBoardsAdapter boards, String name)
	{
		for (int i = 0; i < boards.items.size(); i++)
		{
			ListItem item = boards.items.get(i);
			if (item instanceof ContactItem && name.equals(((ContactItem) item).contact.name))
			{
				return i;
			}
		}
		return -1;
	}
}
