package com.chat;

import com.chat.model.ParticipantInfo;
import com.chat.model.UserListResult;
import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.a.j;

/**
 * Parses a user-list response into a UserListResult and drops the signed-in user from the returned
 * list.
 */
class UserListParser {
    private static final String TAG = "i";

    public static UserListResult parseUserList(j result) {

        UserListResult userListResult = new UserListResult();
        // Anything other than an exact "Success" returns an empty result with status left null.
        boolean hasResult = result != null && result.c("result") && result.f("result")
                .equals("Success");

        if (hasResult) {
            userListResult.status = "Success";
            // Throws NumberFormatException if either count is missing or not numeric.
            userListResult.totalCount = Integer.parseInt(result.f("totalCount"));
            userListResult.totalFiltered = Integer.parseInt(result.f("totalFiltered"));
            userListResult.currentUser = parseUser(result.a("currentUser"), true);

            Object property = result.a("users");
            if (property == null) {
                userListResult.users = new ArrayList<>();
            } else {
                j usersResult = (j) property;
                int count = usersResult.a();
                userListResult.users = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    userListResult.users.add(parseUser(usersResult.a(i), false));
                }
            }
            // Runs after the loop so the signed-in user is matched against the fully built list.
            removeCurrentUser(userListResult.users);
        }

        return userListResult;
    }

    private static ParticipantInfo parseUser(Object res, boolean currentUser) {
        ParticipantInfo userInfo = new ParticipantInfo();
        if (res == null) return userInfo;

        j result = (j) res;
        String firstName = result.b("firstName");
        String lastName = result.b("lastName");

        // Joined as "first last", so "Ada" and "Lee" give "Ada Lee".
        userInfo.name = String.format(Locale.US, "%s %s", firstName, lastName);
        userInfo.sipUserName = result.b("sipUserName");
        userInfo.sipEndpoint = result.b("sipEndpoint");
        // True only for the exact lowercase text "true".
        userInfo.onlineStatus = result.b("onlineStatus").equals(Boolean.TRUE.toString());

        ConfigRepository sessionManager = SwnDirect.getInstance().sessionManager;
        // Name parts are saved to the session when the current-user block is parsed or when the
        // endpoint matches the session's.
        if (currentUser || userInfo.sipEndpoint.equals(sessionManager.getSipEndpoint())) {
            sessionManager.setSecureString("first_name", firstName);
            sessionManager.setSecureString("last_name", lastName);
        }

        return userInfo;
    }

    private static void removeCurrentUser(List<ParticipantInfo> users) {
        String sipEndpoint = SwnDirect.getInstance().sessionManager.getSipEndpoint();
        // The break is required: removing and then continuing the for-each would throw
        // ConcurrentModificationException. Only the first match is removed.
        for (ParticipantInfo info : users) {
            if (info.sipEndpoint.equals(sipEndpoint)) {
                users.remove(info);
                break;
            }
        }
    }
}
