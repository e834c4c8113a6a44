/*
 * Shows the alert store as a list that is replaced whole on each load. A load runs on every resume
 * and on every emission of the alert manager's new-alert subject, and its result is handed to the
 * main thread before the adapter is touched. The subscription and every load share one
 * CompositeDisposable, which is emptied in onDestroy. A tap passes the alert's id to
 * AlertMessageOpenAction.
 */
package com.framework.ui.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.alert2.AlertManager;
import com.framework.core.logging.Log;
import com.framework.ui.file_viewer.activity.alert_message.AlertMessageOpenAction;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.view.MenuActivity;
import com.framework.ui.menu.view.MenuConfig;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Alert center: lists the stored alerts, newest first, and opens the one tapped in the alert
 * message viewer. The list is read again each time the screen comes back to the front and when a
 * new alert arrives.
 */
public class AlertCenterActivity extends MenuActivity {

    /**
     * Holds the new-alert subscription and every load started by loadAlerts; each call adds one
     * more, and all are held until onDestroy clears them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private AlertManager alertManager;

    private ArrayAdapter<AlertMessage2> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, AlertCenterActivity.class);
    }

    @Override
    public final MenuConfig createMenuConfig() {
        return new MenuConfig(AlertCenterActivity.class.getSimpleName(),
                MenuItemType.ALERT_CENTER, R.layout.direct_activity_alert_center);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.direct_alert_center);

        // The alert manager comes from the app singleton's cacheManager field; both the new-alert
        // subject and the repository are read from it.
        alertManager = SwnDirect.getInstance().cacheManager;
        adapter = new AlertAdapter(this);
        ListView listView = findViewById(R.id.alert_center_list);
        // With an empty adapter the list shows this view instead, so an empty store needs no extra
        // handling.
        listView.setEmptyView(findViewById(R.id.alert_center_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onAlertClicked);

        // The emitted alert itself is not used; each one only triggers a full reload of the list.
        disposables.add(alertManager.alertSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(alert -> loadAlerts()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up alerts stored while the screen was in the background, when no
        // new-alert reload could update it.
        loadAlerts();
    }

    @Override
    public void onDestroy() {
        // Clearing disposes every held subscription, so no load result or new-alert signal reaches
        // the adapter of a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    private void loadAlerts() {
        // The result is moved to the main thread because the adapter may only be changed there; on
        // an error the log gets the failure and the list keeps its previous contents.
        disposables.add(alertManager.repository.getAlerts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAlerts,
                        error -> Log.getInstance().error("AlertCenterActivity", "loading alerts failed", error)));
    }

    private void showAlerts(List<AlertMessage2> alerts) {
        // Clearing first makes the list match the loaded one exactly, so alerts removed from the
        // store disappear too.
        adapter.clear();
        adapter.addAll(alerts);
    }

    private void onAlertClicked(AdapterView<?> parent, View view, int position, long id) {
        // The adapter row and the clicked position match one to one, so getItem gives the tapped
        // alert.
        new AlertMessageOpenAction(adapter.getItem(position).id, false).perform(this);
    }

    /** One row per alert: its subject, then its kind and when it came. */
    private static final class AlertAdapter extends ArrayAdapter<AlertMessage2> {
        AlertAdapter(Context context) {
            // Two-line platform row; text1 is named so the base adapter has a text view to fill
            // before getView overwrites it.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base call reuses convertView when it can and writes the item's toString into
            // text1, which the next lines replace.
            View row = super.getView(position, convertView, parent);
            AlertMessage2 alert = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(alert.subject);
            ((TextView) row.findViewById(android.R.id.text2)).setText(alert.type.description + ", "
                    + DateFormat.getDateFormat(getContext()).format(alert.timestamp) + " "
                    + DateFormat.getTimeFormat(getContext()).format(alert.timestamp));
            return row;
        }
    }
}
