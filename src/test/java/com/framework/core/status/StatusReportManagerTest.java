package com.framework.core.status;

import static org.junit.Assert.assertEquals;

import com.framework.core.SwnDirect;
import com.framework.core.serverapi.SoapServerRule;
import com.framework.core.serverapi.status.StatusReportInfo;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusReportManagerTest
{
	@Rule
	public SoapServerRule soap = new SoapServerRule();

	@Test
	public void anAddedReportReachesTheServerUnderTheSession() throws Exception
	{
		SwnDirect app = SwnDirect.getInstance();
		soap.login();
		// manager and sender share one repo, as the app's graph joins them
		StatusReportRepo repo = new StatusReportRepo(app.preferences);
		new StatusReportSender(repo, app.component.apiService(), app.locationProvider, app.sessionManager, app.preferences);
		StatusReportManager manager = new StatusReportManager(repo, app.preferences);

		manager.addStatusReport(StatusReportInfo.builder().setSmi(4242L).setTransactionId(99L).setStatusId(695)
				.setStatusDetails("Express Message Opened").build());

		Map<String, String> request = soap.awaitReceived("ReportDirectStatusChange", 1);
		assertEquals(soap.account().sessionId, request.get("sip_session_id"));
		assertEquals("{smi=4242, status_details=Express Message Opened, status_id=695, tran_id=99}",
				soap.account().statusReports.get(0).toString());
	}
}
