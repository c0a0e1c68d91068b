/*
 * Turns token lists into Mallet instances whose feature sequences index one shared alphabet, which
 * grows as new tokens are added, so every document built through one converter uses the same word
 * indices.
 */
package de.zalronix.topics.mallet;

import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureSequence;
import cc.mallet.types.Instance;

import java.util.List;

/**
 * Wraps methods to easily create Mallet `Instance` objects.
 */
public class InstanceConverter {

    private Alphabet dataAlphabet;

    public InstanceConverter() {
        dataAlphabet = new Alphabet();
    }

    public Instance createInstance(List<String> tokens) {
        FeatureSequence sequence = new FeatureSequence(dataAlphabet);

        for (String token : tokens) {
            sequence.add(token);
        }

        // Target, name and source are empty strings; only the token sequence is carried.
        return new Instance(sequence, "", "", "");
    }

    public Alphabet getDataAlphabet() {
        return dataAlphabet;
    }

}
