/*
 * Builds a checkbox tree of notification topics from TopicsRepository when the view attaches: an
 * optional description, an optional select-all checkbox, then one item per topic, with subtopics
 * nested in each item's holder. Toggling an item subscribes or unsubscribes it and sets its direct
 * subtopic checkboxes, whose own listeners carry the change further down. The select-all box then
 * resyncs from the repository. The select-all listener instead subscribes or unsubscribes
 * everything in one repository call and updates the item checkboxes with their listeners detached.
 * Each item's listener is stored in its checkbox tag so it can be reattached.
 */
package io.valralor.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.notifications.fcm.TopicsRepository;
import io.valralor.android.request.model.Topic;

public class TopicsListView extends LinearLayout {

    public TopicsListView(Context context) {
        super(context);
    }

    public TopicsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String TAG = "TopicsListView";
    /**
     * Assigned in onAttachedToWindow; every listener reads it, so they depend on attach having
     * run.
     */
    TopicsRepository topicsRepository;

    /**
     * Stays null when showSelectAllTopics is off; checkIfAllSelected tests for that.
     */
    CheckBox allTopicsCheckBox;
    final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                topicsRepository.subscribeToAllTopics();
            }else{
                topicsRepository.unsubscribeFromAllTopics();
            }
            // The repository was already updated in bulk, so item checkboxes are set without
            // firing their per-topic listeners.
            refreshAll(isChecked, TopicsListView.this);
        }

        // Recursively walks a container's children, skipping any that lack a checkbox and the
        // select-all box itself. It sets each checkbox with its listener removed, restores the
        // listener from the tag, then descends into subtopics_holder. A null holder ends the
        // recursion.
        private void refreshAll(boolean isChecked, ViewGroup allContainer) {

            if(allContainer == null){
                return;
            }

            for(int i=0; i<allContainer.getChildCount(); i++){
                CheckBox checkBox = allContainer.getChildAt(i).findViewById(R.id.checkbox);
                if(checkBox != null && allTopicsCheckBox != checkBox){
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(isChecked);
                    checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkBox.getTag());
                    refreshAll(isChecked, allContainer.getChildAt(i).findViewById(R.id.subtopics_holder));
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.d(TAG, "onAttachedToWindow");
        // Layout-editor previews skip the repository entirely.
        if(isInEditMode()){
            return;
        }

        topicsRepository = TopicsRepository.getInstance();
        // The description appears only when at least one topic exists.
        if(topicsRepository.getTopics()!=null && topicsRepository.getTopics().length>0) {
            AppCompatTextView description = new AppCompatTextView(getContext());
            if(getResources().getBoolean(R.bool.has_got_notification_for_all_teams)){
                description.setText(R.string.notifications_select_teams_topic_description);
            }else {
                description.setText(R.string.notifications_topic_description);
            }
            addView(description);
        }

        if(App.INSTANCE.settings.options.showSelectAllTopics) {
            LayoutInflater.from(getContext()).inflate(R.layout.notification_topic_all, this);
            // inflate(..., this) appends the layout, so the last child is the new select-all
            // checkbox; the layout's root must be a CheckBox.
            allTopicsCheckBox = (CheckBox) getChildAt(getChildCount() - 1);
            allTopicsCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        }

        if(topicsRepository.getTopics()!=null) {
            showAllTopics(topicsRepository.getTopics(), this);
        }

        // Sets the select-all box to the repository state on first display.
        checkIfAllSelected();
    }

    private void showAllTopics(io.valralor.android.request.model.Topic[] topics, ViewGroup holder) {

        for (final Topic topic : topics) {

            // Entries with an empty topic id are skipped together with all their subtopics.
            if (TextUtils.isEmpty(topic.topic)) {
                continue;
            }

            LayoutInflater.from(getContext()).inflate(R.layout.notification_topic_item, holder);
            // inflate with a root returns the root, so the new item is read back as the holder's
            // last child.
            final ViewGroup topicItem = (ViewGroup) holder.getChildAt(holder.getChildCount() - 1);
            final CheckBox checkBox = topicItem.findViewById(R.id.checkbox);
            checkBox.setText(topic.name);
            // Checked before the listener is attached, so the initial state triggers no subscribe
            // call.
            checkBox.setChecked(topic.isEnabled);
            final ViewGroup subtopicsView = topicItem.findViewById(R.id.subtopics_holder);
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        topicsRepository.subscribe(topic);
                    } else {
                        topicsRepository.unsubscribe(topic);
                    }

                    // Each subtopic's setChecked fires that subtopic's own listener, which
                    // subscribes it and cascades to its children.
                    for(int i=0; i<subtopicsView.getChildCount(); i++){
                        CheckBox subtopicCheckBox = subtopicsView.getChildAt(i).findViewById(R.id.checkbox);
                        subtopicCheckBox.setChecked(isChecked);
                    }

                    checkIfAllSelected();
                }
            };

            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
            // Kept in the tag so refreshAll can detach the listener and later restore it.
            checkBox.setTag(onCheckedChangeListener);

            final boolean hasSubtopics = (topic.subTopics != null && topic.subTopics.length > 0);
            final ImageView btnToggle = topicItem.findViewById(R.id.btn_toggle);

            // INVISIBLE keeps the toggle's layout space, while the holder is removed with GONE.
            btnToggle.setVisibility(hasSubtopics ? View.VISIBLE : View.INVISIBLE);
            subtopicsView.setVisibility(hasSubtopics ? View.VISIBLE : View.GONE);
            btnToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the subtopics' visibility and switches the arrow icon to match.
                    if (subtopicsView.getVisibility() == View.VISIBLE) {
                        subtopicsView.setVisibility(View.GONE);
                        btnToggle.setImageResource(R.drawable.ic_arrow_drop_down);
                    } else {
                        subtopicsView.setVisibility(View.VISIBLE);
                        btnToggle.setImageResource(R.drawable.ic_arrow_drop_up);
                    }
                }
            });
            if(hasSubtopics){
                showAllTopics(topic.subTopics, subtopicsView);
            }
        }
    }

    /**
     * The listener is detached so syncing the box does not call subscribeToAllTopics or
     * unsubscribeFromAllTopics.
     */
    private void checkIfAllSelected(){
        if(allTopicsCheckBox != null) {
            allTopicsCheckBox.setOnCheckedChangeListener(null);
            allTopicsCheckBox.setChecked(topicsRepository.areAllTopicsSelected());
            allTopicsCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }
}
