package de.zalronix.libtopics;

/**
 * Creates topic models.
 *
 * @param <T> The type of the documents.
 */
public interface TopicModelFactory<T> {

    TopicModel<T> create();

}
