/*
 * Binds ChatSummary rows to a RecyclerView for the chat screen. Each row can show a date separator
 * and then either a centred system line or a sent or received bubble; file messages also show a
 * thumbnail or a type icon. The pinned flag chooses between the my-side and other-side views, and
 * color chooses the kind of row: 1, 2 and 4 render as system text, and 3 as a file message. An
 * attachment that is not on disk is downloaded on one background thread into a temporary file,
 * renamed when complete, and then its row is rebound. Tapping a thumbnail opens the file through
 * the path and MIME type stored on the view as tags.
 */
package com.ui.activities.chat;

import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.chatmessageview.ChatMessageView;
import com.chat.history.ChatSummary;
import com.chat.model.Chat.MessageStatus;
import com.galtavel.FileUtils;
import com.framework.core.common.media.MediaScanner;
import com.framework.core.logging.Log;
import com.framework.core.util.StringUtils;
import com.obmerex.nmdirect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.schedulers.Schedulers;

final class ChatAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Compared with each message's count to show the new-message marker; -1 matches no row unless
     * a count is -1.
     */
    private int selectedId = -1;
    private ChattingActivity activity;
    /**
     * Filled by the owner of the adapter; getItemCount and every bind read it directly.
     */
    List<ChatSummary> items;

    /**
     * Every download subscription is added here.
     */
    rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Adapter positions that have a download running, taken from the progress bar's tag.
     */
    private Set<Integer> pendingDownloads;
    /**
     * A single thread, so downloads run one at a time in the order they start.
     */
    private Executor downloadExecutor;
    private int imageSize;
    private int maxMessageWidth;

    final void setSelectedId(int id) {
        // Rebinds every row, because the marker may move from one row to another.
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public final void onClick(View view) {
        // These tags are set only by bindImageMessage, so a view without them has a null path and
        // only shows the error toast.
        String path = (String) view.getTag(R.id.direct_image_view_tag_path);
        String mimeType = (String) view.getTag(R.id.direct_image_view_tag_mimetype);
        if (path == null) {
            Toast.makeText(activity, "Error while opening file", Toast.LENGTH_LONG).show();
            return;
        }
        FileUtils.openFile(activity, path, mimeType);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.direct_chat_message_item, viewGroup, false);
        return new ChatViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatViewHolder holder = (ChatViewHolder) viewHolder;

        ChatSummary message = items.get(position);

        holder.newMessageView.setVisibility(selectedId == message.count ? View.VISIBLE : View.GONE);

        // The first row always gets a date header; every other row compares its calendar day with
        // the row above.
        boolean isSameDayMessage = position != 0 && isSameDay(message.dateMillis, items.get(position - 1).dateMillis);
        if (isAttachment(message)) {
            // system message
            holder.dateMessageView.setVisibility(View.GONE);
            String text;
            // For flags 3 the avatarUrl field supplies the duration text, and the literal English
            // text is used as the fallback for the string resource.
            if (message.flags == 3) {
                String duration = message.avatarUrl;
                text = StringUtils.getStringOrDefault(activity, R.string.direct_call_ended,
                        "Call ended.\nStarted " + message.formatRawDate() + "\nDuration " + duration, message.formatRawDate(), duration);
            } else {
                // For system rows other than the call-ended kind, the date header appears only
                // when the day changes.
                if (!isSameDayMessage) {
                    String date = getDateLabel(message);
                    holder.dateMessage.setText(date);
                    holder.dateMessageView.setVisibility(View.VISIBLE);
                }
                text = message.preview;
            }

            holder.systemMessage.setText(text);

            holder.myMessageView.setVisibility(View.GONE);
            holder.otherMessageView.setVisibility(View.GONE);

            // Returning here skips all bubble binding, so both bubbles stay hidden for system
            // rows.
            return;
        }

        ViewGroup.LayoutParams itemLayout = holder.itemView.getLayoutParams();
        // Built from the item's current params; only the bottom margin is set below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemLayout);

        ChatSummary currentMessage = items.get(position);
        boolean lastItem = position == getItemCount() - 1;
        boolean firstItem = position == 0;
        boolean sameSender;
        // The first and last rows are never grouped with the next row, so they always get the 24
        // pixel gap.
        if (firstItem || lastItem) {
            sameSender = false;
        } else {
            ChatSummary nextMessage = items.get(position + 1);
            // Two system-kind rows in a row are grouped; otherwise rows are grouped when their
            // title matches the next row.
            if (isAttachment(currentMessage) && isAttachment(nextMessage)) {
                sameSender = true;
            } else {
                sameSender = TextUtils.equals(currentMessage.title, nextMessage.title);
            }
        }

        layoutParams.bottomMargin = sameSender ? 0 : 24;
        holder.itemView.setLayoutParams(layoutParams);

        boolean sameSenderPrevious;
        // The bubble arrow is hidden only for a same-day row whose title matches the row above; a
        // row next to a system-kind row always shows its arrow.
        if (isSameDayMessage) {
            ChatSummary current = items.get(position);
            if (position != 0) {
                ChatSummary previousMessage = items.get(position - 1);
                if (isAttachment(current) || isAttachment(previousMessage)) {
                    sameSenderPrevious = false;
                } else {
                    sameSenderPrevious = TextUtils.equals(current.title, previousMessage.title);
                }
            } else {
                sameSenderPrevious = false;
            }
        } else {
            sameSenderPrevious = false;
        }

        holder.myMessageView.setShowArrow(!sameSenderPrevious);
        holder.otherMessageView.setShowArrow(!sameSenderPrevious);

        String date = isSameDayMessage ? null : getDateLabel(message);
        holder.dateMessage.setText(date);
        holder.dateMessageView.setVisibility(isSameDayMessage ? View.GONE : View.VISIBLE);

        holder.systemMessage.setVisibility(View.GONE);

        // pinned rows use the my-side bubble and the rest use the other side, so exactly one
        // bubble is visible.
        holder.myMessageView.setVisibility(message.pinned ? View.VISIBLE : View.GONE);

        // The name is hidden for follow-on rows and for a null title; the empty string also gives
        // zero bounds below.
        String senderName = sameSenderPrevious || message.title == null ? "" : message.title;
        if (TextUtils.isEmpty(senderName)) {
            holder.myMessageInfo.setVisibility(View.GONE);
        } else {
            holder.myMessageInfo.setVisibility(View.VISIBLE);
            holder.myMessageInfo.setText(senderName);
        }

        holder.myMessageTimestamp.setText(message.timeLabel);
        holder.myMessageText.setText(message.pinned ? message.preview : null);
        TextView textView = holder.myMessageText;
        Rect bounds = new Rect();
        // The sender name is measured with the message text's paint, so the bubble is at least as
        // wide as the name, capped at maxMessageWidth. Example: a 300 pixel name with a 240 pixel
        // cap gives a minimum width of 240.
        holder.myMessageText.getPaint().getTextBounds(senderName, 0, senderName.length(), bounds);
        textView.setMinimumWidth(Math.min(maxMessageWidth, bounds.width()));

        holder.otherMessageView.setVisibility(message.pinned ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(senderName)) {
            holder.otherMessageInfo.setVisibility(View.GONE);
        } else {
            holder.otherMessageInfo.setVisibility(View.VISIBLE);
            holder.otherMessageInfo.setText(senderName);
        }
        holder.otherMessageTimestamp.setText(message.timeLabel);
        holder.otherMessageText.setText(!message.pinned ? message.preview : null);

        // Holders are recycled, so all file views are hidden first and bindFileMessage shows only
        // the ones it needs.
        holder.myImageView.setVisibility(View.GONE);
        holder.myProgress.setVisibility(View.GONE);
        holder.uploadProgress.setVisibility(View.GONE);
        holder.otherImageView.setVisibility(View.GONE);
        holder.otherProgress.setVisibility(View.GONE);
        if (message.color == 3 && message.pinned) {
            // The position tag keys pendingDownloads and tells a finished download which row to
            // rebind.
            holder.myProgress.setTag(position);
            bindFileMessage(holder.myMessageText, holder.myImageView, holder.myProgress, message, holder.uploadProgress);
        } else if (message.color == 3 && !message.pinned) {
            holder.otherProgress.setTag(position);
            // Passing null is allowed, because bindFileMessage touches uploadProgress only for
            // pinned rows.
            bindFileMessage(holder.otherMessageText, holder.otherImageView, holder.otherProgress, message, null);
        } else if (message.color != 0) {
            ChatMessageView messageBubble;
            if (message.pinned) {
                messageBubble = holder.myMessageView;
            } else {
                messageBubble = holder.otherMessageView;
            }
            messageBubble.pressedColor = ContextCompat.getColor(messageBubble.getContext(), android.R.color.transparent);
            messageBubble.normalColor = ContextCompat.getColor(messageBubble.getContext(), android.R.color.transparent);
            messageBubble.updateColors();

            holder.systemMessage.setVisibility(View.GONE);
        }

        // Example: a pending message dated at time t shows the not-sent icon when it is bound
        // after t plus 3000 ms; the check is made again only when the row is rebound.
        if (message.pinned && message.sender == MessageStatus.PENDING.ordinal() && message.dateMillis + 3000 < System.currentTimeMillis()) {
            holder.myMessageNotSent.setVisibility(View.VISIBLE);
        } else {
            holder.myMessageNotSent.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Every type inflates the same layout; the type just follows the color field.
        return items.get(position).color;
    }

    private static boolean isAttachment(ChatSummary chatSummary) {
        return (chatSummary.color == 1 || chatSummary.color == 2 || chatSummary.color == 4);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final ChatSummary getItem(int position) {
        return items.get(position);
    }

    ChatAdapter(ChattingActivity chatActivity) {
        activity = chatActivity;
        items = new ArrayList<ChatSummary>();

        subscriptions = new rx.subscriptions.CompositeSubscription();
        pendingDownloads = new HashSet<Integer>();
        downloadExecutor = Executors.newSingleThreadExecutor();
        imageSize = activity.getResources().getDimensionPixelSize(R.dimen.direct_shared_image_side);
        maxMessageWidth = activity.getResources().getDimensionPixelSize(R.dimen.direct_max_chat_message_width);
    }

    /**
     * android.text.format.Time uses the default time zone, so two instants count as the same day
     * when their local year, month and day of month match.
     */
    private static boolean isSameDay(long milliseconds1, long milliseconds2) {
        Time time1 = new Time();
        time1.set(milliseconds1);
        int day1, month1, year1;
        year1 = time1.year;
        month1 = time1.month;
        day1 = time1.monthDay;

        Time time2 = new Time();
        time2.set(milliseconds2);

        return year1 == time2.year && month1 == time2.month && day1 == time2.monthDay;
    }

    private String getDateLabel(ChatSummary message) {
        String todayLabel = activity.getString(R.string.direct_today);
        String yesterdayLabel = activity.getString(R.string.direct_yesterday);
        if (isSameDay(message.dateMillis, Calendar.getInstance(Locale.US).getTimeInMillis())) {
            return todayLabel;
        }
        // 86400000 ms is 24 hours, so a message that falls on the local day 24 hours before now
        // gets the yesterday label; all older messages use their own dateLabel.
        if (isSameDay(message.dateMillis, Calendar.getInstance(Locale.US).getTimeInMillis() - 86400000)) {
            return yesterdayLabel;
        }
        return message.dateLabel;
    }

    private void bindFileMessage(final TextView messageText, final ImageView imageView, final ProgressBar progress, final ChatSummary message, final ProgressBar uploadProgress) {
        // With no status nothing is bound, and the file views stay hidden from the reset in
        // onBindViewHolder.
        if (message.status == null) {
            return;
        }
        messageText.setText(message.status.fileName);
        messageText.setMaxWidth(imageSize);
        final File destFile = new File(FileUtils.getAttachmentPath(message.status.url, message.status.mimeType));
        // The row shows the file only when it exists and this position has no download running, so
        // the image isn't shown before the rename.
        if (destFile.exists() && !pendingDownloads.contains(((Integer) progress.getTag()))) {
            bindImageMessage(imageView, message, progress);
        } else if (message.status == null || TextUtils.isEmpty(message.status.url) || message.status.url.startsWith("http")) {
            // If the file is already on disk but still downloading, or there is no network, the
            // type icon is shown instead.
            if (!destFile.exists() && activity.isNetworkAvailable()) {
                progress.setVisibility(View.VISIBLE);
                pendingDownloads.add(((Integer) progress.getTag()));


                final String destFileName = FileUtils.getAttachmentPath(message.status.url, message.status.mimeType);
                // download to a temporary file first, renamed once complete
                final String tempDestFileName = FileUtils.getAttachmentPath(message.status.url, message.status.mimeType) + "_dl_tmp_suffix";
                Map<String, com.download.DownloadInfo> headers = new HashMap<>();

                Observable observable = FileUtils.downloadFile(message.status.url, tempDestFileName, headers);
                // Work runs on the download thread, and results arrive on the main thread where
                // the views are updated.
                observable = observable.subscribeOn(Schedulers.from(downloadExecutor)).onBackpressureBuffer().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

                rx.functions.Action1 onNext = (rx.functions.Action1<String>) path -> logWriting(path);
                rx.functions.Action1 onError = (rx.functions.Action1<Throwable>) error -> onDownloadError(progress, tempDestFileName, imageView, message, error);
                // The position is captured now, so completion rebinds the original row even if the
                // progress view has been recycled and retagged since.
                final Integer downloadPosition = (Integer) progress.getTag();
                // The order matters: rename, then clear the pending entry, then rebind, so the
                // rebind finds the file present and not pending.
                rx.functions.Action0 onComplete = () -> {
                    onDownloadComplete(tempDestFileName, destFileName, progress);
                    pendingDownloads.remove(downloadPosition);
                    notifyItemChanged(downloadPosition);
                };

                if (onNext == null) {
                    throw new IllegalArgumentException("onNext can not be null");
                } else if (onError == null) {
                    throw new IllegalArgumentException("onError can not be null");
                } else if (onComplete == null) {
                    throw new IllegalArgumentException("onComplete can not be null");
                } else {
                    rx.Subscription subscription = observable.subscribe(onNext, onError, onComplete);
                    subscriptions.add(subscription);
                }
            } else {
                bindFileIcon(imageView, message);
            }
        } else {
            bindImageMessage(imageView, message, progress);
        }

        // The upload bar shows for my own messages whose sender status is PROGRESS.
        if (message.pinned && message.sender == MessageStatus.PROGRESS.ordinal()) {
            uploadProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every child view once, so binding does not search the layout again.
     */
    static final class ChatViewHolder extends RecyclerView.ViewHolder {
        View newMessageView;
        TextView systemMessage;
        ChatMessageView dateMessageView;
        TextView dateMessage;
        TextView otherMessageInfo;
        TextView otherMessageTimestamp;
        TextView myMessageInfo;
        TextView myMessageTimestamp;
        ChatMessageView myMessageView;
        ChatMessageView otherMessageView;
        TextView myMessageText;
        TextView otherMessageText;
        ImageView myImageView;
        ImageView otherImageView;
        ProgressBar myProgress;
        ProgressBar otherProgress;
        ImageView myMessageNotSent;
        ProgressBar uploadProgress;

        private ChatViewHolder(View view) {
            super(view);

            newMessageView = view.findViewById(R.id.chat_new_message_view);
            systemMessage = (TextView) view.findViewById(R.id.chat_system_message);
            dateMessageView = (ChatMessageView) view.findViewById(R.id.chat_date_message_view);
            dateMessage = (TextView) view.findViewById(R.id.chat_date_message);
            otherMessageInfo = (TextView) view.findViewById(R.id.chat_other_message_info);
            otherMessageTimestamp = (TextView) view.findViewById(R.id.chat_other_message_timestamp);
            myMessageInfo = (TextView) view.findViewById(R.id.chat_my_message_info);
            myMessageTimestamp = (TextView) view.findViewById(R.id.chat_my_message_timestamp);
            myMessageView = (ChatMessageView) view.findViewById(R.id.chat_my_message_view);
            otherMessageView = (ChatMessageView) view.findViewById(R.id.chat_other_message_view);
            myMessageText = (TextView) view.findViewById(R.id.chat_my_message_text);
            otherMessageText = (TextView) view.findViewById(R.id.chat_other_message_text);
            myImageView = (ImageView) view.findViewById(R.id.chat_my_image_view);
            otherImageView = (ImageView) view.findViewById(R.id.chat_other_image_view);
            myProgress = (ProgressBar) view.findViewById(R.id.chat_my_progress);
            otherProgress = (ProgressBar) view.findViewById(R.id.chat_other_progress);
            myMessageNotSent = (ImageView) view.findViewById(R.id.chat_my_message_not_sent);
            uploadProgress = (ProgressBar) view.findViewById(R.id.upload_progress);
        }
    }

    private void bindImageMessage(ImageView imageView, ChatSummary message, final ProgressBar progress) {
        String attachmentPath;
        if (message.status.url.contains("Attachments.aspx?file=")) {
            String sourcePath = FileUtils.getAttachmentPath(message.status.url, message.status.mimeType);
            attachmentPath = FileUtils.getTempFilePath(message.status.url, message.status.mimeType);
            FileUtils.copyFile(sourcePath, attachmentPath);
        } else {
            attachmentPath = message.status.url.replace("file:///", "");
        }

        File file = new File(attachmentPath);
        if (message.status.mimeType.startsWith("image")) {
            // Skips the disk cache, loads at imageSize square and centre-crops; both listener
            // outcomes hide the spinner, and returning false leaves the normal handling to Glide.
            Glide.with(activity)
                    .load(file)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .override(imageSize, imageSize).centerCrop().listener(
                    new com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public final boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            imageView.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public final boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            imageView.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            imageView.setImageResource(R.drawable.direct_blank);
                            return false;
                        }
                    }).into(imageView);

        } else {
            // Files that are not images get the type icon straight away.
            imageView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            bindFileIcon(imageView, message);
        }
        // onClick reads these tags to open the file.
        imageView.setTag(R.id.direct_image_view_tag_path, attachmentPath);
        imageView.setTag(R.id.direct_image_view_tag_mimetype, message.status.mimeType);
        imageView.setOnClickListener(this);
    }

    private void bindFileIcon(ImageView imageView, ChatSummary chatMessage) {
        imageView.setVisibility(View.VISIBLE);
        // Uses the MIME subtype as a drawable name: "application/pdf" gives "pdf", and
        // "text/plain" is mapped to "txt".
        String mimeType = chatMessage.status.mimeType.substring(chatMessage.status.mimeType.lastIndexOf("/") + 1);
        if (mimeType.equals("plain")) {
            mimeType = "txt";
        }
        // getIdentifier returns 0 when no drawable has that name, which falls back to the blank
        // drawable.
        int id = activity.getResources().getIdentifier(mimeType, "drawable", activity.getPackageName());
        if (id == 0) {
            id = R.drawable.direct_blank;
        }

        Glide
                .with(activity)
                .load(Integer.valueOf(id))
                .centerCrop()
                .into(imageView);
    }

    private static void logWriting(String path) {
        String.format("Writing %s file", path);
    }

    /**
     * The path passed here is the temporary file, so a partial download is deleted; the pending
     * entry is cleared and the icon is shown without rebinding the row.
     */
    private void onDownloadError(ProgressBar progress, String destFileName, ImageView imageView, ChatSummary message, Throwable error) {
        error.getMessage();
        Log.getInstance().error("ChattingAdapter", "downloadFile -> ERROR. " + error.getMessage());
        progress.setVisibility(View.GONE);
        pendingDownloads.remove(((Integer) progress.getTag()));
        File downloadedFile = new File(destFileName);
        if (downloadedFile.exists()) {
            downloadedFile.delete();
        }
        bindFileIcon(imageView, message);
    }

    /**
     * Renames and scans the final file. The caller then clears the pending entry and rebinds the
     * row at the position tagged when the download started, so bindFileMessage finds the file and
     * shows the image.
     */
    private void onDownloadComplete(String tempDestFileName, String destFileName, ProgressBar progress) {
        File downloadedFile = new File(tempDestFileName);
        downloadedFile.renameTo(new File(destFileName));
        MediaScanner.scanFile(destFileName);
        progress.setVisibility(View.GONE);
    }

}
