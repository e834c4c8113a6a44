/*
 * Holds a parsed user list: its status, total and filtered counts, the current user and the other
 * users.
 */
package com.chat.model;

import java.util.List;

public final class UserListResult {
    public String status;
    public int totalCount;
    public int totalFiltered;

    public ParticipantInfo currentUser;
    public List<ParticipantInfo> users;
}
