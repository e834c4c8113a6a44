/*
 * Maps a lockbox FileType to a drawable resource id, with PNG, TIF and JPG sharing one image icon.
 */
package com.framework.ui.lockbox.icon;

import com.framework.core.lockbox.model.FileType;
import com.obmerex.nmdirect.R;

import java.util.EnumMap;
import java.util.Map;

public final class LockboxIconMapper {

    private static int imageIcon = R.drawable.direct_ic_image;
    private static int blankIcon = R.drawable.direct_blank;

    private static Map<FileType, Integer> iconMap = new EnumMap<>(FileType.class);

    static {
        iconMap.put(FileType.PDF, R.drawable.direct_ic_pdf);
        iconMap.put(FileType.PNG, imageIcon);
        iconMap.put(FileType.TIF, imageIcon);
        iconMap.put(FileType.JPG, imageIcon);
        iconMap.put(FileType.TXT, R.drawable.direct_ic_txt);
        iconMap.put(FileType.UNKNOWN, blankIcon);
    }

    /**
     * Types absent from the map, and a null type, fall back to the blank icon, since EnumMap.get
     * returns null for a null key instead of throwing.
     */
    public static int getIconRes(FileType type) {
        Integer result = iconMap.get(type);
        return result != null ? result : blankIcon;
    }
}
