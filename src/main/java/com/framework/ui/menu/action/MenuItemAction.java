/*
 * Performs the navigation for one menu entry. perform picks a target by MenuItemType and either
 * starts the matching activity from the given context, posts a HOME event to the navigator, or
 * asks the configured help source for pages or a URL. Equality and hash depend only on the type
 * and the logged-in flag, so two actions built for the same entry and login state count as equal
 * even with different navigators or loggers.
 */
package com.framework.ui.menu.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.framework.core.common.CommonEvents;
import com.framework.core.logging.Logger;
import com.framework.core.util.StringUtils;
import com.framework.ui.UiListener;
import com.framework.ui.UiModule;
import com.framework.ui.about.AboutActivity;
import com.framework.ui.alert.AlertCenterActivity;
import com.framework.ui.common.action.Action;
import com.framework.ui.help.view.HelpActivity;
import com.framework.ui.lockbox.view.LockboxActivity;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.message_boards.view.MessageBoardsActivity;
import com.framework.ui.provisioning.activity.ChangePasswordActivity;
import com.ui.activities.SettingsActivity;
import com.ui.activities.chat.ChatHistoryActivity;

import java.util.List;

public final class MenuItemAction implements Action {

    private final MenuItemType type;
    private final boolean loggedIn;
    private final UiListener navigator;
    private final Logger logger;

    /**
     * type must not be null, since perform switches on it and switching on a null enum throws
     * NullPointerException.
     */
    public MenuItemAction(MenuItemType type, boolean loggedIn, UiListener navigator, Logger logger) {
        this.type = type;
        this.loggedIn = loggedIn;
        this.navigator = navigator;
        this.logger = logger;
    }

    @Override
    public final void perform(final Context context) {
        switch (type) {
            case HOME:
                // Logged-in users go home through the navigator's event subject; otherwise HOME
                // opens the alert center, the same screen as ALERT_CENTER.
                if (loggedIn) {
                    navigator.eventSubject.onNext(CommonEvents.HOME);
                } else {
                    startAlertCenter(context);
                }
                break;
            case ALERT_CENTER:
                // start activity
                startAlertCenter(context);
                break;
            case LOCKBOX:
                // change activity
                final Intent lockboxIntent = new Intent(context, LockboxActivity.class);
                context.startActivity(lockboxIntent);
                break;
            case CALL_MENU:
                // change activity
                final Intent callMenuIntent = MessageBoardsActivity.createIntent(context);
                context.startActivity(callMenuIntent);
                break;
            case SETTINGS:
                // change activity
                final Intent settingsIntent = new Intent(context, SettingsActivity.class);
                context.startActivity(settingsIntent);
                break;
            case CHANGE_PASSWORD:
                ChangePasswordActivity.start(context);
                break;
            case CHAT:
                // start activity
                final Intent chatIntent = new Intent(context, ChatHistoryActivity.class);
                context.startActivity(chatIntent);
                break;
            case HELP:
                // Opens the help pages if there are any, otherwise the help URL
                UiModule.getInstance().config.helpSource.load(pages -> openHelp(context, pages), url -> openUrl(context, url));
                break;
            case ABOUT:
                // start activity
                context.startActivity(AboutActivity.createIntent(context));
                break;
        }
    }

    private static void startAlertCenter(Context context) {
        final Intent intent = AlertCenterActivity.createIntent(context);
        context.startActivity(intent);
    }

    /**
     * pages is only checked for emptiness; its content is not passed on, and HelpActivity is
     * opened with a plain intent.
     */
    private void openHelp(Context context, List pages) {
        if (!pages.isEmpty()) {
            Intent intent = HelpActivity.createIntent(context);
            context.startActivity(intent);
        } else {
            logger.warning(getClass().getSimpleName(), "Pages is empty");
        }
    }

    /**
     * Empty URLs are only logged. Starting an ACTION_VIEW intent can fail, for example when no app
     * handles the URI, so the exception is caught and logged instead of crashing the menu tap.
     */
    private void openUrl(Context context, String url) {
        if (!StringUtils.isEmpty(url)) {
            try {
                Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(helpIntent);
            } catch (Exception e) {
                logger.error(getClass().getSimpleName(), "Error start activity", e);
            }
        } else {
            logger.warning(getClass().getSimpleName(), "Url is empty");
        }
    }

    @Override
    public final boolean equals(Object object) {
        // self check
        if (object == this) return true;
        // type check
        if (!(object instanceof MenuItemAction)) return false;
        // cast to the appropriate type
        final MenuItemAction other = (MenuItemAction) object;
        // compare significant fields
        return type == other.type && loggedIn == other.loggedIn;

    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, so equal actions hash equally. For
        // example, a logged-in action hashes to 31 * type.hashCode() + 1, one more than the
        // logged-out action of the same type; a null type counts as 0.
        return 31 * (type != null ? type.hashCode() : 0) + (loggedIn ? 1 : 0);
    }
}
