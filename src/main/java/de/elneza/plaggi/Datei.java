/*
 * Holds one file's absolute path, a working directory for showing that path in relative form, and
 * the file's list of distinct words. setzeWortMenge must run before the word getters, and both
 * paths must be set before gibRelativerPfad. Otherwise those calls hit a null field.
 */
package de.elneza.plaggi;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Datei {

	private Path absoluterPfad = null;
	private Path workingDir = null;
	private ArrayList<String> wortMenge = null;

	public Path gibAbsoluterPfad() {
		return absoluterPfad;
	}

	public void setzeAbsoluterPfad(Path pAbsoluterPfad) {
		absoluterPfad = pAbsoluterPfad;
	}

	public Path gibRelativerPfad() {
		return workingDir.relativize(absoluterPfad);
	}

	public void setzeWorkingDir(Path pWorkingDir) {
		workingDir = pWorkingDir;
	}

	public int gibAnzahlWoerter() {
		return wortMenge.size();
	}

	public ArrayList<String> gibWortMenge() {
		return wortMenge;
	}

	/**
	 * Splits at StringTokenizer's default whitespace delimiters, then drops repeats,
	 * case-sensitively. For example, "Der Hund der Hund" becomes [Der, Hund, der].
	 */
	public void setzeWortMenge(String pText) {
		wortMenge = new ArrayList<>();
		StringTokenizer sta = new StringTokenizer(pText);
		while (sta.hasMoreTokens()) {
			wortMenge.add(sta.nextToken());
		}
		wortMenge = removeDuplicates(wortMenge);
	}

	/**
	 * Keeps the first occurrence of each word, in its original order. Each contains call scans the
	 * new list, so the cost grows quadratically with the number of words.
	 */
	private ArrayList<String> removeDuplicates(ArrayList<String> list) {
		ArrayList<String> newList = new ArrayList<>();
		for (String element : list) {
			if (!newList.contains(element)) {
				newList.add(element);
			}
		}
		return newList;
	}

}
