/*
 * Navigation action that turns a mailto: string into a send intent for mail apps, carrying the
 * recipient, subject, body and CC. It starts that intent only when some app can handle it.
 */
package com.framework.ui.provisioning.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;

public final class SendEmailAction implements Action {
	private String mailTo;

	public SendEmailAction(@NonNull String mailTo) {
		this.mailTo = mailTo;
	}

	@Override
	public final void perform(@NonNull Context context) {
		// The field is read through this because the local variable shadows it. MailTo.parse
		// throws ParseException for a string that is not a mailto: URI.
		MailTo mailTo = MailTo.parse(this.mailTo);
		String emailAddress = mailTo.getTo();
		String emailSubject = mailTo.getSubject();
		String emailBody = mailTo.getBody();
		String emailCC = mailTo.getCc();

		Intent action = new Intent(Intent.ACTION_SEND)
				.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailAddress })
				.putExtra(Intent.EXTRA_TEXT, emailBody)
				.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
				.putExtra(Intent.EXTRA_CC, emailCC == null ? null : new String[]{ emailCC })
				.setType("message/rfc822");

		// With no handling app, startActivity would throw ActivityNotFoundException, so in that
		// case the intent is skipped.
		if (action.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(action);
		}
	}
}
