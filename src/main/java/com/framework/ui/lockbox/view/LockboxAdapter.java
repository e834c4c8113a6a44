/*
 * Shows a list of lockbox files as rows of LockboxFileView. Each row is bound by its position in
 * files, and a click on a row pushes that row's file into selectSubject. The adapter never watches
 * files itself, so whoever changes the list must call a notify method afterwards.
 */
package com.framework.ui.lockbox.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.framework.core.lockbox.model.LockboxFile;
import com.framework.ui.common.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class LockboxAdapter extends RecyclerView.Adapter
{
    /**
     * Subject and subscription point for LockboxFile item clicks
     */
    final rx.subjects.PublishSubject<LockboxFile> selectSubject = rx.subjects.PublishSubject.create();
    /**
     * Files shown in the list
     */
    final List<LockboxFile> files = new ArrayList<>();


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // cast to get the view directly and fill it in
        final LockboxFileView fileView = (LockboxFileView) ((ViewHolder) viewHolder).itemView;
        final LockboxFile file = files.get(i);
        fileView.setLockboxFile(file);
        // The listener captures the file at bind time, and rebinding a recycled view replaces both
        // the file and its listener.
        fileView.setOnClickListener((v) -> emitFileSelection(file, v));
    }

    private void emitFileSelection(LockboxFile file, View v)
    {
        // Every click is emitted, including repeated clicks on the same file.
        this.selectSubject.onNext(file);
    }

    @Override
    public final int getItemCount()
    {
        return files.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        final Context context = parent.getContext();
        final LockboxFileView resultView = new LockboxFileView(context);
        resultView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder<>(resultView);
    }
}
