/*
 * Hands out new, untrained MalletTopicModel objects, each with the topic count fixed when the
 * factory was built.
 */
package de.zalronix.topics.mallet;

import de.zalronix.libtopics.TopicModelFactory;

import java.util.List;

public class MalletTopicModelFactory implements TopicModelFactory<List<String>> {

    private int numTopics;

    public MalletTopicModelFactory(int numTopics) {
        this.numTopics = numTopics;
    }

    @Override
    public MalletTopicModel create() {
        return new MalletTopicModel(numTopics);
    }

}
