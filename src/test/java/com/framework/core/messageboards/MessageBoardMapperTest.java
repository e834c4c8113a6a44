/*
 * Feeds one DirectAssetsData value into a message board repository through a PublishSubject, then
 * asks the mapper what call a tapped board becomes. The assets list one IVR app, id 900, and one
 * shared board whose directory id packs number, option and transaction as "4100#2#77". The tests
 * expect that string split into the call's fields. A board whose id is not among the assets gives
 * no call.
 */
package com.framework.core.messageboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.framework.core.call.model.CallInfo;
import com.framework.core.call.types.MessageItemType;
import com.framework.core.common.functional.Optional;
import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.logging.Log;
import com.framework.core.messageboards.model.MessageBoard;
import com.framework.core.messageboards.model.MessageBoardType;
import com.framework.core.session.ConfigRepository;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Tapping a message board, in the cases the message boards screen's job test (an IVR line) does
 * not take: a shared board's "number#option#transaction", a board no longer listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageBoardMapperTest {
    /**
     * A PublishSubject delivers a value only to subscribers that exist when it is emitted, so the
     * repository is built before setUp calls assets.onNext.
     */
    private final PublishSubject<DirectAssetsData> assets = PublishSubject.create();
    private MessageBoardMapper mapper;

    @Before
    public void setUp() {
        ConfigRepository preferences = new ConfigRepository(RuntimeEnvironment.getApplication(), Log.getInstance());
        MessageBoardRepository repository = new MessageBoardRepository(preferences,
                new MessageBoardProvider(RuntimeEnvironment.getApplication(), null), assets, Log.getInstance());
        mapper = new MessageBoardMapper(repository, new MessageBoardSettings());

        DirectAssetsData data = new DirectAssetsData();
        // IvrApp and MessageBoard are inner classes of DirectAssetsData, so instances are made
        // through the data object.
        DirectAssetsData.IvrApp ivr = data.new IvrApp();
        ivr.displayOrder = "1";
        ivr.appId = "900";
        ivr.name = "Weather line";
        data.ivrApps = new DirectAssetsData.IvrApp[]{ivr};
        DirectAssetsData.MessageBoard shared = data.new MessageBoard();
        shared.displayOrder = "2";
        // Splitting on '#' gives number 4100, option 2 and transaction 77, as the first test
        // asserts.
        shared.directoryId = "4100#2#77";
        shared.name = "Drill board";
        data.messageBoards = new DirectAssetsData.MessageBoard[]{shared};
        assets.onNext(data);
    }

    private Optional<CallInfo> tap(MessageBoard board) {
        // The timeout makes a mapper that never emits fail after 5 seconds instead of hanging the
        // test.
        return mapper.loadMessageBoards(board).timeout(5, TimeUnit.SECONDS).blockingGet();
    }

    @Test
    public void aSharedBoardsNumberGivesTheCallsOptionAndTransaction() {
        CallInfo shared = tap(MessageBoard.create("Drill board", "4100#2#77", 2, MessageBoardType.SHARED)).get();
        assertEquals(MessageItemType.SHARED_MESSAGE, shared.type);
        assertEquals("4100", shared.sipNumber);
        assertEquals("2", shared.callOption);
        assertEquals("77", shared.transactionId);
        assertEquals("Drill board", shared.displayName);
    }

    @Test
    public void aBoardNoLongerListedGivesNoCall() {
        // 901 differs from the only listed IVR id, 900, so the mapper's Optional is empty.
        assertFalse(tap(MessageBoard.create("Gone", "901", 3, MessageBoardType.IVR)).isPresent());
    }
}
