/*
 * Converts the child elements of a ksoap2 direct-assets response into the fields of a
 * DirectAssetsData. Each parse method takes the raw property object and treats null as an empty
 * collection. Otherwise it casts the object to SoapObject and walks its children by index. Chat
 * channel parsing also builds each channel's participant list. As a side effect, it saves the
 * current user's first and last name to configuration when that user's SIP endpoint appears.
 */
package com.framework.core.directassets.soap;

import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.framework.core.SwnDirect;
import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.session.ConfigRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

final class DirectAssetsParser {

    /**
     * Fills the IVR app list from the "ivrApps" element.
     *
     * @param assets the DirectAssetsData to add the ivrApps list to
     * @param ivrApps the object corresponding to the "ivrApps" XML element
     */
    static void parseIvrApps(DirectAssetsData assets, Object ivrApps) {
        // A missing element yields an empty array rather than null, so callers can iterate without
        // a check.
        if (ivrApps == null) {
            assets.ivrApps = new DirectAssetsData.IvrApp[0];
            return;
        }
        SoapObject apps = (SoapObject) ivrApps;
        int count = apps.getPropertyCount();
        // The array is sized to the child count up front. Every child is cast to SoapObject, so a
        // non-object child throws ClassCastException.
        assets.ivrApps = new DirectAssetsData.IvrApp[count];
        for (int index = 0; index < count; ++index) {

            SoapObject app = (SoapObject) apps.getProperty(index);
            assets.ivrApps[index] = assets.new IvrApp();

            // displayOrder uses the strict getter while did and name use the safe variant, so a
            // missing displayOrder fails the whole parse.
            assets.ivrApps[index].displayOrder = app.getPropertyAsString("displayOrder");
            assets.ivrApps[index].appId = app.getPropertySafelyAsString("did");
            assets.ivrApps[index].name = app.getPropertySafelyAsString("name");
        }
    }

    /**
     * Fills the message board list from the "sharedMessageBoards" element.
     *
     * @param assets the DirectAssetsData to add the messageBoards list to
     * @param messageBoards the object corresponding to the "sharedMessageBoards" XML element
     */
    static void parseMessageBoards(DirectAssetsData assets, Object messageBoards) {
        if (messageBoards == null) {
            assets.messageBoards = new DirectAssetsData.MessageBoard[0];
            return;
        }
        SoapObject boards = (SoapObject) messageBoards;
        final int count = boards.getPropertyCount();
        assets.messageBoards = new DirectAssetsData.MessageBoard[count];
        for (int index = 0; index < count; ++index) {
            SoapObject board = (SoapObject) boards.getProperty(index);

            assets.messageBoards[index] = assets.new MessageBoard();
            // Uses the same strict and safe getter split as for IVR apps.
            assets.messageBoards[index].displayOrder = board.getPropertyAsString("displayOrder");
            assets.messageBoards[index].directoryId = board.getPropertySafelyAsString("did");
            assets.messageBoards[index].name = board.getPropertySafelyAsString("name");
        }
    }

    /**
     * Fills the file status list from the "lockboxItems" element.
     *
     * @param assets the DirectAssetsData to add the fileStatuses list to
     * @param fileStatuses the object corresponding to the "lockboxItems" XML element
     */
    static void parseFileStatuses(DirectAssetsData assets, Object fileStatuses) {
        if (fileStatuses == null) {
            assets.fileStatuses = Collections.emptyList();
            return;
        }

        SoapObject lockboxItems = (SoapObject) fileStatuses;
        int size = lockboxItems.getPropertyCount();
        // A fresh mutable list replaces the default empty list, which would reject add.
        assets.fileStatuses = new ArrayList<>();
        // Geo-pending entries are skipped and later entries kept, so geoPending is always false in
        // the result. Example: items [ok, pending, ok] give two statuses.
        for (int i = 0; i < size; i++) {
            SoapObject item = (SoapObject) lockboxItems.getProperty(i);
            // skip geo-pending entries
            final boolean isGeoPending = Boolean.parseBoolean(item.getPropertySafelyAsString("isGeoPending"));
            if (isGeoPending) {
                continue;
            }

            final DirectAssetsData.FileStatus element = new DirectAssetsData.FileStatus();
            element.geoPending = false;
            element.id = item.getPropertySafelyAsString("id");
            element.statusDescription = item.getPropertySafelyAsString("statusDescription");
            // Same parse rule: anything but "true", ignoring case, marks the file as current.
            element.outdated = Boolean.parseBoolean(item.getPropertySafelyAsString("outdatedFile"));

            assets.fileStatuses.add(element);
        }
    }

    static void parseChatChannels(DirectAssetsData assets, Object chatChannels) {
        // Null gives an empty list, matching the empty list LegacyDirectAssetsSource sets when the
        // element is absent.
        if (chatChannels == null) {
            assets.chatChannels = Collections.emptyList();
            return;
        }
        SoapObject channels = (SoapObject) chatChannels;
        int size = channels.getPropertyCount();
        assets.chatChannels = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            SoapObject item = (SoapObject) channels.getProperty(i);

            Conversation conversation = new Conversation();
            // All four fields use the strict getter, so a channel missing any of them aborts
            // parsing.
            conversation.id = item.getPropertyAsString("id");
            conversation.name = item.getPropertyAsString("name");
            conversation.lastMessage = item.getPropertyAsString("channelSipEndpoint");
            // A non-numeric type throws NumberFormatException and fails the whole fetch.
            conversation.priority = Integer.parseInt(item.getPropertyAsString("type"));
            conversation.participants = new ArrayList<>();

            // Organizers are added before participants, each tagged with its role. A user listed
            // in both groups appears twice.
            conversation.participants.addAll(parseMembers(item.getProperty("organizers"), Participant.Role.ORGANIZER));
            conversation.participants.addAll(parseMembers(item.getProperty("participants"), Participant.Role.PARTICIPANT));

            assets.chatChannels.add(conversation);
        }
    }

    private static List<Participant> parseMembers(Object object, Participant.Role role) {
        if (object == null) {
            // Returns an immutable empty list; callers only addAll from it.
            return Collections.emptyList();
        }
        List<Participant> users = new ArrayList<>();
        SoapObject member = (SoapObject) object;
        int size = member.getPropertyCount();
        for (int i = 0; i < size; i++) {
            SoapObject user = (SoapObject) member.getProperty(i);

            ParticipantInfo info = new ParticipantInfo();
            String firstName = user.getPropertyAsString("FirstName");
            String lastName = user.getPropertyAsString("LastName");

            // Joins the names with a single space, e.g. first "A" and last "B" give "A B".
            // Locale.US keeps the formatting independent of the device locale.
            info.name = String.format(Locale.US, "%s %s", firstName, lastName);
            info.sipUserName = user.getPropertyAsString("SipUsername");
            info.sipEndpoint = user.getPropertyAsString("SipEndPoint");
            // Exact, case-sensitive match against "true"; any other text means offline.
            info.onlineStatus = user.getPropertyAsString("OnlineStatus").equals(Boolean.TRUE.toString());
            final ConfigRepository sessionManager = SwnDirect.getInstance().sessionManager;
            // the current user's own entry updates the stored name
            if (sessionManager.getSipEndpoint().equals(info.sipEndpoint)) {
                sessionManager.setSecureString("first_name", firstName);
                sessionManager.setSecureString("last_name", lastName);
            }

            users.add(new Participant(info, role));
        }

        return users;
    }
}
