package de.zalronix.libtopics;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * The probabilities of the topics of one document; a topic that was not set is not held.
 */
public class TopicDistribution {

    private Map<Integer, Double> probabilities = Maps.newTreeMap();

    public void setProbability(int topic, double probability) {
        probabilities.put(topic, probability);
    }

    /**
     * A topic that is not held gives 0.
     */
    public double getProbability(int topic) {
        Double probability = probabilities.get(topic);
        return probability == null ? 0.0 : probability;
    }

    /**
     * The topics held, in ascending order.
     */
    public Set<Integer> getTopics() {
        return ImmutableSet.copyOf(probabilities.keySet());
    }

}
