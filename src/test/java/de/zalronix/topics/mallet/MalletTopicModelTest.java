/*
 * Trains one three-topic model once for the whole class, on a made-up corpus built from three word
 * themes that share no word. The tests then check that each theme gets a topic of its own, that
 * inference sums to one and favours the theme's topic, where the inference threshold cuts, what
 * summaries hold, and that both XML reports are written or fail with IOException. Every test reads
 * the static model and summaries set up by `train`, and no test trains again.
 */
package de.zalronix.topics.mallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import de.zalronix.libtopics.TopicDistribution;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MalletTopicModelTest {

    /**
     * The themes share no word, so a topic whose top words fit inside one theme's list matches
     * only that theme.
     */
    private static final List<List<String>> THEMES = ImmutableList.of(
            Arrays.asList("bread", "butter", "cheese", "flour", "oven", "sugar", "garlic", "onion", "pepper", "salt"),
            Arrays.asList("planet", "orbit", "comet", "galaxy", "rocket", "star", "moon", "telescope", "nebula", "asteroid"),
            Arrays.asList("goal", "match", "striker", "keeper", "referee", "stadium", "league", "penalty", "coach", "fans"));

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static MalletTopicModelFactory factory = new MalletTopicModelFactory(3);
    private static MalletTopicModel model;
    private static TopicSummaries summaries;

    /**
     * Each document is a run of its own theme twice, every other one then a run of the next theme,
     * and its own theme once more.
     */
    @BeforeClass
    public static void train() {
        List<List<String>> documents = Lists.newArrayList();
        // There are 15 documents per theme, chosen by i % 3. For an even i, a document has 40
        // tokens: i = 0 gives 20 food tokens, 10 space tokens, then 10 food tokens. For an odd i,
        // a document has 30 tokens of its own theme.
        for (int i = 0; i < 45; i++) {
            List<String> tokens = Lists.newArrayList(THEMES.get(i % 3));
            tokens.addAll(THEMES.get(i % 3));
            if (i % 2 == 0) {
                tokens.addAll(THEMES.get((i + 1) % 3));
            }
            tokens.addAll(THEMES.get(i % 3));
            documents.add(tokens);
        }
        model = factory.create();
        model.train(documents, 300);
        summaries = model.createSummary(10);
    }

    /** The topic whose top words all belong to the theme, or -1. */
    private static int topicOf(int theme) {
        for (int topic = 0; topic < 3; topic++) {
            // An empty word set fits inside every theme, so a topic with no words would match any
            // theme. The check of 9 words in the first test rules that out.
            if (THEMES.get(theme).containsAll(summaries.getWords(topic))) {
                return topic;
            }
        }
        return -1;
    }

    @Test
    public void trainingGivesEachThemeATopicOfItsOwn() {
        // The factory hands out a new model on each call, so the trained model is not the one it
        // returns next.
        assertNotSame(model, factory.create());
        Set<Integer> topics = Sets.newHashSet();
        for (int theme = 0; theme < 3; theme++) {
            int topic = topicOf(theme);
            assertNotEquals(-1, topic);
            // The summary was asked for 10 words, yet each topic holds 9.
            assertEquals(9, summaries.getWords(topic).size());
            topics.add(topic);
        }
        // Three different topic numbers for three themes means that no two themes share a topic.
        assertEquals(3, topics.size());
    }

    @Test
    public void inferPutsAThemesDocumentOnItsTopic() {
        for (int theme = 0; theme < 3; theme++) {
            TopicDistribution distribution = model.infer(THEMES.get(theme));
            // Without a threshold, all three topics are kept, even the weak ones. A set equals
            // another when their elements match, so the ImmutableSet compares equal to the
            // HashSet.
            assertEquals(Sets.newHashSet(0, 1, 2), distribution.getTopics());

            double sum = 0;
            for (int topic : distribution.getTopics()) {
                sum += distribution.getProbability(topic);
            }
            assertEquals(1.0, sum, 1e-6);
            // A document made only of one theme must put more than half its weight on that theme's
            // topic.
            assertTrue(distribution.getProbability(topicOf(theme)) > 0.5);
        }
    }

    /**
     * A document of unseen tokens gets the same distribution each time, so the threshold can be set
     * to one of its probabilities exactly.
     */
    @Test
    public void inferThresholdIsInclusiveAndLeavesOutLowerTopics() {
        TopicDistribution all = model.infer(Arrays.asList("unseen"));
        int highest = 0;
        for (int topic : all.getTopics()) {
            // The comparison is strict, so on a tie the lower topic number stays as `highest`.
            if (all.getProbability(topic) > all.getProbability(highest)) {
                highest = topic;
            }
        }
        double max = all.getProbability(highest);

        TopicDistribution kept = model.infer(Arrays.asList("unseen"), max);
        // Setting the threshold to the top probability keeps that topic, which shows the threshold
        // is inclusive. Expecting exactly one topic also needs no other topic to tie at the top.
        assertEquals(Sets.newHashSet(highest), kept.getTopics());
        // The delta is 0.0, so the kept probability must equal the unfiltered one exactly;
        // filtering does not rescale the topics that remain.
        assertEquals(max, kept.getProbability(highest), 0.0);

        // A threshold just above the top probability drops every topic.
        assertTrue(model.infer(Arrays.asList("unseen"), max + 1e-9).getTopics().isEmpty());
    }

    @Test
    public void summaryHoldsWordsPhrasesAndTitlesOfOneTheme() {
        for (int theme = 0; theme < 3; theme++) {
            int topic = topicOf(theme);
            Set<String> phrases = summaries.getPhrases(topic);
            assertFalse(phrases.isEmpty());
            for (String phrase : phrases) {
                // Each phrase, split on single spaces, must use only words of its own theme.
                assertTrue(phrase, THEMES.get(theme).containsAll(Arrays.asList(phrase.split(" "))));
            }
            Set<String> titles = summaries.getTitles(topic);
            assertFalse(titles.isEmpty());
            // Every title must come from the topic's words or its phrases.
            assertTrue(Sets.union(summaries.getWords(topic), phrases).containsAll(titles));
        }

        // Topic 3 is past the last topic of this model, and the summary gives empty sets for it.
        assertTrue(summaries.getWords(3).isEmpty());
        assertTrue(summaries.getPhrases(3).isEmpty());
        assertTrue(summaries.getTitles(3).isEmpty());
    }

    @Test
    public void summaryKeepsFewerWordsThanAskedAndPhrasesOfTwoWordsOrMore() {
        TopicSummaries summaries = model.createSummary(3);
        for (int topic = 0; topic < 3; topic++) {
            // Asking for 3 words gives 2, and phrases are capped at the number asked for.
            assertEquals(2, summaries.getWords(topic).size());
            assertTrue(summaries.getPhrases(topic).size() <= 3);
            for (String phrase : summaries.getPhrases(topic)) {
                assertTrue(phrase, phrase.split(" ").length >= 2);
            }
        }
    }

    @Test
    public void printDiagnosticsWritesOneTopicElementPerTopic() throws IOException {
        File file = new File(FOLDER.getRoot(), "diagnostics.xml");
        model.printDiagnostics(file);

        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Three "<topic " elements split the text into 4 pieces: the text before the first one and
        // the text after each.
        assertEquals(4, xml.split("<topic ").length);
    }

    @Test
    public void printTopicPhraseXMLReportCreatesItsFolder() throws IOException {
        // The folders "new/folder" do not exist yet, so the report must create them.
        File file = new File(FOLDER.getRoot(), "new/folder/topic-phrases.xml");
        model.printTopicPhraseXMLReport(file, 5);

        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<phrase "));
    }

    @Test
    public void reportsThrowWhenTheirFileCannotBeWritten() throws IOException {
        // `blocker` is a plain file, so no path beneath it can be created. The report must throw
        // and leave no file behind.
        File blocker = FOLDER.newFile();
        File report = new File(blocker, "report.xml");

        assertThrows(IOException.class, () -> model.printTopicPhraseXMLReport(report, 5));
        assertFalse(report.exists());
        // On Linux, /dev/full opens but every write to it fails for lack of space, so an error
        // during writing must also come out as IOException.
        assertThrows(IOException.class, () -> model.printTopicPhraseXMLReport(new File("/dev/full"), 5));

        assertThrows(IOException.class, () -> model.printDiagnostics(report));
    }

}
