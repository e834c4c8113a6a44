/*
 * Mutable dashboard row holding a title, status text, whether the row's buttons show, and a status
 * color resource id.
 */
package com.framework.ui.call;

public final class DashboardItem
{
    public String title;

    public String status;

    public boolean active;

    public int statusColor;

}
