/*
 * A modal dialog shows read-only text in a scroll pane, with an OK button that disposes it.
 * Callers set the text with setText and then call setVisible(true). Because the dialog is modal,
 * that call blocks until the dialog is closed.
 */
package de.elneza.plaggi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InfoFrame extends JDialog implements ActionListener {

	private final JButton myButton;
	private final JTextArea jta;

	public InfoFrame() {
		super();
		this.setTitle("Information");
		this.setSize(640, 320);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setLayout(new BorderLayout());
		// Being modal, setVisible(true) does not return until OK is pressed or the window is
		// closed.
		this.setModal(true);
		// A null argument centres the dialog on the screen. It uses the size set above.
		this.setLocationRelativeTo(null);

		JPanel jp = new JPanel(new FlowLayout());
		myButton = new JButton("OK");
		myButton.addActionListener(this);
		jp.add(myButton);
		this.add(jp, BorderLayout.SOUTH);

		jta = new JTextArea();
		jta.setEditable(false);
		jta.setBackground(new Color(255, 255, 250));
		this.add(new JScrollPane(jta), BorderLayout.CENTER);
	}

	/**
	 * Replaces the whole text rather than appending to it.
	 */
	public void setText(String pText) {
		jta.setText(pText);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the OK button is registered, so this check passes on every click it receives.
		if (e.getSource().equals(myButton)) {
			this.dispose();
		}
	}

}
