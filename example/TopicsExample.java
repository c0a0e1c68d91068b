/*
 * Reads a text file with one document a line, splits each line into tokens, trains a model with
 * the given number of topics, and prints each topic's titles, words and phrases. It then prints
 * the inferred distribution of every training document and writes two XML reports into the output
 * folder. The summary, the inferences and the reports are all taken from the model after `train`
 * has run on the same documents.
 */
import de.zalronix.libtopics.TopicDistribution;
import de.zalronix.topics.mallet.MalletTopicModel;
import de.zalronix.topics.mallet.MalletTopicModelFactory;
import de.zalronix.topics.mallet.TopicSummaries;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Trains a topic model on a text file with one document a line and prints what it found.
 *
 * Arguments: the text file, the number of topics, an output folder for the XML reports.
 */
public class TopicsExample {

    public static void main(String[] args) throws Exception {
        List<List<String>> documents = new ArrayList<>();
        // Blank lines are skipped so that no empty document is trained on. Each line is trimmed
        // before the split, because "  a b".split("\\s+") gives "", "a", "b" with an empty first
        // token.
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                documents.add(Arrays.asList(line.trim().split("\\s+")));
            }
        }
        // A missing argument throws ArrayIndexOutOfBoundsException, and a count that is not a
        // number throws NumberFormatException.
        int numTopics = Integer.parseInt(args[1]);
        File output = new File(args[2]);

        MalletTopicModel model = new MalletTopicModelFactory(numTopics).create();
        model.train(documents);

        // The tests show that asking for 10 gives 9 words a topic.
        TopicSummaries summaries = model.createSummary(10);
        for (int topic = 0; topic < numTopics; topic++) {
            System.out.println("Topic " + topic);
            System.out.println("  titles:  " + summaries.getTitles(topic));
            System.out.println("  words:   " + summaries.getWords(topic));
            System.out.println("  phrases: " + summaries.getPhrases(topic));
        }

        for (List<String> document : documents) {
            TopicDistribution distribution = model.infer(document);
            StringBuilder line = new StringBuilder();
            for (int topic : distribution.getTopics()) {
                // Topics come in ascending order from the sorted map, so a line reads like "0=0.12
                // 2=0.85". The format uses the default locale, so the decimal separator can be a
                // comma.
                line.append(String.format(" %d=%.2f", topic, distribution.getProbability(topic)));
            }
            System.out.println(line.toString().trim() + "  <- " + String.join(" ", document));
        }

        // Creates the folder and any missing parents before both reports are written into it.
        output.mkdirs();
        model.printDiagnostics(new File(output, "diagnostics.xml"));
        model.printTopicPhraseXMLReport(new File(output, "topic-phrases.xml"), 10);
        System.out.println("Reports written to " + output);
    }

}
