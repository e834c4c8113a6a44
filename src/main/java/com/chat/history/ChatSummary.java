/*
 * Display record for one chat row or message, holding raw fields plus a date label and a time
 * label computed once in the constructor from dateMillis. formatRawDate separately turns a stored
 * text timestamp into a combined time and date label. Every format uses Locale.US, so month names
 * and the am/pm marker stay English on any device locale.
 */
package com.chat.history;

import android.text.TextUtils;

import com.chat.model.CallInfo2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ChatSummary {
    public String timeLabel;
    public String avatarUrl;
    public CallInfo2 status;
    public long dateMillis;
    public int color;
    public String preview;
    public int count;
    public int flags;
    public String dateLabel;
    public boolean pinned;
    public int sender;
    public String title;
    public String subtitle;
    public int priority;
    public boolean muted;
    public String author;
    private String rawDate;
    /**
     * The no-argument constructor leaves both labels null.
     */
    public ChatSummary(){}
    public ChatSummary(int count, boolean pinned, boolean muted, String title, long dateMillis, String preview, int sender, int color, CallInfo2 status, int flags, String rawDate, String avatarUrl, int priority, String author, String subtitle) {
        this.count = count;
        this.muted = muted;
        this.author = author;
        this.pinned = pinned;
        this.title = title;
        this.subtitle = subtitle;
        this.dateMillis = dateMillis;
        this.preview = preview;
        this.sender = sender;
        this.color = color;
        this.status = status;
        this.flags = flags;
        this.rawDate = rawDate;
        this.avatarUrl = avatarUrl;
        this.priority = priority;
        // Formats in the device's default time zone.
        SimpleDateFormat dateFmt = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        this.dateLabel = dateFmt.format(new Date(dateMillis));
        SimpleDateFormat timeFmt = new SimpleDateFormat("h:mma", Locale.US);
        // The marker is lowercased, so a time of 1:05 PM becomes "1:05pm".
        this.timeLabel = timeFmt.format(new Date(dateMillis)).replace("AM", "am").replace("PM", "pm");
    }

    public final String formatRawDate() {
        // A null or empty rawDate yields an empty string.
        if (TextUtils.isEmpty(this.rawDate)) return "";

        try {
            // The text must end with a zone part that the z pattern can parse, such as a zone
            // name.
            SimpleDateFormat isoFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz", Locale.US);
            Date parsed = isoFmt.parse(this.rawDate);
            SimpleDateFormat niceFmt = new SimpleDateFormat("h:mma MMM dd yyyy", Locale.US);
            return niceFmt.format(parsed);
        } catch(Exception ex) {
            return "";
        }
    }
}
