/*
 * Scores how much the word sets of two Datei objects overlap, as the number of shared words
 * divided by the number of all distinct words: 0 for no overlap, 1 for identical sets. berechne
 * must run before getW or getErgebnisText shows a real value. Until then w is 0.
 */
package de.elneza.plaggi;

import java.util.ArrayList;

public class Vergleich {

	private double w;
	private final Datei a;
	private final Datei b;
	private final String ergebnisText;

	public Vergleich(Datei a, Datei b) {
		this.a = a;
		this.b = b;
		w = 0;
		ergebnisText = "";
	}

	public double getW() {
		return w;
	}

	/**
	 * {a,b,c} against {b,c,d} gives 2 shared of 4 distinct words, so w = 0.5. Two empty sets would
	 * give 0/0, which is NaN.
	 */
	public void berechne() {
		double num_Inter = numIntersectionElements(a.gibWortMenge(), b.gibWortMenge());
		double num_Union = numUnionElements(a.gibWortMenge(), b.gibWortMenge());
		w = num_Inter / num_Union;
	}

	/**
	 * The number is formatted with the default locale, so the decimal mark may be a comma.
	 */
	public String getErgebnisText() {
		return "Index: " + String.format("%1$,.2f", w) + " for: " + a.gibRelativerPfad() + "  VS.  "
				+ b.gibRelativerPfad() + "\n";
	}

	/**
	 * Counts the words of a that also occur in b. Because Datei removes repeats, this equals the
	 * size of the intersection.
	 */
	private double numIntersectionElements(ArrayList<String> a, ArrayList<String> b) {
		double num = 0;
		for (int i = 0; i < a.size(); i++) {
			if (b.contains(a.get(i))) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Copies a and adds each word of b that a lacks, giving the number of distinct words in both
	 * lists.
	 */
	private double numUnionElements(ArrayList<String> a, ArrayList<String> b) {
		ArrayList<String> tmp = new ArrayList<>();
		for (int i = 0; i < a.size(); i++) {
			tmp.add(a.get(i));
		}
		for (int i = 0; i < b.size(); i++) {
			if (a.contains(b.get(i)) == false) {
				tmp.add(b.get(i));
			}
		}
		return tmp.size();
	}
}
