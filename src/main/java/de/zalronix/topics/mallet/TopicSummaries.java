/*
 * Holds the per-topic title, word and phrase maps built by MalletTopicModel.createSummary, storing
 * the given maps as passed. Getters expose only keys, never scores, as immutable copies.
 */
package de.zalronix.topics.mallet;

import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

/**
 * A container for topic summaries.
 */
public class TopicSummaries {

    private Map<Integer, Map<String, Double>> phrasesMap;
    private Map<Integer, Map<String, Double>> wordsMap;
    private Map<Integer, Set<String>>         titleList;


    public TopicSummaries(Map<Integer, Map<String, Double>> phrasesMap, Map<Integer, Map<String, Double>> wordsMap, Map<Integer, Set<String>> titleList) {
        this.phrasesMap   = phrasesMap;
        this.wordsMap     = wordsMap;
        this.titleList    = titleList;
    }

    /**
     * A topic with no entry yields an empty set; ImmutableSet.copyOf keeps iteration order, so
     * results follow the rank order of the linked maps and sets createSummary fills.
     */
    public Set<String> getTitles(Integer topic) {
        if (titleList.containsKey(topic)) {
            return ImmutableSet.copyOf(titleList.get(topic));
        }

        return ImmutableSet.of();
    }

    public Set<String> getWords(Integer topic) {
        if (wordsMap.containsKey(topic)) {
            return ImmutableSet.copyOf(wordsMap.get(topic).keySet());
        }

        return ImmutableSet.of();
    }

    public Set<String> getPhrases(Integer topic) {
        if (phrasesMap.containsKey(topic)) {
            return ImmutableSet.copyOf(phrasesMap.get(topic).keySet());
        }

        return ImmutableSet.of();
    }

}
