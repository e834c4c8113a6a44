/*
 * Builds a UserListResult from a SOAP user-list response. It reads the counts, then parses the
 * current user and each child of "users" into a ParticipantInfo with parseUser, and finally
 * removeCurrentUser drops the entry that matches the session's sipEndpoint. parseUser also writes
 * first and last names into the shared session store for the current user and for any entry whose
 * endpoint matches the session. So the stored names are those of the last such entry parsed.
 */
package com.chat;

import com.chat.model.ParticipantInfo;
import com.chat.model.UserListResult;
import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

class UserListParser {
    private static final String TAG = "i";

    public static UserListResult parseUserList(SoapObject result) {

        UserListResult userListResult = new UserListResult();
        // Any response without a "result" property equal to "Success" returns a result whose
        // status, currentUser and users are all null and whose counts are 0.
        boolean hasResult = result != null && result.hasProperty("result") && result.getPropertyAsString("result")
                .equals("Success");

        if (hasResult) {
            userListResult.status = "Success";
            userListResult.totalCount = Integer.parseInt(result.getPropertyAsString("totalCount"));
            userListResult.totalFiltered = Integer.parseInt(result.getPropertyAsString("totalFiltered"));
            userListResult.currentUser = parseUser(result.getPropertySafely("currentUser"), true);

            // A missing "users" property becomes an empty list, so removeCurrentUser and callers
            // can iterate it without a null check.
            Object property = result.getPropertySafely("users");
            if (property == null) {
                userListResult.users = new ArrayList<>();
            } else {
                SoapObject usersResult = (SoapObject) property;
                int count = usersResult.getPropertyCount();
                userListResult.users = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    userListResult.users.add(parseUser(usersResult.getProperty(i), false));
                }
            }
            // This runs only after every entry is parsed, and it removes at most one matching
            // entry.
            removeCurrentUser(userListResult.users);
        }

        return userListResult;
    }

    private static ParticipantInfo parseUser(Object res, boolean currentUser) {
        ParticipantInfo userInfo = new ParticipantInfo();
        // A null entry gives a ParticipantInfo with null strings and onlineStatus false, and it
        // does not touch the session store.
        if (res == null) return userInfo;

        SoapObject result = (SoapObject) res;
        String firstName = result.getPropertySafelyAsString("firstName");
        String lastName = result.getPropertySafelyAsString("lastName");

        // For example, "Ann" and "Lee" give "Ann Lee"; Locale.US fixes the formatting.
        userInfo.name = String.format(Locale.US, "%s %s", firstName, lastName);
        userInfo.sipUserName = result.getPropertySafelyAsString("sipUserName");
        userInfo.sipEndpoint = result.getPropertySafelyAsString("sipEndpoint");
        // Only the exact text "true" counts as online; "True" or "1" give false.
        userInfo.onlineStatus = result.getPropertySafelyAsString("onlineStatus").equals(Boolean.TRUE.toString());

        ConfigRepository sessionManager = SwnDirect.getInstance().sessionManager;
        // The current-user entry always stores its names. A list entry stores its names only when
        // its sipEndpoint equals the session's, so the list entry parsed later overwrites the
        // current user's values.
        if (currentUser || userInfo.sipEndpoint.equals(sessionManager.getSipEndpoint())) {
            sessionManager.setSecureString("first_name", firstName);
            sessionManager.setSecureString("last_name", lastName);
        }

        return userInfo;
    }

    private static void removeCurrentUser(List<ParticipantInfo> users) {
        String sipEndpoint = SwnDirect.getInstance().sessionManager.getSipEndpoint();
        for (ParticipantInfo info : users) {
            if (info.sipEndpoint.equals(sipEndpoint)) {
                // The break right after removal stops the for-each loop from advancing over the
                // changed list, which would throw ConcurrentModificationException.
                users.remove(info);
                break;
            }
        }
    }
}
