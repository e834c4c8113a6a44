/*
 * Keeps one badge total: the count of stored express-message alerts plus the count of unread
 * chats. The constructor observes both sources forever. Each update stores its count and
 * recomputes badgeCount, which reads 0 while no username is provisioned.
 */
package com.framework.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.chat.ChatManager;
import com.framework.core.alert2.AlertManager;
import com.framework.core.alert2.AlertType;
import com.framework.core.alert2.AlertTypeMapper;
import com.framework.core.logging.Logger;
import com.framework.core.model.ProvisioningRepository;

public final class BadgeManager {

    public final LiveData<Integer> chatBadges;
    public final LiveData<Integer> alertBadges;

    /**
     * Starts at 0 and is rewritten on every update from either source.
     */
    final MutableLiveData<Integer> badgeCount = new MutableLiveData<>();
    private final Logger logger;

    private final ProvisioningRepository appSettings;
    private int alertCount, chatCount;

    public BadgeManager(AlertManager alertManager, ProvisioningRepository appSettings, Logger logger) {
        this.appSettings = appSettings;
        this.logger = logger;
        badgeCount.setValue(0);
        alertBadges = alertManager.repository.dao.observeCountByType(AlertTypeMapper.toCode(AlertType.EXPRESS_MESSAGE).intValue());
        // Chat counts pass through nullToZero, so a missing unread count arrives as 0 before
        // chatCount is assigned from it.
        chatBadges = Transformations.map(ChatManager.observeUnreadCount(), this::nullToZero);
        alertBadges.observeForever((i) -> onAlertCounterUpdated(i));
        chatBadges.observeForever(this::onChatCounterUpdated);
    }

    private void onAlertCounterUpdated(int counter) {
        logger.info("BadgeManager", "onAlertCounterUpdated counter = " + counter);
        alertCount = counter;
        updateBadge();
    }

    private void onChatCounterUpdated(Integer counter) {
        logger.info("BadgeManager", "onChatCounterUpdated counter = " + counter);
        chatCount = counter;
        updateBadge();
    }

    private void updateBadge() {
        // Example: 3 alerts and 2 chats give 5 with a username and 0 without one. Both counts are
        // kept either way, so the sum returns on the next update after a username appears.
        badgeCount.setValue(appSettings.hasUsername() ? alertCount + chatCount : 0);
    }

    private int nullToZero(Integer value) {
        return value == null ? 0 : value;
    }
}
