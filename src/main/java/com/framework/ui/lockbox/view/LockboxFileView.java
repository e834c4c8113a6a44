package com.framework.ui.lockbox.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.lockbox.filter.FileTypeMapper;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.ui.lockbox.icon.LockboxIconMapper;
import com.obmerex.nmdirect.R;

/**
 * Row view of a single lockbox file.
 */
public final class LockboxFileView extends LinearLayout
{
    /**
     * Maps file extensions to file types
     */
    private final FileTypeMapper fileTypeResolver = new FileTypeMapper();
    /**
     * Maps file types to icons
     */
    private final LockboxIconMapper iconProvider = new LockboxIconMapper();
    /**
     * Display the file name
     */
    private final TextView nameText;
    /**
     * Display the icon for each file
     */
    private final ImageView iconView;

    public LockboxFileView(Context context)
    {
        super(context, null, 0, 0);
        // The layout is inflated into this row itself, so the lookups below find children of this
        // row only.
        inflate(context, R.layout.direct_view_lockbox_file, this);

        nameText = findViewById(R.id.tvName);
        iconView = findViewById(R.id.tvIcon);
    }

    /**
     * Set the displayed name and icon of a file.
     * @param file The file to display
     */
    public final void setLockboxFile(LockboxFile file)
    {
        nameText.setText(file.name);
        // Folders always get the folder icon, whatever their name. Other files are typed by the
        // extension taken from their name.
        final int iconId;
        if (file.isDirectory)
            iconId = R.drawable.direct_ic_folder;
        else
            iconId = LockboxIconMapper.getIconRes(FileTypeMapper.getFileType(FileUtils.getExtension(file.name)));
        iconView.setImageResource(iconId);
    }
}
