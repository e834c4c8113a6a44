package com.framework.ui.lockbox.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.framework.core.common.CommonEvents;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.lockbox.viewmodel.LockboxViewModel;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.view.MenuActivity;
import com.framework.ui.menu.view.MenuConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obmerex.nmdirect.R;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * Activity that displays Lockbox files.
 * This has file details displayed in some ways, menu access, item click handling and file selection handling.
 */
public class LockboxActivity extends MenuActivity
{
    public static final String TAG;

    static
    {
        TAG = "LockboxActivity";
    }

    /**
     * View model of the lockbox
     */
    private LockboxViewModel viewModel;
    /**
     * Recycler view to display files
     */
    private RecyclerView recyclerView;
    /**
     * View for back button in case of back navigation
     */
    private FloatingActionButton fabBack;
    /**
     * Placeholder for when no files are there
     */
    private View placeholder;
    /**
     * Adapter for recycler view
     */
    private LockboxAdapter adapter;
    /**
     * Subscriptions held by the activity
     */
    private final CompositeSubscription disposables = new CompositeSubscription();

    @Override
    public final MenuConfig createMenuConfig()
    {
        return new MenuConfig(TAG, MenuItemType.LOCKBOX, R.layout.direct_activity_lockbox);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // basic setup
        LockboxActivity activity = this;
        setTitle(R.string.direct_lockbox);
        // Obtained through ViewModelProviders, so the same view model outlives a configuration
        // change, along with its state and subscriptions.
        viewModel = ViewModelProviders.of(this).get(LockboxViewModel.class);

        // view elements
        recyclerView = findViewById(R.id.recyclerView);
        fabBack = findViewById(R.id.fabBack);
        placeholder = findViewById(R.id.placeholder);

        adapter = new LockboxAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // forward file clicks to the view model
        disposables.add(
                adapter.selectSubject
                        .asObservable()
                        .subscribe(viewModel::requestDownload)
        );
        // The floating button and hardware back share one path through onBackPressed.
        fabBack.setOnClickListener((v) -> activity.onBackClicked(v));

        // view model outputs
        this.viewModel.files
                .observe(this, (list) -> activity.showFiles(list));
        this.viewModel.subtitle
                .observe(this, toolbar::setSubtitle);
        this.viewModel.backEvents
                .observe(this, (event) -> activity.onExitRequested(event));
        this.viewModel.emptyLive
                .observe(this, (empty) -> activity.setPlaceholderVisible(empty));
        this.viewModel.hasFiles
                .observe(this, (has) -> activity.setFabVisible(has));
        this.viewModel.fileResults
                .observe(this, (action) -> activity.onActionRequested(action));
        // an error message closes the screen
        this.viewModel.errorMessages
                .observe(this, (message) -> finishScreen(message));

        // activity and view model communication
        getLifecycle()
                .addObserver(viewModel);
    }

    /**
     * Animates the button with an overshoot and forwards the back press. It then posts the reset
     * 500 ms later, which is longer than the 300 ms duration used here.
     */
    private void onBackClicked(View v)
    {
        ViewCompat
                .animate(fabBack)
                .rotation(90.0f)
                .withLayer()
                .setDuration(300L)
                .setInterpolator(new OvershootInterpolator(10))
                .start();

        this.onBackPressed();

        // getHandler returns null while the button is not attached to a window. In that case the
        // reset is skipped and the button keeps its angle.
        Handler fabHandler = fabBack.getHandler();

        if (fabHandler != null)
            fabHandler.postDelayed(this::superBackPressed, 500L);
    }

    private void finishScreen(Object o)
    {
        finish();
    }

    /**
     * LiveData replays its latest value to a new observer, such as a recreated activity, so exits
     * go through consumeOnce rather than running directly.
     */
    private void onExitRequested(OneShotData<Object> event)
    {
        event.consumeOnce(this::finishScreen);
    }

    private void runAction(Action action)
    {
        action.perform(this);
    }

    /**
     * The same replay applies to file actions: routing through consumeOnce keeps a recreated
     * activity from running the last action directly.
     */
    private void onActionRequested(OneShotData<Action> event)
    {
        event.consumeOnce(this::runAction);
    }

    @Override
    public void onDestroy()
    {
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Replaces the adapter's list in place and redraws it fully. addAll throws if list is null.
     */
    private void showFiles(List<LockboxFile> list)
    {
        adapter.files.clear();
        adapter.files.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void setPlaceholderVisible(boolean shouldShow)
    {
        // The placeholder shows exactly when the current folder has no files.
        placeholder.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private void setFabVisible(boolean hasFiles)
    {
        // The button is hidden in an empty folder, so hardware back is then the only way up.
        fabBack.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause()
    {
        // kill any pending callbacks for the animation on FAB, until back is pressed again
        Handler fabHandler = fabBack.getHandler();
        if (fabHandler != null)
            fabHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Forwards a back request to the view model.
     */
    private void onBackNavigation()
    {
        this.viewModel.backRequests.onNext(CommonEvents.SIGNAL);
    }

    /**
     * The superclass is not called. Back goes through handleBackAction to the view model, which leaves
     * the screen only at the root and otherwise moves up one folder.
     */
    @Override
    public void onBackPressed()
    {
        LockboxActivity activity = this;
        handleBackAction(activity::onBackNavigation);
    }

    /**
     * Rotate the back button back to its rest position.
     */
    private void superBackPressed()
    {
        ViewCompat
                .animate(fabBack)
                .rotation(0.0f)
                .withLayer()
                .setDuration(300L)
                .setInterpolator(new LinearInterpolator())
                .start();
    }
}
