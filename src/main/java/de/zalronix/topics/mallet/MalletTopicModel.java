/*
 * Trains an LDA model with Mallet's parallel sampler on tokenized documents, infers topic
 * distributions for new documents, and builds per-topic summaries of top words, phrases and title
 * candidates. One InstanceConverter supplies the alphabet for both training and inference, so a
 * document becomes word indices the same way in both paths. train must run before infer,
 * createSummary or the report methods, since they read the trained sampler, its data and its topic
 * assignments. createSummary relies on createPhrases, which scans the training documents' topic
 * assignments for runs of same-topic tokens.
 */
package de.zalronix.topics.mallet;

import cc.mallet.topics.ParallelTopicModel;
import cc.mallet.topics.TopicModelDiagnostics;
import cc.mallet.types.Alphabet;
import cc.mallet.types.AugmentableFeatureVector;
import cc.mallet.types.FeatureSequence;
import cc.mallet.types.FeatureSequenceWithBigrams;
import cc.mallet.types.IDSorter;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.MatrixOps;
import cc.mallet.types.RankedFeatureVector;

import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.Files;

import de.zalronix.libtopics.TopicDistribution;
import de.zalronix.libtopics.TopicModel;

import gnu.trove.TObjectIntHashMap;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A `TopicModel` that uses LDA through MALLET.
 */
public class MalletTopicModel implements TopicModel<List<String>> {

    private static final Logger LOGGER   = LoggerFactory.getLogger(MalletTopicModel.class);

    private ParallelTopicModel model;

    /**
     * Holds the alphabet shared by training and inference; each converted document adds its new
     * words to it.
     */
    private InstanceConverter toInstance;

    /**
     * Passed to the sampler so it prints its topics every 250 sampling iterations during estimate.
     */
    private static final int PRINT_TOPICS_INTERVAL = 250;

    public MalletTopicModel(int topics) {
        model = new ParallelTopicModel(topics);
        // A fixed seed makes sampling repeatable for the same data.
        model.randomSeed = 0;
        model.showTopicsInterval = PRINT_TOPICS_INTERVAL;
        toInstance = new InstanceConverter();
    }

    public void train(List<List<String>> documents) {
        // The list uses the converter's alphabet so the instances' indices match it; the null
        // target alphabet reflects that the instances carry no labels.
        InstanceList instanceList = new InstanceList(toInstance.getDataAlphabet(), null);
        for (List<String> tokens : documents) {
            Instance instance = toInstance.createInstance(tokens);
            instanceList.add(instance);
        }

        model.addInstances(instanceList);

        // An IOException from estimate is logged and not rethrown, so train returns normally
        // either way.
        try {
            model.estimate();
        } catch (IOException e) {
            LOGGER.error("Could not train model.", e);
        }

    }

    public void train(List<List<String>> documents, int numberOfIterations) {
        // The iteration count stays set on the sampler for any later train call.
        model.setNumIterations(numberOfIterations);
        train(documents);
    }

    @Override
    public TopicDistribution infer(List<String> document, double threshold) {
        Instance instance = toInstance.createInstance(document);
        // Samples with 1000 iterations, keeping every 100th sample after a burn-in of 100, and
        // returns one probability per topic.
        double[] probabilities = model.getInferencer().getSampledDistribution(instance, 1000, 100, 100);

        TopicDistribution topics = new TopicDistribution();
        // Only topics at or above the threshold are kept; with probabilities 0.6, 0.3, 0.1 and
        // threshold 0.2, topics 0 and 1 are set and topic 2 is left out.
        for (int topic = 0; topic < probabilities.length; topic++) {
            if (probabilities[topic] >= threshold) {
                topics.setProbability(topic, probabilities[topic]);
            }
        }

        return topics;
    }

    @Override
    public TopicDistribution infer(List<String> document) {
        // A threshold of 0.0 keeps every topic, since sampled probabilities are never negative.
        return infer(document, 0.0);
    }

    /**
     * Counts, per topic, the phrases formed by consecutive training tokens that the sampler gave
     * the same topic. For tokens a b c d with topics 1 1 1 2, a becomes the run start, b and c
     * extend it to "a b c", and d closes it, so topic 1 gets one count for "a b c". The
     * suppression is needed because Java cannot create a generic array directly.
     */
    @SuppressWarnings("unchecked")
    private TObjectIntHashMap<String>[] createPhrases() {
        // One phrase count map per topic
        TObjectIntHashMap<String>[] phrases = new TObjectIntHashMap[ model.getNumTopics() ];
        for (int topicIdx = 0; topicIdx < model.getNumTopics(); topicIdx++) {
            phrases[ topicIdx ] = new TObjectIntHashMap<String>();
        }

        // Collect runs of consecutive tokens assigned to the same topic
        //  in the training documents and count them as phrases
        for (int documentIdx = 0; documentIdx < model.getData().size(); documentIdx++) {
            FeatureSequence fs = (FeatureSequence) model.getData().get(documentIdx).instance.getData();
            boolean withBigrams = fs instanceof FeatureSequenceWithBigrams;
            // prevtopic starts at -1, which no topic index equals, so the first token of each
            // document can only open a run.
            int prevtopic = -1;
            int prevfeature = -1;
            int topic = -1;
            StringBuilder sb = null;
            int feature = -1;

            for (int pi = 0; pi < fs.size(); pi++) {
                feature = fs.getIndexAtPosition(pi);
                topic = model.getData().get(documentIdx).topicSequence.getIndexAtPosition(pi);
                // With bigram data, a run continues only where the bigram index at this position
                // is not -1.
                if (topic == prevtopic && (!withBigrams || ((FeatureSequenceWithBigrams) fs).getBiIndexAtPosition(pi) != -1)) {
                    String word = model.getAlphabet().lookupObject(feature).toString();
                    // The run's first word comes from prevfeature, and only once a second matching
                    // token arrives.
                    if (sb == null) {
                        sb = new StringBuilder(model.getAlphabet().lookupObject(prevfeature).toString());
                    }

                    sb.append(" ");
                    sb.append(word);
                } else if (sb != null) {
                    String sbs = sb.toString();
                    // Trove's get returns 0 for a missing key and increment changes only present
                    // keys, so a new phrase is first put with 0.
                    if (phrases[ prevtopic ].get(sbs) == 0) {
                        phrases[ prevtopic ].put(sbs, 0);
                    }

                    phrases[ prevtopic ].increment(sbs);

                    // Resetting to -1 means the token that closed the run does not start a new
                    // one; the following token becomes the candidate start.
                    prevfeature = -1;
                    prevtopic = -1;
                    sb = null;
                } else {
                    // No run is open, so this token is remembered as the possible start of one.
                    prevtopic = topic;
                    prevfeature = feature;
                }
            }
        }

        return phrases;
    }

    /**
     * Builds per-topic maps of top words and phrases with scores, plus up to ten distinct titles
     * ranked from word and phrase candidates. A topic gets an entry in a map only when it has at
     * least one word, phrase or title; TopicSummaries treats a missing entry as empty.
     */
    public TopicSummaries createSummary(int numWords) {
        Map<Integer, Map<String, Double>> phrasesMap       = Maps.newHashMap();
        Map<Integer, Map<String, Double>> wordsMap         = Maps.newHashMap();
        Map<Integer, Set<String>>         titleList        = Maps.newHashMap();

        // Collect phrases
        TObjectIntHashMap<String>[] phrases           = createPhrases();
        List<TreeSet<IDSorter>>     topicSortedWords  = model.getSortedWords();
        Alphabet                    alphabet          = model.getAlphabet();

        // Summarize topic words and phrases
        for (int topicIdx = 0; topicIdx < model.getNumTopics(); topicIdx++) {
            AugmentableFeatureVector candidateTopicTitles = new AugmentableFeatureVector(new Alphabet());

            // Collect the most important words of the topic
            int        word  = 1;
            Iterator<IDSorter> iterator = topicSortedWords.get(topicIdx).iterator();

            while (iterator.hasNext() && word < numWords) {
                IDSorter info = iterator.next();
                if (!wordsMap.containsKey(topicIdx)) {
                    wordsMap.put(topicIdx, Maps.<String, Double>newLinkedHashMap());
                }

                // A word's score is its weight in the topic divided by the topic's token count,
                // that is, its share of the topic.
                wordsMap.get(topicIdx).put(alphabet.lookupObject(info.getID()).toString(), info.getWeight() / model.tokensPerTopic[topicIdx]);
                word++;

                // word is already incremented here, so at most the first 18 words become title
                // candidates, weighted by their raw topic weight.
                if (word < 20) {  // consider top individual words as candidate titles
                    candidateTopicTitles.add(alphabet.lookupObject(info.getID()), info.getWeight());
                }
            }


            // Extract the phrases and their scores for the current topic
            Object[] keys   = phrases[ topicIdx ].keys();
            int[]    values = phrases[ topicIdx ].getValues();

            double[] counts = new double[ keys.length];
            for (int i = 0; i < counts.length; i++) {
                counts[ i ] = values[ i ];
            }

            // A phrase's score is its count's share of all phrase counts in the topic; with no
            // phrases, max is 0 and nothing is divided by the zero sum.
            double countssum = MatrixOps.sum(counts);
            Alphabet alph = new Alphabet(keys);
            RankedFeatureVector rfv = new RankedFeatureVector(alph, counts);


            // Collect the most important numWords phrases for the current topic
            int max = rfv.numLocations() < numWords ? rfv.numLocations() : numWords;

            for (int ri = 0; ri < max; ri++) {
                int fi = rfv.getIndexAtRank(ri);

                if (!phrasesMap.containsKey(topicIdx)) {
                    phrasesMap.put(topicIdx, Maps.<String, Double>newLinkedHashMap());
                }

                phrasesMap.get(topicIdx).put((String) alph.lookupObject(fi), counts[ fi ] / countssum);

                if (ri < 20) {                // consider top 20 phrases as candidate titles
                    // A phrase among the top 20 ranks needs more than 20 occurrences; its weight
                    // is 100 times its count, so a phrase seen 25 times weighs 2500 against a
                    // word's raw weight.
                    if (values[ fi ] > 20) {    // threshold for strong candidate titles
                        candidateTopicTitles.add(alph.lookupObject(fi), 100 * values[ fi ]);
                        // phrase candidate titles are weighted much higher than words
                    }
                }
            }

            // induce title for topic
            rfv = new RankedFeatureVector(candidateTopicTitles.getAlphabet(), candidateTopicTitles);
            // numTitles grows by one for each duplicate, so up to ten distinct titles are kept,
            // bounded by the number of candidates.
            int numTitles = 10;
            for (int ri = 0; ri < numTitles && ri < rfv.numLocations(); ri++) {
                if (!titleList.containsKey(topicIdx)) {
                    titleList.put(topicIdx, Sets.<String>newLinkedHashSet());
                }

                if (!titleList.get(topicIdx).add((String) rfv.getObjectAtRank(ri))) {
                    numTitles++;            // skip non-unique candidate topic titles
                }
            }
        }

        return new TopicSummaries(phrasesMap, wordsMap, titleList);
    }

    /**
     *
     * Uses MALLET's built-in diagnostics tools and writes them out as xml.
     *
     * @param   file         The path to store the diagnostics.xml file
     * @throws  IOException  On problems writing files.
     */
    public void printDiagnostics(File file) throws IOException {
        // Diagnostics cover the top 10 words per topic.
        TopicModelDiagnostics diagnostics = new TopicModelDiagnostics(model, 10);

        String  xml = diagnostics.toXML();
        // Writes the XML as UTF-8, replacing any existing file.
        Files.write(xml, file, Charsets.UTF_8);
    }


    /**
     * Wraps MALLET's `topicPhraseXMLReport` method.
     *
     * @param    file        The path to write the output to.
     * @param    numWords    How many words to report per topic.
     * @throws  IOException  On problems writing the file.
     */
    public void printTopicPhraseXMLReport(File file, int numWords) throws IOException {
        PrintWriter  writer = null;
        try {
            // Missing parent directories are created first.
            Files.createParentDirs(file);
            writer = new PrintWriter(file);
            model.topicPhraseXMLReport(writer, numWords);
            // PrintWriter does not throw on write errors, so checkError, which also flushes, turns
            // them into an IOException.
            if (writer.checkError()) {
                throw new IOException("Could not write " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            // The error is logged and rethrown; the finally block closes the writer in every case.
            LOGGER.error("Could not write topic phrase XML report to {}.", file.getAbsolutePath(), e);
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

}
