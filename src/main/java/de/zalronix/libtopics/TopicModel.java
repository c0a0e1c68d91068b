package de.zalronix.libtopics;

/**
 * A topic model that gives the topic distribution of a document.
 *
 * @param <T> The type of the documents.
 */
public interface TopicModel<T> {

    /**
     * Topics with a probability below the threshold are left out of the distribution.
     */
    TopicDistribution infer(T document, double threshold);

    TopicDistribution infer(T document);

}
