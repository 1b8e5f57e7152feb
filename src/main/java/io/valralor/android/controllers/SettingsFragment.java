/*
 * Settings screen with one checkbox that turns push notifications on or off. The box starts from
 * NotificationsAdapter's status. When App.isEwb() is true, the box is forced on and the news and
 * breaking-news topics are subscribed on every view creation. Toggling the box subscribes to or
 * unsubscribes from both topics, then records the choice through togglePushNotifications. onStart
 * reports the screen to three analytics services under the name "Settings".
 */
package io.valralor.android.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.notifications.NotificationTopicSubscriber;
import io.valralor.android.notifications.NotificationsAdapter;
import io.valralor.android.utils.AudienceAnalytics;
import io.valralor.android.utils.DotMetricsAnalytics;
import io.valralor.android.utils.FirebaseAnalytics;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        CheckBox checkBox = view.findViewById(R.id.settingsPushNotifications);
        // Only STATUS_ENABLED counts as checked; any other status leaves the box clear.
        boolean checked = NotificationsAdapter.getInstance(getActivity()).checkStatus() == NotificationsAdapter.STATUS_ENABLED;
        if (App.isEwb()) {
            // setChecked runs before the listener is attached, so it does not fire the handler;
            // the topics are subscribed directly, and togglePushNotifications is not called on
            // this path.
            checkBox.setChecked(true);
            NotificationTopicSubscriber.subscribeToNews();
            NotificationTopicSubscriber.subscribeToBreakingNews();
        } else {
            checkBox.setChecked(checked);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    NotificationTopicSubscriber.subscribeToNews();
                    NotificationTopicSubscriber.subscribeToBreakingNews();
                } else {
                    NotificationTopicSubscriber.unsubscribeFromNews();
                    NotificationTopicSubscriber.unsubscribeFromBreakingNews();
                }
                // Runs after the topic changes in both branches, so the stored status follows the
                // box.
                NotificationsAdapter.getInstance(getActivity()).togglePushNotifications(isChecked);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Runs on each start, so every return to this screen is reported again to all three
        // services.
        FirebaseAnalytics.sendScreen(getActivity(), "Settings");
        DotMetricsAnalytics.send(getActivity(), "Settings");
        AudienceAnalytics.send(getActivity(), "Settings");
    }
}
