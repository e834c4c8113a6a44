/*
 * Turns a MessageBoard into call details, but only if that board is in the repository's current
 * combined list. loadMessageBoards takes the first combined list, and resolveBoard chooses the
 * call type, number and display name from the board type.
 */
package com.framework.core.messageboards;

import com.framework.core.call.model.CallInfo;
import com.framework.core.call.types.MessageItemType;
import com.framework.core.common.functional.Optional;
import com.framework.core.messageboards.model.MessageBoard;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.List;

public final class MessageBoardMapper {

    private final MessageBoardSettings config;
    public final MessageBoardRepository repository;
    /**
     * The name the message boards screen reads repository by.
     */
    public final MessageBoardRepository source;

    public MessageBoardMapper(MessageBoardRepository repository,
                              MessageBoardSettings config) {
        this.repository = repository;
        this.source = repository;
        this.config = config;
    }

    public final Single<Optional<CallInfo>> loadMessageBoards(MessageBoard messageBoard) {
        Observable observable = this.repository.allMessageBoards();
        List defaultBoards = Collections.emptyList();
        ObjectHelper.requireNonNull(defaultBoards, "defaultItem is null");
        // first() takes the current value. Because the repository's subjects start with empty
        // lists, combineLatest emits at once. The empty default is used only if the stream
        // completes without a value.
        return observable.first(defaultBoards)
                .map(boards -> resolveBoard(messageBoard, (List) boards));
    }

    /**
     * Membership uses MessageBoard.equals, so name, number, order and type must all match; if they
     * don't, the result is empty.
     */
    private Optional resolveBoard(MessageBoard messageBoard, List boards) throws Exception {
        if (!boards.contains(messageBoard))
            return Optional.empty();
        switch (messageBoard.type) {
            case CUSTOMER_SUPPORT: {
                CallInfo callInfo = new CallInfo();
                callInfo.type = MessageItemType.CUSTOMER_SUPPORT;
                callInfo.sipNumber = messageBoard.dialingNumber;
                callInfo.displayName = messageBoard.dialingNumber;
                return Optional.of(callInfo);
            }
            case IVR: {
                CallInfo callInfo = new CallInfo();
                callInfo.type = MessageItemType.IVR_MESSAGE;
                callInfo.sipNumber = messageBoard.dialingNumber;
                callInfo.displayName = messageBoard.name;
                return Optional.of(callInfo);
            }
            case SHARED: {
                CallInfo callInfo = new CallInfo();
                callInfo.type = MessageItemType.SHARED_MESSAGE;
                // Shared numbers pack several fields with '#'. "100#2#t9" gives sip number 100,
                // option 2, transaction t9 and the board name as display name. "100" or "100#2"
                // uses only 100, for both number and name. A string made only of '#' splits to an
                // empty array and gives empty.
                String[] strArr = messageBoard.dialingNumber.split("#");
                if (strArr.length <= 0)
                    return Optional.empty();
                if (strArr.length < 3) {
                    callInfo.displayName = strArr[0];
                    callInfo.sipNumber = strArr[0];
                } else {
                    callInfo.displayName = messageBoard.name;
                    callInfo.sipNumber = strArr[0];
                    callInfo.callOption = strArr[1];
                    callInfo.transactionId = strArr[2];
                }
                return Optional.of(callInfo);
            }
            default:
                return Optional.empty();
        }
    }
}
