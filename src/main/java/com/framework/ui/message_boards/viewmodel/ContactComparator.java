/*
 * Orders message boards by displayOrder ascending and breaks ties by name, ignoring case; for
 * example, two boards with order 2 named "beta" and "Alpha" sort as Alpha, then beta.
 */
package com.framework.ui.message_boards.viewmodel;

import com.framework.core.messageboards.model.MessageBoard;

import java.util.Comparator;

final class ContactComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        MessageBoard firstBoard = (MessageBoard) first;
        MessageBoard secondBoard = (MessageBoard) second;
        int result = Integer.compare(firstBoard.displayOrder, secondBoard.displayOrder);
        if (result == 0) {
            return firstBoard.name.compareToIgnoreCase(secondBoard.name);
        } else {
            return result;
        }
    }
}
