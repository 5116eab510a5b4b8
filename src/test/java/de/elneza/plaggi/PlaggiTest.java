package de.elneza.plaggi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the window that Plaggi.main opens, as a user would: its buttons, the file choosers and
 * the InfoFrame. The folder "analyze" holds a.txt, b.docx, c.doc, d.pdf, a hidden .hidden.txt and
 * sub/short.txt, which has only four words. b.docx, c.doc and d.pdf break their words over two lines,
 * b.docx with a tab as well.
 */
class PlaggiTest {

	private Plaggi frame;
	private JTextArea text;
	private final List<Throwable> uncaught = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		Locale.setDefault(Locale.US);
		Thread.setDefaultUncaughtExceptionHandler((th, ex) -> uncaught.add(ex));
		Plaggi.main(new String[0]);
		frame = waitFor(() -> showing(Plaggi.class));
		text = find(frame, JTextArea.class, "");
	}

	@AfterEach
	void close() {
		frame.dispose();
		assertEquals(List.of(), uncaught);
	}

	@Test
	void startOpensTheWindowWithItsFiveButtons() {
		assertEquals("Plaggi for Texts", frame.getTitle());
		for (String label : List.of("Open files", "Open top-level folder", "Analyze files", "Stop analysis", "Exit")) {
			assertTrue(find(frame, JButton.class, label).isShowing(), label);
		}
	}

	@Test
	void openFilesListsEachChosenPath() throws Exception {
		File[] files = { data("a.txt").toFile(), data("sub/short.txt").toFile() };
		choose("Open files", c -> c.setSelectedFiles(files));
		assertEquals(files[0] + "\n" + files[1] + "\n", waitForText());
	}

	@Test
	void openFolderWalksSubfoldersWithTheActiveFilterAndSkipsHiddenFiles() throws Exception {
		choose("Open top-level folder", c -> c.setSelectedFile(data("").toFile()));
		assertEquals(Set.of(data("a.txt").toString(), data("sub/short.txt").toString()),
				Set.of(waitForText().split("\n")));
	}

	@Test
	void analyzeListsThePairsByIndexAndTheShortFileAsFailed() throws Exception {
		choose("Open top-level folder", c -> {
			c.setSelectedFile(data("").toFile());
			c.setFileFilter(c.getAcceptAllFileFilter());
		});
		waitForText();
		// The second click comes while the first analysis runs and starts nothing.
		click("Analyze files");
		click("Analyze files");
		InfoFrame info = waitFor(() -> showing(InfoFrame.class));
		String[] lines = text.getText().split("\n");
		// Worked out from the words; "Zeta" and "zeta" are two words, a repeated word counts once.
		String[][] expected = { { "0.42", "b.docx", "d.pdf" }, { "0.33", "a.txt", "d.pdf" },
				{ "0.25", "a.txt", "c.doc" }, { "0.15", "a.txt", "b.docx" }, { "0.13", "c.doc", "d.pdf" },
				{ "0.07", "b.docx", "c.doc" } };
		assertEquals(expected.length, lines.length, text.getText());
		for (int i = 0; i < expected.length; i++) {
			String[] e = expected[i];
			// The folder walk decides which file of a pair comes first.
			assertTrue(lines[i].equals("Index: " + e[0] + " for: " + e[1] + "  VS.  " + e[2])
					|| lines[i].equals("Index: " + e[0] + " for: " + e[2] + "  VS.  " + e[1]), lines[i]);
		}
		String failed = find(info, JTextArea.class, "").getText();
		assertTrue(failed.contains("could not be analyzed") && failed.contains(data("sub/short.txt").toString()),
				failed);
		SwingUtilities.invokeAndWait(() -> find(info, JButton.class, "OK").doClick());
		assertFalse(info.isShowing());
		worker().join(10000);

		// One file is not enough: the click changes nothing, not even a rerun of the last files.
		Thread last = worker();
		choose("Open files", c -> c.setSelectedFiles(new File[] { data("a.txt").toFile() }));
		String one = waitForText();
		SwingUtilities.invokeAndWait(() -> find(frame, JButton.class, "Analyze files").doClick());
		assertSame(last, worker());
		assertEquals(one, text.getText());
	}

	@Test
	void stopWhileFilesAreReadLeavesTheWindowEmpty(@TempDir Path dir) throws Exception {
		File[] files = new File[12];
		for (int i = 0; i < files.length; i++) {
			String name = List.of("b.docx", "c.doc", "d.pdf").get(i % 3);
			files[i] = Files.copy(data(name), dir.resolve(i + name)).toFile();
		}
		choose("Open files", c -> c.setSelectedFiles(files));
		waitForText();
		SwingUtilities.invokeAndWait(() -> {
			find(frame, JButton.class, "Analyze files").doClick();
			find(frame, JButton.class, "Stop analysis").doClick();
		});
		Thread worker = worker();
		worker.join(60000);
		assertFalse(worker.isAlive());
		SwingUtilities.invokeAndWait(() -> assertEquals("", text.getText()));
	}

	@Test
	void exitEndsTheProgramWithStatusZero() throws Exception {
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ExitClick.class.getName()).inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	/** Runs in a child JVM: starts Plaggi and presses Exit. */
	static class ExitClick {
		public static void main(String[] args) throws Exception {
			PlaggiTest test = new PlaggiTest();
			test.start();
			test.click("Exit");
			Thread.sleep(30000);
			System.exit(3);
		}
	}

	private interface Choice {
		void make(JFileChooser chooser) throws Exception;
	}

	/** Presses the button and answers its modal file chooser with the choice. */
	private void choose(String label, Choice choice) throws Exception {
		click(label);
		JFileChooser chooser = waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.map(w -> find(w, JFileChooser.class, "")).filter(c -> c != null).findFirst().orElse(null));
		SwingUtilities.invokeAndWait(() -> {
			try {
				choice.make(chooser);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			chooser.approveSelection();
		});
	}

	/** Clicks later on the event thread, since the click may open a modal dialog. */
	private void click(String label) {
		SwingUtilities.invokeLater(() -> find(frame, JButton.class, label).doClick());
	}

	private Thread worker() throws Exception {
		Field t = Plaggi.class.getDeclaredField("analysisThread");
		t.setAccessible(true);
		return (Thread) t.get(frame);
	}

	private String waitForText() throws Exception {
		return waitFor(() -> text.getText().isEmpty() ? null : text.getText());
	}

	private static Path data(String name) throws Exception {
		return Paths.get(PlaggiTest.class.getResource("/analyze").toURI()).resolve(name).toRealPath();
	}

	private static <T extends Window> T showing(Class<T> type) {
		return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast)
				.findFirst().orElse(null);
	}

	private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			T t = found.get();
			if (t != null) {
				return t;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not there within 30 s");
	}

	/** The first component of the type, a button only if its text holds the label. */
	private static <T extends Component> T find(Component c, Class<T> type, String label) {
		if (type.isInstance(c) && !(c instanceof JButton && !((JButton) c).getText().contains(label))) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type, label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
