/*
 * The main window lets the user pick several files or a whole folder tree and then compare every
 * pair of them. The open handlers fill allFiles and workingDir. Analyze copies both and starts a
 * worker thread, which builds dateiListe through fillDateiList and builds a Vergleich for each
 * pair. It sorts the pairs by index, highest first, and writes one result line per pair to the
 * text area. Files that could not be read or had too few words are listed afterwards in an
 * InfoFrame. Stop interrupts the worker, and the worker checks for that at fixed points.
 */
package de.elneza.plaggi;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Plaggi extends JFrame implements ActionListener {

	private final JButton jbOpen;
	private final JButton jbFolder;
	private final JButton jbAnalyze;
	private final JButton jbStop;
	private final JButton jbExit;
	private final JProgressBar jprb;
	private final JLabel error;
	private final JTextArea jta;

	/**
	 * Replaced on each analysis by fillDateiList. It holds only the files that passed the
	 * readability and word-count checks.
	 */
	private ArrayList<Datei> dateiListe;
	/**
	 * Base for the relative paths in the result lines. It is the parent of the first chosen file,
	 * or the chosen folder itself.
	 */
	private Path workingDir;
	/**
	 * Null until files are chosen. initData sets it back to null, and then Analyze does nothing.
	 */
	private File[] allFiles;

	/**
	 * Index 0 is the default filter in both choosers. In folder mode, whichever filter is active
	 * when the dialog closes decides which files the walk keeps.
	 */
	private final FileNameExtensionFilter[] fileFilters = new FileNameExtensionFilter[12];
	/**
	 * The current or last worker thread. It is used to refuse a second analysis while one is
	 * running and to interrupt the running one.
	 */
	private Thread analysisThread;

	public Plaggi() {
		super();

		fileFilters[0] = new FileNameExtensionFilter("Text based files", "css", "csv", "htm", "html", "java", "js",
				"php", "tex", "txt");
		fileFilters[1] = new FileNameExtensionFilter("Document files (.doc .docx .pdf)", "doc", "docx", "pdf");
		fileFilters[2] = new FileNameExtensionFilter("CSS Files (.css)", "css");
		fileFilters[3] = new FileNameExtensionFilter("CSV Files (.csv)", "csv");
		fileFilters[4] = new FileNameExtensionFilter("HTML Files (.htm .html)", "htm", "html");
		fileFilters[5] = new FileNameExtensionFilter("Java Files (.java)", "java");
		fileFilters[6] = new FileNameExtensionFilter("JavaScript Files (.js)", "js");
		fileFilters[7] = new FileNameExtensionFilter("PDF Files (.pdf)", "pdf");
		fileFilters[8] = new FileNameExtensionFilter("PHP Files (.php)", "php");
		fileFilters[9] = new FileNameExtensionFilter("TeX Files (.tex)", "tex");
		fileFilters[10] = new FileNameExtensionFilter("TXT Files (.txt)", "txt");
		fileFilters[11] = new FileNameExtensionFilter("Word Files (.doc .docx)", "doc", "docx");

		initData();

		this.setTitle("Plaggi for Texts");
		this.setSize(1024, 768);
		this.setLocationRelativeTo(null);
		this.setResizable(true);
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		JPanel oben = new JPanel();
		jbOpen = new JButton("\uD83D\uDCC1 Open files ...");
		jbOpen.setToolTipText("Open selected files");
		jbOpen.addActionListener(this);
		oben.add(jbOpen);
		jbFolder = new JButton("\uD83D\uDDA5 Open top-level folder ...");
		jbFolder.setToolTipText("Open all files in a folder including its subfolders");
		jbFolder.addActionListener(this);
		oben.add(jbFolder);
		jbAnalyze = new JButton("\uD83D\uDD2C Analyze files");
		jbAnalyze.addActionListener(this);
		oben.add(jbAnalyze);
		jbStop = new JButton("\uD83D\uDED1 Stop analysis");
		jbStop.addActionListener(this);
		oben.add(jbStop);
		jbExit = new JButton("\uD83D\uDEAA Exit");
		jbExit.addActionListener(this);
		oben.add(jbExit);
		this.add(oben, BorderLayout.NORTH);

		jta = new JTextArea();
		jta.setEditable(false);
		this.add(new JScrollPane(jta), BorderLayout.CENTER);

		JPanel unten = new JPanel(new BorderLayout());
		error = new JLabel(" Plaggi - A. Sample (2025)   ");
		unten.add(error, BorderLayout.WEST);
		jprb = new JProgressBar();
		// A placeholder maximum. The analysis replaces it with the file count, and Stop restores
		// it.
		jprb.setMaximum(10);
		jprb.setValue(0);
		unten.add(jprb, BorderLayout.CENTER);
		this.add(unten, BorderLayout.SOUTH);
	}

	/**
	 * Clears only the selection. dateiListe and analysisThread are left as they are.
	 */
	private void initData() {
		allFiles = null;
		workingDir = null;
	}

	private void showErrorDialog(String s) {
		JOptionPane.showMessageDialog(this, s, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(jbExit)) {
			System.exit(0);
		}
		// The selection is cleared before the dialog opens, so cancelling leaves no files
		// selected.
		if (e.getSource().equals(jbOpen)) {
			try {
				initData();
				jta.setText("");
				JFileChooser chooser = new JFileChooser("Select files ...");
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setMultiSelectionEnabled(true);
				for (FileNameExtensionFilter fileFilter : fileFilters) {
					chooser.addChoosableFileFilter(fileFilter);
				}
				chooser.setFileFilter(fileFilters[0]);
				chooser.setVisible(true);
				// showOpenDialog blocks until the dialog is closed. A null parent centres it on
				// the screen.
				int result = chooser.showOpenDialog(null);
				if (result == JFileChooser.APPROVE_OPTION) {
					allFiles = chooser.getSelectedFiles();
					if (allFiles.length > 0) {
						// Result lines are later shown relative to the folder of the first chosen
						// file.
						workingDir = allFiles[0].toPath().getParent();
					}
					for (File allFile : allFiles) {
						jta.append(allFile.toPath() + "\n");
					}
				}
			} catch (HeadlessException ex) {
				showErrorDialog("Error 101: no access to file system");
			}
		}
		if (e.getSource().equals(jbFolder)) {
			try {
				initData();
				jta.setText("");
				JFileChooser chooser = new JFileChooser("Select folder ...");
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setMultiSelectionEnabled(false);
				for (FileNameExtensionFilter fileFilter : fileFilters) {
					chooser.addChoosableFileFilter(fileFilter);
				}
				chooser.setFileFilter(fileFilters[0]);
				chooser.setVisible(true);
				int result = chooser.showOpenDialog(null);
				if (result == JFileChooser.APPROVE_OPTION) {
					// The canonical form makes the walked paths and workingDir share one form, so
					// relativize can strip the folder prefix.
					Path path = Paths.get(chooser.getSelectedFile().getCanonicalPath());
					workingDir = path;
					// Walks the whole subtree, not only the top level.
					List<Path> paths = listFiles(path, chooser.getFileFilter());
					allFiles = new File[paths.size()];
					for (int i = 0; i < paths.size(); i++) {
						allFiles[i] = paths.get(i).toFile();
					}
					for (File allFile : allFiles) {
						jta.append(allFile.toPath() + "\n");
					}
				}
			} catch (HeadlessException | IOException ex) {
				showErrorDialog("Error 102: no access to file system");
			}
		}
		// At least two files are needed. With fewer, or while an analysis still runs, the click
		// does nothing.
		if (e.getSource().equals(jbAnalyze) && allFiles != null && allFiles.length >= 2
				&& (analysisThread == null || !analysisThread.isAlive())) {
			try {
				// Runs on a worker thread so the window stays responsive while files are read and
				// compared. Stop interrupts it and clears the fields, so it works on its own copies
				// and ends at the next file or pair once it reads the interrupt.
				File[] files = allFiles;
				Path dir = workingDir;
				analysisThread = new Thread(() -> {

					// Dateiliste bauen
					ArrayList<String> fehlerDateiListe = new ArrayList<>();
					// Checks readability and word count for each file. Rejected files go into
					// fehlerDateiListe.
					fillDateiList(files, dir, fehlerDateiListe);
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					// The bar tracks the outer index i, which runs from 0 to size - 1.
					jprb.setMaximum(dateiListe.size() - 1);
					jprb.setValue(0);

					// pair-Liste bauen
					ArrayList<Vergleich> pairList = new ArrayList<>();
					// j starts at i and i == j is skipped, so each unordered pair is compared
					// once. For example, 4 files give 6 comparisons.
					for (int i = 0; i < dateiListe.size(); i++) {
						for (int j = i; j < dateiListe.size(); j++) {
							if (i != j) {
								updateProgressBar(i);
								Vergleich v = new Vergleich(dateiListe.get(i), dateiListe.get(j));
								v.berechne();
								// Checked after each comparison, so a Stop takes effect before the
								// next pair.
								if (Thread.currentThread().isInterrupted()) {
									return;
								}
								pairList.add(v);
							}
						}
					}

					// SORTIERE
					Collections.sort(pairList, (v2, v1) -> {
						int vgl = 0;
						if (v1.getW() < v2.getW()) {
							vgl = -1;
						} else if (v1.getW() > v2.getW()) {
							vgl = 1;
						} else {
							vgl = 0;
						}
						return vgl;
					});

					// AUSGABE an JTEXTAREA
					jta.setText("");
					// Stops adding lines as soon as an interrupt is seen.
					for (int i = 0; !Thread.currentThread().isInterrupted() && i < pairList.size(); i++) {
						jta.append(pairList.get(i).getErgebnisText());
					}
					jta.setCaretPosition(0);
					updateProgressBar(0);

					// AUSGABE FEHLERDATEIEN
					if (!Thread.currentThread().isInterrupted() && !fehlerDateiListe.isEmpty()) {
						// The dialog is modal, so this worker blocks until it is closed. Until
						// then isAlive stays true, and a new Analyze click is ignored.
						InfoFrame inf = new InfoFrame();
						String fehler = "\n The following files could not be analyzed:\n\n";
						for (int i = 0; i < fehlerDateiListe.size(); i++) {
							fehler += " " + fehlerDateiListe.get(i) + "\n";
						}
						inf.setText(fehler);
						inf.setVisible(true);
					}

				});
				analysisThread.start();
			} catch (Exception ex) {
				showErrorDialog("Error 108: Not possible to analyze files");
			}
		}
		// interrupt only sets a flag. The worker ends at its next check, while the fields and the
		// text area are cleared here at once.
		if (e.getSource().equals(jbStop)) {
			try {
				if (analysisThread != null) {
					analysisThread.interrupt();
				}
				initData();
				jta.setText("");
				jprb.setMaximum(10);
				jprb.setValue(0);
			} catch (Exception ex) {
				showErrorDialog("Error 110: Not possible to stop analysis");
			}
		}
	}

	/**
	 * Files.walk also yields the root and its subfolders. FileNameExtensionFilter accepts folders,
	 * so the regular-file filter is what removes them. Hidden files are removed afterwards.
	 */
	private List<Path> listFiles(Path path, FileFilter ff) throws IOException {

		List<Path> result;

		try (Stream<Path> walk = Files.walk(path)) {
			result = walk.filter(f -> ff.accept(f.toFile())).filter(candidate -> Files.isRegularFile(candidate))
					.collect(Collectors.toList());
		}
		try {
			ListIterator<Path> iter = result.listIterator();
			while (iter.hasNext()) {
				if (Files.isHidden(iter.next())) {
					iter.remove();
				}
			}
		} catch (IOException e) {
			// After this error the loop has stopped, so entries not yet checked stay in the list
			// even if they are hidden.
			showErrorDialog("Error 106: File system may contain not readable files");
		}
		return result;
	}

	/**
	 * Posts the update to the Swing event thread, which lets the worker thread call it.
	 */
	private void updateProgressBar(int pValue) {
		SwingUtilities.invokeLater(() -> {
			jprb.setValue(pValue);
			jprb.repaint();
		});
	}

	/**
	 * Does nothing if there are fewer than two files. The checks run in file order, and each file
	 * either joins dateiListe or is named in fehlerDateiListe.
	 */
	private void fillDateiList(File[] pFiles, Path pWorkingDir, ArrayList<String> fehlerDateiListe) {
		if (pFiles.length > 1) {
			// Dateiliste bauen
			dateiListe = new ArrayList<>();
			jprb.setMaximum(pFiles.length - 1);
			jprb.setValue(0);
			for (int i = 0; i < pFiles.length; i++) {
				updateProgressBar(i);
				Datei d = new Datei();
				if (pFiles[i].canRead() && pFiles[i].exists() && !pFiles[i].isHidden()) {
					try {
						d.setzeAbsoluterPfad(pFiles[i].toPath());
						d.setzeWorkingDir(pWorkingDir);
						// The suffix checks are case-sensitive, so a name ending in ".PDF" falls
						// through to the plain-text branch.
						if (d.gibAbsoluterPfad().toString().endsWith(".docx")) {
							d.setzeWortMenge(BinaryFileToText.docxToText(d.gibAbsoluterPfad().toString()));
						} else if (d.gibAbsoluterPfad().toString().endsWith(".doc")) {
							d.setzeWortMenge(BinaryFileToText.docToText(d.gibAbsoluterPfad().toString()));
						} else if (d.gibAbsoluterPfad().toString().endsWith(".pdf")) {
							d.setzeWortMenge(BinaryFileToText.pdfToText(d.gibAbsoluterPfad().toString()));
						} else {
							// Any other file is read as bytes and decoded with the platform's
							// default charset.
							d.setzeWortMenge(new String(Files.readAllBytes(d.gibAbsoluterPfad())));
						}
					} catch (IOException e) {
						// Also reached when Stop interrupts a read. The size check below lists
						// the file as failed.
						d.setzeWortMenge("0");
					}
					// Stops before the file is recorded if Stop came during the read.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					// A file needs more than five distinct words. The "0" set above gives one
					// word, and an empty conversion gives none, so both are listed as failures.
					if (d.gibWortMenge().size() > 5) {
						dateiListe.add(d);
					} else {
						fehlerDateiListe.add(d.gibAbsoluterPfad().toString());
					}

				} else {
					// unreadable, missing or hidden file: the Datei has no path yet
					fehlerDateiListe.add(pFiles[i].toString());
				}
			}
			updateProgressBar(0);
		}
	}

	/**
	 * The look and feel is set before any component is built. If it fails, the default stays. The
	 * window is then created on the event thread.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(new FlatLightLaf());
		} catch (UnsupportedLookAndFeelException e) {
		}
		SwingUtilities.invokeLater(() -> {
			Plaggi app = new Plaggi();
			app.setVisible(true);
		});
	}

}
