/*
 * Builds MessageBoard values: the fixed customer-support board from a string resource and the
 * application key, and IVR and shared boards from direct-assets entries. An entry missing its name
 * or id, or whose display order parseIntOrAbsent does not return, gives an empty Optional, so
 * callers can skip it.
 */
package com.framework.core.messageboards;

import android.content.Context;

import com.framework.core.ApplicationKey;
import com.framework.core.common.functional.Optional;
import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.messageboards.model.MessageBoard;
import com.framework.core.messageboards.model.MessageBoardType;
import com.framework.core.util.NumberUtils;
import com.obmerex.nmdirect.R;

public final class MessageBoardProvider {

    private final Context context;
    private final ApplicationKey supportInfo;

    public MessageBoardProvider(Context context, ApplicationKey supportInfo) {
        this.context = context;
        this.supportInfo = supportInfo;
    }

    /**
     * The support board always has order 0 and uses the key as its dialing number.
     */
    public final MessageBoard buildSupportBoard() {
        return MessageBoard.create(
                context.getString(R.string.direct_ccs),
                supportInfo.key,
                0,
                MessageBoardType.CUSTOMER_SUPPORT);
    }

    public static Optional<MessageBoard> ivrMessageBoards(DirectAssetsData.IvrApp app) {
        if (app.name == null || app.appId == null)
            return Optional.empty();
        // For example, displayOrder "3" gives a board with order 3 and the appId as its dialing
        // number.
        return NumberUtils.parseIntOrAbsent(app.displayOrder)
                .map(order -> toIvrBoard(app, order));
    }

    private static MessageBoard toIvrBoard(DirectAssetsData.IvrApp jsonModel, Integer displayOrder) {
        return MessageBoard.create(jsonModel.name, jsonModel.appId, displayOrder, MessageBoardType.IVR);
    }

    /**
     * A shared board stores the directory id as its dialing number, and MessageBoardMapper later
     * splits that number on '#'.
     */
    public static Optional<MessageBoard> sharedMessageBoards(DirectAssetsData.MessageBoard board) {
        if (board.name == null || board.directoryId == null)
            return Optional.empty();
        return NumberUtils.parseIntOrAbsent(board.displayOrder)
                .map(order -> toSharedBoard(board, order));
    }

    private static MessageBoard toSharedBoard(DirectAssetsData.MessageBoard jsonModel, Integer displayOrder) {
        return MessageBoard.create(jsonModel.name, jsonModel.directoryId, displayOrder, MessageBoardType.SHARED);
    }
}
