/*
 * Supplies the two chat-history fragments, one for chats and one for channels, to a ViewPager in
 * the order given by ChatTab. After a configuration change it reuses fragments the FragmentManager
 * has restored, and otherwise creates new ones. Either way, it hands both fragments to the
 * activity as callbacks.
 */
package com.ui.activities.chat;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obmerex.nmdirect.R;

public final class ChatPagerAdapter extends FragmentPagerAdapter {

    private ChatHistoryFragment chatsFragment;
    private ChatHistoryFragment channelsFragment;

    public ChatPagerAdapter(ChatHistoryActivity context) {
        super(context.getSupportFragmentManager());

        androidx.fragment.app.FragmentManager fragmentManager = context.getSupportFragmentManager();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // these lookups find any fragments restored for positions 0 and 1.
        Fragment savedChatsFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 0);
        Fragment savedChannelsFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 1);

        // Restored fragments are reused only if both exist. If either is missing, both are
        // recreated so the pair stays consistent.
        if (savedChatsFragment != null && savedChannelsFragment != null) {
            this.chatsFragment = (ChatHistoryFragment) savedChatsFragment;
            this.channelsFragment = (ChatHistoryFragment) savedChannelsFragment;
        } else {

            this.chatsFragment = new ChatHistoryFragment();
            this.channelsFragment = new ChatHistoryFragment();

            Bundle bundle = new Bundle();
            // This flag marks the second fragment as the channels list. The chats fragment gets no
            // arguments.
            bundle.putBoolean("extra_is_chat_channels", true);
            this.channelsFragment.setArguments(bundle);
        }

        // The activity's callbacks always point at the same instances that getItem returns.
        context.chatsCallback = this.chatsFragment;
        context.channelsCallback = this.channelsFragment;
    }

    @Override
    public Fragment getItem(int position) {

        // The position is used as a ChatTab ordinal, so the enum's order fixes the tab order.
        switch (ChatTab.values()[position]) {
            case TAB_CHATS:
                return this.chatsFragment;
            case TAB_CHANNELS:
                return this.channelsFragment;
            default:
                throw new RuntimeException("Unspecified tab");
        }
    }

    @Override
    public int getCount() {
        return ChatTab.values().length;
    }

    @Override
    public int getItemPosition(Object object) {
        // make items behave as though they are dynamic and map to a different
        //  position every time, thus they'll always get removed and re-added
        return -2;
    }
}
