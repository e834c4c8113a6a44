/*
 * Help pager page drawn as one drawable, given by imageRes.
 */
package com.framework.ui.help.model;

import com.framework.ui.common.pager.Page;

public final class ImagePage implements Page {

    public int imageRes;

}
