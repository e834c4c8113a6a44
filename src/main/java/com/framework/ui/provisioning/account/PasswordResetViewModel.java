/*
 * Supports handling of a password-reset link and its screen. Static helpers recognise the link by
 * its path and split its query into key=value entries, and instance helpers pull values out of
 * those entries. Outcomes go to the screen as one-shot actions on events, with close variants that
 * add a CloseCommand. It also builds an SMS provisioning text from the repository config and the
 * provisioning email.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.common.functional.Optional;
import com.framework.core.logging.Logger;
import com.framework.core.model.AddressFormatter;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.CollectionUtils;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.common.action.ChainedAction;
import com.framework.ui.common.action.CloseCommand;
import com.obmerex.nmdirect.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PasswordResetViewModel extends BaseViewModel {
	public static final String TAG = "c";

	public final MutableLiveData<OneShotData<Action>> events = new MutableLiveData<>();

	public final ConfigRepository configRepository;
	public final ProvisioningRepository provisioningRepository;
	private final AddressFormatter linkBuilder;
	public final Logger logger;

	private PasswordResetViewModel(Application application, ConfigRepository configRepository, ProvisioningRepository provisioningRepository, AddressFormatter linkBuilder, Logger logger) {
		super(application);
		this.configRepository = configRepository;
		this.provisioningRepository = provisioningRepository;
		this.linkBuilder = linkBuilder;
		this.logger = logger;
	}

	public PasswordResetViewModel(Application application) {
		this(application,
				SwnDirect.getInstance().sessionManager,
				SwnDirect.getInstance().settings,
				new AddressFormatter(),
				SwnDirect.getInstance().preferences);
	}

	/**
	 * Splits the query on "&": "a=1&b=2" gives ["a=1", "b=2"], and an empty query gives an empty
	 * list.
	 */
	public static List<String> parseQuery(Uri uri) {
		String query = uri.getQuery();
		if (StringUtils.isNotEmpty(query)) {
			return Arrays.asList(query.split("&"));
		}
		return Collections.emptyList();
	}

	/**
	 * Reads the value of the entry at index 0 through splitValue. For ["a=1", "b=2"] it returns
	 * "1", and secondParam returns "2".
	 */
	public final String firstParam(List<String> list) {
		return CollectionUtils.getOrAbsent(list, 0).flatMap(this::splitValue).value;
	}

	public final String secondParam(List<String> list) {
		return CollectionUtils.getOrAbsent(list, 1).flatMap(this::splitValue).value;
	}

	/**
	 * Returns the part after the first "=". "a=" and "a" have no such part, and "a=b=c" gives "b=c".
	 */
	private Optional<String> splitValue(String entry) {
		String[] parts = entry.split("=", 2);
		// When the value part is empty, the index is moved to parts.length, past the end, so "a="
		// is handled the same way as "a".
		return CollectionUtils.getOrAbsent(Arrays.asList(parts), parts.length > 1 && parts[1].isEmpty() ? parts.length : 1);
	}


	/**
	 * Only a path of exactly "/resetPassword" matches. The first character is dropped without
	 * being checked, so "/x/resetPassword" and "/resetPassword/" fail.
	 */
	public static boolean isResetPasswordLink(Uri uri) {
		String path = uri.getPath();
		return path != null
				&& path.length() > 0
				&& path.substring(1).equals("resetPassword");
	}

	public final String buildSmsMessage() {
		// Formats the provisioning config together with the configured provisioning email and the
		// localized SMS suffix string.
		return AddressFormatter.formatAddress(provisioningRepository.config, configRepository.getProvisionEmail(), context.getString(R.string.direct_smsProvisioningSuffix));
	}

	/**
	 * Every post helper in this class goes through this method, so all events are set with
	 * setValue on the calling thread.
	 */
	public void postEvent(Action action) {
		events.setValue(OneShotData.of(action));
	}

	public final void postActionAndClose(Action action) {
		// Both go in one ChainedAction posted as a single event, with the given action placed
		// before the CloseCommand.
		postEvent(new ChainedAction(action, new CloseCommand()));
	}

	/** A link that is not handled closes the screen. */
	public final void postNoAction() {
		postClose();
	}

	public final void postClose() {
		postEvent(new CloseCommand());
	}
}
