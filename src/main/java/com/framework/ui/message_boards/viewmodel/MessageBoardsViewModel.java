/*
 * Builds the message boards list from three channel streams and turns contact selections into
 * voice calls. Each channel is sorted, wrapped as ContactItem rows and prefixed with a header, and
 * combineLatest joins the three into items. Selections go through contactsSubject, where each one
 * clears callStatus, loads call info and places the call. The outcome then becomes an alert, a
 * toast or a permission request. A contact stopped by missing permissions stays in callStatus, so
 * retryCall can send it again after the activity gets the permission answer.
 */
package com.framework.ui.message_boards.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.call.VoiceCallHelper;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.model.CallInfo;
import com.framework.core.call.types.CallResult;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Pair;
import com.framework.core.logging.Logger;
import com.framework.core.messageboards.MessageBoardMapper;
import com.framework.core.messageboards.model.MessageBoard;
import com.framework.core.messageboards.model.MessageBoardType;
import com.framework.core.util.CollectionUtils;
import com.framework.ui.AlertMessage;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.message_boards.model.ChannelHeaderItem;
import com.framework.ui.message_boards.model.ContactItem;
import com.framework.ui.message_boards.model.ListItem;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessageBoardsViewModel extends BaseViewModel {
    public final MutableLiveData<List<ListItem>> items = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<String>> errorMessage = new MutableLiveData<>();
    private final io.reactivex.subjects.PublishSubject<MessageBoard> contactsSubject;
    public final MutableLiveData<OneShotData<List<String>>> permissionsRequest = new MutableLiveData<>();
    private final VoiceCallManager callChecker;
    private final ContactComparator comparator = new ContactComparator();
    /**
     * Holds the contact waiting for permissions, and is empty otherwise.
     */
    private Optional<MessageBoard> callStatus = Optional.empty();

    private MessageBoardsViewModel(Application application,
                                   MessageBoardMapper repository,
                                   VoiceCallManager callChecker,
                                   Scheduler scheduler,
                                   Logger logger) {
        super(application);
        this.contactsSubject = io.reactivex.subjects.PublishSubject.create();
        this.callChecker = callChecker;
        // Observers see this empty list until all three channels have emitted.
        items.setValue(new ArrayList<>());

        // combineLatest emits only after every channel has emitted once, then again on each later
        // emission from any of them; for example, 2 customer support boards, no IVR boards and 1
        // shared board give 5 rows: header, 2 contacts, header, 1 contact.
        addDisposable(Observable.combineLatest(
                loadChannel(repository.source.getCustomerSupportBoards(), MessageBoardType.CUSTOMER_SUPPORT),
                loadChannel(repository.source.getIvrBoards(), MessageBoardType.IVR),
                loadChannel(repository.source.getSharedBoards(), MessageBoardType.SHARED),
                MessageBoardsViewModel::mergeLists
        ).observeOn(scheduler)
                .subscribe(items::setValue, e -> logLoadError(logger, e)));

        // On an error the chain logs it and shows the generic toast, then retry resubscribes to
        // contactsSubject, so the failed contact is dropped but later selections still reach
        // startCall. observeOn puts result handling and the error callbacks on scheduler, which
        // the public constructor sets to the main thread that LiveData setValue needs.
        addDisposable(contactsSubject
                .doOnNext(this::resetCallStatus)
                .flatMapSingle(contact -> startCall(repository, scheduler, callChecker, contact))
                .observeOn(scheduler)
                .doOnError(e -> logCallError(logger, e))
                .doOnError(this::showError)
                .retry()
                .subscribe(this::handleCallResult));
    }

    public MessageBoardsViewModel(Application application) {
        this(application, SwnDirect.getInstance().networkMonitor,
                SwnDirect.getInstance().lifecycleHelper,
                AndroidSchedulers.mainThread(),
                SwnDirect.getInstance().preferences);
    }

    private static List mergeLists(List first, List second, List third) throws Exception {
        return CollectionUtils.concat(first, second, third);
    }

    private void logLoadError(Logger logger, Throwable e) throws Exception {
        logger.error(this.getClass().getSimpleName(), "Error load items", e);
    }

    private void resetCallStatus(MessageBoard messageBoard) throws Exception {
        callStatus = Optional.empty();
    }

    private static SingleSource<Pair> startCall(MessageBoardMapper repository, Scheduler scheduler, VoiceCallManager callChecker, MessageBoard contact)
            throws Exception {
        // Call info is loaded for the contact and the call is placed on scheduler. The outcome is
        // paired with the contact so handleCallResult knows which contact to keep for a retry.
        return repository.loadMessageBoards(contact)
                .observeOn(scheduler)
                .map(part -> resolveStatus(callChecker, part))
                .map(result -> toCallResult(contact, result));
    }

    private static CallResult resolveStatus(VoiceCallManager callChecker, Optional<CallInfo> optional) throws Exception {
        // Missing call info counts as FAILED, without calling placeCall.
        return (CallResult) optional
                .map(callChecker::placeCall)
                .orElse(CallResult.FAILED);
    }

    private static Pair toCallResult(MessageBoard contact, CallResult result) throws Exception {
        return new Pair<>(contact, result);
    }

    private void logCallError(Logger logger, Throwable e) throws Exception {
        logger.error(this.getClass().getSimpleName(), "Error call", e);
    }

    private void showError(Throwable throwable) throws Exception {
        this.showMessage(R.string.direct_error);
    }

    private void handleCallResult(Pair pair) throws Exception {
        MessageBoard contact = (MessageBoard) pair.first;
        CallResult result = (CallResult) pair.second;
        // SUCCESS shows nothing, and any result not named below shows the generic error.
        if (result == CallResult.DENIED_BY_PREFERENCES) {
            this.showAlert(new AlertMessage(applicationContext.getString(R.string.direct_alert),
                    applicationContext.getString(R.string.direct_error_adjust_call_preferences)));
        } else if (result == CallResult.GSM_CALL_ACTIVE) {
            this.showMessage(R.string.direct_no_call);
        } else if (result == CallResult.NO_PERMISSIONS) {
            // The contact is kept so retryCall can resend it once the permissions are granted.
            callStatus = Optional.of(contact);
            permissionsRequest.setValue(OneShotData.of(Arrays.asList(VoiceCallHelper.REQUIRED_PERMISSIONS)));
        } else if (result != CallResult.SUCCESS) {
            this.showMessage(R.string.direct_error);
        }
    }

    public void onContactSelected(ContactItem contact) {
        contactsSubject.onNext(contact.contact);
    }

    // Re-sends the contact whose call was stopped by missing permissions.
    public final void retryCall() {
        // Re-sends only when the call permissions are granted now. The
        // re-sent contact passes resetCallStatus again, which clears callStatus.
        if (VoiceCallHelper.hasRequiredPermissions(callChecker.context)) {
            // With no contact waiting, callStatus is empty and nothing is sent.
            callStatus.ifPresent(contactsSubject::onNext);
        }

    }

    private Observable<List<ListItem>> loadChannel(Observable<List<MessageBoard>> observable, MessageBoardType channel) {
        return observable.map(this::sortContacts)
                .map(MessageBoardsViewModel::toContactItems)
                .map(items -> addChannelHeader(channel, items));
    }

    private List sortContacts(List contacts) throws Exception {
        // Sorting a copy leaves the source list unchanged.
        ArrayList sorted = new ArrayList<>(contacts);
        Collections.sort(sorted, comparator);
        return sorted;
    }

    private static List toContactItems(List contacts) throws Exception {
        return CollectionUtils.map(contacts, ContactItem::new);
    }

    private static List addChannelHeader(MessageBoardType channel, List items) throws Exception {
        // A channel with no contacts adds no header, so it contributes no rows at all.
        if (items.isEmpty()) {
            return items;
        } else {
            ChannelHeaderItem header = new ChannelHeaderItem(channel);
            List result = new ArrayList();
            result.add(header);
            result.addAll(items);
            return result;
        }
    }

    private void showMessage(int messageId) {
        this.errorMessage.setValue(OneShotData.of(applicationContext.getString(messageId)));
    }
}
