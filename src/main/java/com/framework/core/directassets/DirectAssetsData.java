/*
 * Holds one parsed direct-assets response: status fields, IVR apps, message boards, lockbox file
 * statuses and chat channels. The collections start empty, except chatChannels, which stays null
 * until a parser sets it.
 */
package com.framework.core.directassets;

import com.chat.model.Conversation;

import java.util.Collections;
import java.util.List;

public final class DirectAssetsData {

    public int result;
    public String message;
    public String lockboxStatusUrl;
    public String lockboxDownloadUrl;
    public IvrApp[] ivrApps = new IvrApp[0];
    public MessageBoard[] messageBoards = new MessageBoard[0];
    public List<FileStatus> fileStatuses = Collections.emptyList();
    public String geofenceNotificationType;
    public List<Conversation> chatChannels;
    public int serviceLogin;
    public boolean chatsEnabled;

    /**
     * This is a non-static inner class, so each instance needs an enclosing DirectAssetsData and
     * is built as assets.new IvrApp(). MessageBoard works the same way.
     */
    public final class IvrApp {
        public String displayOrder;
        public String appId;
        public String name;
    }

    public final class MessageBoard {
        public String displayOrder;
        public String directoryId;
        public String name;
    }

    public static final class FileStatus {

        public String statusDescription;
        public String id;
        public boolean outdated;
        public boolean geoPending;

        @Override
        public final String toString() {
            return "id = " + id +
                    " isOutdatedFile = " + outdated +
                    " statusDescription =  " + statusDescription;
        }
    }
}
