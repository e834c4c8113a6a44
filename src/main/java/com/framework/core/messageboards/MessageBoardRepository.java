/*
 * Holds the three board lists (customer support, IVR, shared) in subjects and rebuilds them from
 * each DirectAssetsData event. The support list is set from preferences at construction, and again
 * on every event after the login flag is saved. The IVR and shared lists are rebuilt from the
 * event's entries, skipping any the provider rejects. Readers get each list, the three joined, or
 * whether the joined list is non-empty, each with repeats suppressed.
 */
package com.framework.core.messageboards;

import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.logging.Logger;
import com.framework.core.messageboards.model.MessageBoard;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageBoardRepository {

    private final ConfigRepository preferences;
    private final MessageBoardProvider supportBoardFactory;

    /**
     * Each subject starts with an empty list, so readers and combineLatest get a value at once.
     * toSerialized lets onNext be called from several threads without overlapping emissions.
     */
    final Subject<List<MessageBoard>> customerSupportBoards =
            BehaviorSubject.<List<MessageBoard>>createDefault(new ArrayList<>()).toSerialized();
    final Subject<List<MessageBoard>> ivrBoards =
            BehaviorSubject.<List<MessageBoard>>createDefault(new ArrayList<>()).toSerialized();
    final Subject<List<MessageBoard>> sharedBoards =
            BehaviorSubject.<List<MessageBoard>>createDefault(new ArrayList<>()).toSerialized();

    public MessageBoardRepository(ConfigRepository preferences,
                                  MessageBoardProvider supportBoardFactory,
                                  Observable<DirectAssetsData> directAssetsEvents,
                                  Logger logger) {
        this.preferences = preferences;
        this.supportBoardFactory = supportBoardFactory;
        refreshCustomerSupportBoards();
        // The error handler only logs; as with any RxJava subscription, the stream stops after
        // onError.
        directAssetsEvents
                .subscribe(directAssetsData -> updateIvrBoards(directAssetsData), error -> logUpdateError(logger, error));
    }

    private void updateIvrBoards(DirectAssetsData directAssetsData) throws Exception {
        // Only a serviceLogin of 1 stores 1, and any other value stores 0. This write comes before
        // the support list is refreshed from preferences.
        this.preferences.setInt("is_swn_login", directAssetsData.serviceLogin == 1 ? 1 : 0);
        refreshCustomerSupportBoards();

        // update ivr boards
        List<MessageBoard> boards = new ArrayList<>();
        for (DirectAssetsData.IvrApp app
                : (List<DirectAssetsData.IvrApp>) CollectionUtils.newArrayList(directAssetsData.ivrApps)) {
            MessageBoardProvider.ivrMessageBoards(app).ifPresent(boards::add);
        }
        this.ivrBoards.onNext(boards);

        updateSharedBoards(directAssetsData);
    }

    private void logUpdateError(Logger logger, Throwable error) throws Exception {
        logger.error(getClass().getSimpleName(), "Error update messageBoards", error);
    }

    public final Observable<List<MessageBoard>> customerSupportBoards() {
        // distinctUntilChanged compares lists with equals, which relies on MessageBoard.equals, so
        // a rebuilt identical list emits nothing.
        return this.customerSupportBoards.distinctUntilChanged();
    }

    public final Observable<List<MessageBoard>> ivrBoards() {
        return this.ivrBoards.distinctUntilChanged();
    }

    public final Observable<List<MessageBoard>> sharedBoards() {
        return this.sharedBoards.distinctUntilChanged();
    }

    /**
     * The names the message boards screen asks for the three lists by.
     */
    public final Observable<List<MessageBoard>> getCustomerSupportBoards() {
        return customerSupportBoards();
    }

    public final Observable<List<MessageBoard>> getIvrBoards() {
        return ivrBoards();
    }

    public final Observable<List<MessageBoard>> getSharedBoards() {
        return sharedBoards();
    }

    /**
     * The order is support, then IVR, then shared; a new joined list is emitted whenever any of
     * the three changes.
     */
    public final Observable<List<MessageBoard>> allMessageBoards() {
        return Observable.combineLatest(customerSupportBoards(), ivrBoards(), sharedBoards(),
                (customerSupportBoards, ivrBoards, sharedBoards) ->
                        CollectionUtils.concat(customerSupportBoards, ivrBoards, sharedBoards));
    }

    public final Observable<Boolean> hasMessageBoards() {
        return allMessageBoards().map(
                (Function<List<MessageBoard>, Boolean>) boards -> CollectionUtils.isNotEmpty(boards)).distinctUntilChanged();
    }

    /**
     * Shows the single support board only while preferences.isSwnLogin() is true; otherwise the
     * list is empty.
     */
    private void refreshCustomerSupportBoards() {
        this.customerSupportBoards.onNext(this.preferences.isSwnLogin()
                ? currentCustomerSupportBoard()
                : Collections.emptyList());
    }

    private List<MessageBoard> currentCustomerSupportBoard() {
        return Collections.singletonList(this.supportBoardFactory.buildSupportBoard());
    }

    private void updateSharedBoards(DirectAssetsData directAssetsData) {
        List<MessageBoard> boards = new ArrayList<>();
        for (DirectAssetsData.MessageBoard board
                : (List<DirectAssetsData.MessageBoard>) CollectionUtils.newArrayList(directAssetsData.messageBoards)) {
            MessageBoardProvider.sharedMessageBoards(board).ifPresent(boards::add);
        }
        this.sharedBoards.onNext(boards);
    }
}
