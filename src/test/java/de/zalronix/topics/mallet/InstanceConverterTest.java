/*
 * Checks that one InstanceConverter gives a token the same feature index in every instance it
 * creates, and gives different tokens different indices.
 */
package de.zalronix.topics.mallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cc.mallet.types.FeatureSequence;

import java.util.Arrays;

import org.junit.Test;

public class InstanceConverterTest {

    @Test
    public void aTokenKeepsItsIndexAcrossInstances() {
        InstanceConverter converter = new InstanceConverter();
        FeatureSequence first = (FeatureSequence) converter.createInstance(Arrays.asList("moon", "star")).getData();
        FeatureSequence second = (FeatureSequence) converter.createInstance(Arrays.asList("goal", "star")).getData();

        // "star" is at position 1 in both lists, while position 0 holds "moon" in one and "goal"
        // in the other.
        assertEquals(first.getIndexAtPosition(1), second.getIndexAtPosition(1));
        assertNotEquals(first.getIndexAtPosition(0), second.getIndexAtPosition(0));
    }

}
