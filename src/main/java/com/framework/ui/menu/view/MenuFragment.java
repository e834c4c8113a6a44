/*
 * Drawer content: a header with the connection status and a home button, above a list of menu
 * entries. The list comes from the activity-scoped MenuViewModel shared with MenuActivity and is
 * filtered to visible items. Item clicks flow from the adapter's subject back to that view model,
 * and a home click closes the drawer and navigates home. Rx subscriptions last only as long as the
 * view, while the adapter and the subscription container last as long as the fragment.
 */
package com.framework.ui.menu.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.core.common.CommonEvents;
import com.framework.ui.OneShotData;
import com.framework.ui.menu.model.MenuItem2;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.viewmodel.MenuViewModel;
import com.framework.ui.network.NetworkViewModel;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.menuHeaderView)
    MenuHeaderView menuHeaderView;

    private final MenuAdapter menuAdapter;

    private final rx.subscriptions.CompositeSubscription subscriptions;

    private MenuViewModel menuViewModel;

    private NetworkViewModel connectionViewModel;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    public MenuFragment() {
        menuAdapter = new MenuAdapter();
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    /**
     * The network view model is scoped to this fragment, but the menu view model comes from the
     * activity, so both screens see the same items and events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionViewModel = ViewModelProviders.of(this).get(NetworkViewModel.class);
        menuViewModel = ViewModelProviders.of(getActivity()).get(MenuViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.direct_fragment_menu, null, false);
        // Binding runs against each newly inflated layout, so the fields always point at the
        // current view.
        ButterKnife.bind(this, layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        androidx.recyclerview.widget.DividerItemDecoration decoration = new androidx.recyclerview.widget.DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
        Drawable divider = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.direct_shape_menu_divider);
        decoration.setDrawable(divider);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(menuAdapter);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The LiveData observers use the view lifecycle, so they stop when the view is destroyed
        // and are not doubled when it is recreated.
        connectionViewModel.state.observe(getViewLifecycleOwner(), menuHeaderView::setConnectionState);
        menuViewModel.menuItems.observe(getViewLifecycleOwner(), this::onMenuItemsChanged);
        ImageButton homeButton = menuHeaderView.homeButton;
        // The check fails fast before the click source is built on the header's button.
        if (homeButton == null) {
            throw new NullPointerException("view == null");
        }
        subscriptions.add(rx.Observable.unsafeCreate((rx.Observable.OnSubscribe<Void>) new com.rx.view.click.ViewClickOnSubscribe(homeButton))
                        .subscribe(this::onHomeClicked)
        );
        // Subscriptions are added on every onViewCreated. They are paired with subscriptions.clear()
        // in onDestroyView, which runs once per view.
        subscriptions.add(menuAdapter.clickSubject.asObservable()
                        .subscribe(menuViewModel::onMenuItemClicked)
        );
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * The filtered copy becomes the adapter's list and the incoming list stays untouched. Hidden
     * items are dropped and the whole list redraws, so five items with one hidden show as four
     * rows.
     */
    private void onMenuItemsChanged(List<MenuItem2> items) {
        menuAdapter.items = new ArrayList<>();
        for(MenuItem2 item : items) {
            if(item.visible)
                menuAdapter.items.add(item);
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The drawer closes first, through the dismiss event that MenuActivity observes, and then the
     * view model navigates home.
     */
    private void onHomeClicked(Void event) {
        menuViewModel.dismissEvent.setValue(OneShotData.of(CommonEvents.EMPTY));
        menuViewModel.navigateTo(MenuItemType.HOME);
    }

}
