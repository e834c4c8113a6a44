/*
 * Brings up CallDashboardActivity on a call that SipCallRule has logged in and connected before
 * each test. The peer's coordinator message is expected to replace the dashboard's rows with one
 * row per user and to set the coordinator's name. A row's dial pad opens DialpadActivity, whose
 * keys must reach the peer as INFO requests.
 */
package com.framework.ui.call.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.core.call.SipCallRule;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The call dashboard of a connected express call: the coordinator's SIP MESSAGE fills its
 * participant rows; the dial pad it opens sends each key to the other party as DTMF.
 */
@RunWith(RobolectricTestRunner.class)
public class CallDashboardActivityTest
{
	@Rule
	public SipCallRule calls = new SipCallRule();

	private CallDashboardActivity dashboard;
	private ListView rows;

	@Before
	public void connectedCall() throws Exception
	{
		calls.login();
		calls.connect();
		// Built only after connect(), so the dashboard opens on an already connected call.
		dashboard = Robolectric.buildActivity(CallDashboardActivity.class).setup().get();
		rows = dashboard.findViewById(R.id.call_dashboard_list);
	}

	private View row(int position)
	{
		// Builds a fresh row view from the adapter each time instead of reading views laid out on
		// screen.
		return rows.getAdapter().getView(position, null, rows);
	}

	private String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theCoordinatorsMessageFillsTheParticipantRows() throws Exception
	{
		// Before any coordinator message, row 0 shows the call's subject.
		assertEquals("Evacuation drill", text(row(0), R.id.call_dashboard_item_user_info));

		calls.peer.message(SipCallRule.USER, "<protostart><coordinator name=\"Cora Lane\" number=\"5001\">"
				+ "<user name=\"Ann Lee\" number=\"4001\" status=\"Connected\"/>"
				+ "<user name=\"Bob Roe\" number=\"4002\" status=\"Ringing\"/></coordinator></protostart>");

		// The message is handled off the test thread, so the row count is awaited.
		SipCallRule.await(() -> rows.getAdapter().getCount() == 2);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 2; i++)
		{
			shown.add(text(row(i), R.id.call_dashboard_item_user_info) + " " + text(row(i), R.id.call_dashboard_item_user_status)
					+ " " + row(i).findViewById(R.id.call_dashboard_item_dialpad).getVisibility());
		}
		// Only the connected user's row shows its dial pad; the ringing user's keeps its space but
		// stays hidden.
		assertEquals("[Ann Lee Connected " + View.VISIBLE + ", Bob Roe Ringing " + View.INVISIBLE + "]", shown.toString());
		// The coordinator name is read from the activity's content root, outside the list rows.
		assertEquals("Cora Lane", text(dashboard.findViewById(android.R.id.content), R.id.call_dashboard_coordinator_name));
	}

	@Test
	public void theDialpadSendsItsKeysAsDtmf() throws Exception
	{
		// The click only starts DialpadActivity; the intent is collected from SipCallRule.started
		// and the screen is built from it.
		row(0).findViewById(R.id.call_dashboard_item_dialpad).performClick();
		DialpadActivity dialpad = Robolectric.buildActivity(DialpadActivity.class, SipCallRule.started(DialpadActivity.class)).setup().get();
		dialpad.findViewById(R.id.btn5).performClick();
		dialpad.findViewById(R.id.btnhash).performClick();

		// Each key press sends one INFO, and the first line of its body is "Signal=" followed by
		// the key.
		SipCallRule.await(() -> calls.peer.bodies("INFO").size() == 2);
		assertEquals("Signal=5", calls.peer.bodies("INFO").get(0).split("\r\n")[0]);
		assertEquals("Signal=#", calls.peer.bodies("INFO").get(1).split("\r\n")[0]);
		// The dial pad's number field keeps each key pressed, in order.
		assertEquals("5#", text(dialpad.findViewById(android.R.id.content), R.id.numbernumber));
	}
}
