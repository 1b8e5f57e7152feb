/*
 * Holds one notification topic: display name, id, the topic key used for subscription, and
 * optional children read from "sub_topics". isEnabled is local state that TopicsRepository sets.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Topic implements Serializable {
    public String name;
    public int id;
    public String topic;

    @SerializedName(value = "sub_topics")
    public Subtopic[] subTopics;
    public boolean isEnabled = false;

    /**
     * Null and an empty array both count as having no subtopics.
     */
    public boolean hasSubtopics() {
        return subTopics != null && subTopics.length != 0;
    }
}
