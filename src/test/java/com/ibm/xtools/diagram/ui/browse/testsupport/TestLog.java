package com.ibm.xtools.diagram.ui.browse.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Without a running platform a plug-in's log prints each entry to System.out: this reads them. */
public final class TestLog {

	private TestLog() {
	}

	/** What is logged while the runnable runs. */
	public static String during(Runnable runnable) {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			runnable.run();
		} finally {
			// Restored in finally so that a runnable that throws does not leave System.out
			// redirected.
			System.setOut(out);
		}
		return log.toString();
	}
}
