/*
 * Backs the new-chat list, which shows a top section followed by the chosen participants. The top
 * section is matchedList, or searchResults when that has entries. participantsList always follows.
 * Index 0 of each section is a header slot, and one shared placeholder object fills that slot in
 * participantsList and, when the organizer can edit, in matchedList. getItemViewType maps each
 * position to one of six row kinds, and getView draws all of them from one recycled layout.
 * Tapping a matched name moves it into the participants, tapping a search result starts a group
 * fetch, and delete moves a participant back out if the listener agrees.
 */
package com.ui.activities.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.ChatService;
import com.chat.model.Attachment;
import com.chat.model.ParticipantInfo;
import com.framework.core.SwnDirect;
import com.framework.core.logging.Log;
import com.framework.core.session.ConfigRepository;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

final class NewChatAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Asked when a participant is removed and told the name of each one added.
     */
    ParticipantChangeListener listener;
    List<ParticipantInfo> matchedList;
    List<Attachment> searchResults;
    ParticipantInfo organizer;
    /**
     * Fills the header slot at index 0; getSelectedParticipants and every position offset rely on
     * it being there.
     */
    private ParticipantInfo placeholderParticipant = new ParticipantInfo();
    /**
     * Search-result position whose progress spinner is shown; -1 means none.
     */
    int selectedPosition = -1;
    boolean isReadOnly;
    List<ParticipantInfo> participantsList;
    private boolean requiresMinParticipants;
    /**
     * Set by the first status update; until then, when a minimum is required, participant rows
     * show the waiting icon.
     */
    boolean hasLoaded = false;
    /**
     * The names NewChatActivity reads the three lists by: the same list objects.
     */
    final List<Attachment> items;
    final List<ParticipantInfo> contacts;
    final List<ParticipantInfo> checkedItems;

    public interface ParticipantChangeListener {
        boolean canAddParticipant(ParticipantInfo p);

        void onParticipantAdded(String p);
    }

    public NewChatAdapter(Context context, ParticipantChangeListener listener, boolean requiresMinParticipants, boolean isReadOnly) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.requiresMinParticipants = requiresMinParticipants;
        this.isReadOnly = isReadOnly;

        matchedList = new ArrayList<>();
        participantsList = new ArrayList<>();
        searchResults = new ArrayList<>();
        // These aliases are assigned once, so every method changes the three lists in place with
        // clear, add and remove and never replaces them.
        items = searchResults;
        contacts = participantsList;
        checkedItems = matchedList;

        // Seeds the header placeholders. The organizer is still null here, so isOrganizerSelf is
        // true and an editable adapter gets the matched header too.
        setMatchedItems(null);
        setParticipants(null);
    }

    public void setMatchedItems(List<ParticipantInfo> participants) {
        Log.getInstance().error("NewChatAdapter", "NewChatAdapter -> addMatchedItems ");
        logParticipants(participants);
        // Clearing searchResults switches the top section back to the matched list. In read-only
        // mode the passed participants are dropped, leaving matchedList empty.
        searchResults.clear();
        matchedList.clear();
        if (!isReadOnly && isOrganizerSelf()) {
            matchedList.add(placeholderParticipant);
        }
        if (!isReadOnly && participants != null) {
            matchedList.addAll(participants);
        }
        notifyDataSetChanged();
    }

    private static void logParticipants(List<ParticipantInfo> participants) {
        if (participants == null) {
            Log.getInstance().error("NewChatAdapter", "NewChatAdapter -> dumpParticipants, list is null");
        } else {
            Log.getInstance().error("NewChatAdapter", "NewChatAdapter -> dumpParticipants, participants count = " + participants.size());
            for (ParticipantInfo p : participants) {
                Log.getInstance().error("NewChatAdapter", "----- loaded participant: sipEndpoint = " + p.sipEndpoint + " name = " + p.name + " sipUsername = " + p.sipUserName);
            }
        }
    }

    public void setParticipants(List<ParticipantInfo> participants) {
        participantsList.clear();
        // Gives the placeholder a non-null sipEndpoint, because the duplicate check in onClick
        // dereferences it for every entry of participantsList, including this one.
        placeholderParticipant.sipEndpoint = "";
        participantsList.add(placeholderParticipant);
        if (participants != null)
            participantsList.addAll(participants);
        notifyDataSetChanged();
    }

    public void updateParticipantStatus(List<ParticipantInfo> participants) {
        hasLoaded = true;
        // Matches entries by ParticipantInfo.equals through indexOf and copies only onlineStatus;
        // participants must not be null.
        for (ParticipantInfo p : participantsList) {
            int pos = participants.indexOf(p);
            if (pos >= 0) {
                p.onlineStatus = participants.get(pos).onlineStatus;
            }
        }
        notifyDataSetInvalidated();
    }

    final boolean isOrganizerSelf() {
        ConfigRepository cfgRepo = SwnDirect.getInstance().sessionManager;
        // A null organizer counts as the current user, so the chat stays editable until an
        // organizer is set.
        return organizer == null || organizer.sipEndpoint.equals(cfgRepo.getSipEndpoint());
    }

    public List<ParticipantInfo> getSelectedParticipants() {
        // Skips the placeholder at index 0. The result is a view backed by participantsList, so
        // later structural changes to that list invalidate it.
        return participantsList.subList(1, participantsList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example with matchedList [placeholder, A, B], participants [placeholder, C], no search
        // and an editable organizer: the count is 5 and positions 0..4 give 0, 1, 1, 2, 3. With
        // searchResults [header, R1, R2] instead, they give 4, 5, 5, 2, 3. When the top section is
        // empty, position 0 is the participants header (2).
        if (position == 0 && searchResults.isEmpty() && isOrganizerSelf() && !isReadOnly) {
            return 0;
        } else if (position == 0 && searchResults.isEmpty() && matchedList.isEmpty() && (!isOrganizerSelf() || isReadOnly)) {
            //returning participant header
            return 2;
        } else if (position == matchedList.size() && searchResults.isEmpty()) {
            //returning participant header
            return 2;
        } else if (position <= matchedList.size() - 1 && searchResults.isEmpty()) {
            //returning matched item
            return 1;
        } else if (!searchResults.isEmpty() && position == 0) {
            //returning search result header
            return 4;
        } else if (!searchResults.isEmpty() && position == searchResults.size()) {
            //returning participant header
            return 2;
        } else if (!searchResults.isEmpty() && position <= searchResults.size() - 1) {
            //returning search result item
            return 5;
        } else {
            //returning participant item
            return 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 to 5 returned by getItemViewType.
        return 6;
    }

    @Override
    public int getCount() {
        if (searchResults.isEmpty()) {
            // Each section counts in full because its header occupies index 0 of its own list.
            return matchedList.size() + participantsList.size();
        } else {
            return searchResults.size() + participantsList.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (searchResults.isEmpty()) {
            if (i <= matchedList.size() - 1) {
                return matchedList.get(i);
            } else {
                // Positions past the top section index participantsList after subtracting the top
                // section's size.
                return participantsList.get(i - matchedList.size());
            }
        } else {
            if (i <= searchResults.size() - 1) {
                return searchResults.get(i);
            } else {
                return participantsList.get(i - searchResults.size());
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int viewType = getItemViewType(i);

        // One layout serves all six types, so each case sets the text, typeface and visibility it
        // needs on whatever view is recycled.
        if (view == null) {
            view = inflater.inflate(R.layout.direct_chat_matched_row, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_matched_name);
            holder.deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
            holder.statusIcon = (ImageView) view.findViewById(R.id.iv_online);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        switch (viewType) {
            // Case 0 has no break and falls through to case 4, adding a visibility choice before
            // the shared header setup.
            case 0:
                holder.nameView.setVisibility(isOrganizerSelf() ? View.VISIBLE : View.GONE);
            case 4:
                holder.nameView.setText(R.string.direct_chat_new_matched);
                holder.nameView.setTypeface(null, Typeface.BOLD);
                holder.deleteButton.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 1:
                holder.nameView.setText(matchedList.get(i).name);
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                holder.statusIcon.setImageResource(matchedList.get(i).onlineStatus ? R.drawable.direct_onlineicon : R.drawable.direct_offlineicon);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 5:
                holder.nameView.setText(searchResults.get(i).url);
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                holder.deleteButton.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(i == selectedPosition ? View.VISIBLE : View.GONE);
                break;
            case 2:
                holder.nameView.setText(R.string.direct_chat_new_added);
                holder.nameView.setTypeface(null, Typeface.BOLD);
                holder.deleteButton.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 3:
                // Converts the adapter position to an index in participantsList, e.g. position 4
                // with three matched rows gives index 1.
                int pos = i - (searchResults.isEmpty() ? matchedList : searchResults).size();
                holder.nameView.setText(participantsList.get(pos).name);
                // Bold marks the organizer, or every participant in read-only mode.
                if ((organizer == null || !getItem(i).equals(organizer)) && !isReadOnly) {
                    holder.nameView.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.nameView.setTypeface(null, Typeface.BOLD);
                }
                holder.deleteButton.setVisibility(isOrganizerSelf() && !isReadOnly ? View.VISIBLE : View.GONE);
                // The button carries the adapter position, and onClick converts it back the same
                // way.
                holder.deleteButton.setTag(i);
                holder.deleteButton.setOnClickListener(this);

                if (!hasLoaded && requiresMinParticipants) {
                    holder.statusIcon.setImageResource(R.drawable.direct_waitingicon);
                } else {
                    holder.statusIcon.setImageResource(participantsList.get(pos).onlineStatus ? R.drawable.direct_onlineicon : R.drawable.direct_offlineicon);
                }

                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
        }
        // Each name carries its position so onClick can tell which row was tapped; header rows
        // fall outside the ranges onClick accepts.
        holder.nameView.setTag(i);
        holder.nameView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        int id = v.getId();

        if (id == R.id.tv_matched_name) {
            if (searchResults.isEmpty()) {
                // Index 0 is the header placeholder, so only 1..size-1 are real matches.
                if (pos <= 0 || pos >= matchedList.size()) {
                    return;
                }
                ParticipantInfo p = matchedList.get(pos);
                matchedList.remove(pos);
                // If the same sipEndpoint is already a participant, the match is only removed from
                // the matched list. It is not added a second time, and the listener is not told.
                for (ParticipantInfo existing : participantsList) {
                    if (existing.sipEndpoint.equals(p.sipEndpoint)) {
                        notifyDataSetChanged();
                        return;
                    }
                }
                participantsList.add(p);
                listener.onParticipantAdded(p.name);
                notifyDataSetChanged();
            } else {
                // Index 0 of searchResults is the header row and is ignored. The tapped item's
                // mimeType goes to the service, and selectedPosition makes that row show its
                // spinner.
                if (pos > 0 && pos < searchResults.size()) {
                    //tap on a search result, fetch its participants
                    ChatService.startGetDirectUsersByGroup(inflater.getContext(), searchResults.get(pos).mimeType);
                    selectedPosition = pos;
                    notifyDataSetInvalidated();
                }
            }
        } else if (id == R.id.iv_delete) {
            // Two entries means the placeholder plus one participant, e.g. [placeholder, A], so
            // removing A would leave none.
            if (requiresMinParticipants && participantsList.size() <= 2) {
                Toast.makeText(inflater.getContext(), R.string.direct_last_participant, Toast.LENGTH_LONG).show();
                return;
            }
            // Turns the adapter position into an index in participantsList, as getView does.
            pos -= searchResults.isEmpty() ? matchedList.size() : searchResults.size();
            ParticipantInfo participant = participantsList.get(pos);
            if (organizer != null && participant.equals(organizer)) {
                Toast.makeText(inflater.getContext(), R.string.direct_cant_remove_organizer, Toast.LENGTH_LONG).show();
                return;
            }
            // The participant is removed before the listener is asked. If canAddParticipant
            // refuses, it goes back at the same index. Otherwise it returns to the matched list,
            // but only while no search is shown.
            participantsList.remove(pos);
            if (!listener.canAddParticipant(participant)) {
                participantsList.add(pos, participant);
            } else if (searchResults.isEmpty()) {
                matchedList.add(participant);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's four child views in the row's tag, so getView skips repeated lookups.
     */
    static final class ViewHolder {
        TextView nameView;
        ImageView deleteButton;
        ImageView statusIcon;
        ProgressBar progressBar;

        private ViewHolder() {
        }
    }
}
