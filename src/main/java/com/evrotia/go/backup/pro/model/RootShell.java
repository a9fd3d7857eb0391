package com.evrotia.go.backup.pro.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Manages the interaction with a <code>su</code> terminal and executes all calls to <code>su</code>.
 */
public class RootShell {
	private Process process;
	private Context context = null;
	BufferedReader reader = null;
	private BufferedWriter writer = null;
	private boolean rootAvailable = false;
	boolean rootGranted = false;
	boolean commandDone = false;
	final Object lock = new Object();
	String lastOutput = null;
	boolean readerStopped = true;
	/**
	 * Shared read buffer of the reader thread.
	 */
	final char[] buffer = new char[2048];

	public RootShell(Context context) {
		this.context = context;
	}

	public void startReader() {
		ensureReaderRunning();
		readerStopped = false;
	}

	public void stopReader() {
		readerStopped = true;
	}

	public boolean isReaderRunning() {
		return !readerStopped;
	}

	/**
	 * Checks root once and caches the result; later calls return true without asking again.
	 */
	public boolean ensureRoot(Context context) {
		if (!rootAvailable) {
			if (!requestRoot(context)) {
				rootAvailable = false;
				return false;
			}

			// The check reads the shell directly, so the reader thread is stopped to avoid a
			// second reader.
			stopReader();
			rootAvailable = rootGranted == true;
		}
		return true;
	}

	public boolean isRootAvailable() {
		return rootAvailable;
	}

	private boolean requestRoot(Context context) {
		String line = "";
		try {
			// The same su process serves the check and every later command.
			process = new ProcessBuilder().command("su").redirectErrorStream(true).start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));

			// Run the root check command in the su shell
			String shellPath = context.getFilesDir() + File.separator + "backup cs";
			shellPath += "\n";
			writer.write(shellPath);
			writer.flush();

			char[] buf = new char[1024];
			rootGranted = false;
			// Polls every 50 ms until the first output other than a bare newline arrives, su has
			// exited with nothing left to read, or two minutes have passed. Only output containing
			// SU_NORMAL grants root.
			for (int waited = 0; waited < 120000 && (!hasExited(process) || reader.ready()); waited += 50) {
				if (reader.ready()) {
					int count = reader.read(buf);
					if (count > 0) {
						line = new String(buf, 0, count);
						if (line.equals("\n")) {
							continue;
						}

						if (line.contains("SU_NORMAL")) {
							rootGranted = true;
							break;
						} else if (line.contains("SU_ABNORMAL")) {
							rootGranted = false;
							break;
						} else if (line.contains("Permission denied")) {
							rootGranted = false;
							break;
						} else {
							rootGranted = false;
							break;
						}
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			rootGranted = false;
		}

		return rootGranted;
	}

	private static boolean hasExited(Process process) {
		try {
			process.exitValue();
			return true;
		} catch (IllegalThreadStateException e) {
			return false;
		}
	}

	/**
	 * Callback function that handles shell output.
	 *
	 * @param reader Flag to indicate if it's output of Reader thread.
	 * @param line Output text.
	 */
	final void onOutput(boolean reader, String line) {
	}

	private void ensureReaderRunning() {
		if (!isReaderRunning()) {
			readerStopped = false;
			ShellReaderThread readerThread = new ShellReaderThread(this);
			readerThread.start();
		}
	}

	public void writeCommand(String cmd) {
		// The command is written as-is, so it needs its own trailing newline for the shell to run
		// it.
		if (cmd == null) {
			return;
		}

		// Ensure root is always ready
		if (rootAvailable && !checkRootAlive()) {
			rootAvailable = requestRoot(context);
			if (!rootAvailable) {
				return;
			}
		}

		try {
			writer.write(cmd);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkRootAlive() {
		if (writer == null) {
			return false;
		}

		boolean alive = true;
		try {
			if (!isReaderRunning()) {
				startReader();
			}

			// Must be cleared before writing, so the wait below ends only on output from this
			// command.
			commandDone = false;
			writer.write("echo $?\n");
			writer.flush();

			synchronized (lock) {
				if (!commandDone) {
					// Waits at most 120000 ms, which is two minutes.
					lock.wait(120000L);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			alive = false;
		} catch (Exception e) {
			alive = false;
		}
		return alive;
	}

	/**
	 * Returns the first non-empty chunk read after the command, or null on timeout, failure or
	 * missing root.
	 */
	public String execute(String cmd) {
		if (cmd == null || writer == null) {
			return null;
		}

		// Ensure root is always ready
		if (rootAvailable && !checkRootAlive()) {
			rootAvailable = requestRoot(context);
			if (!rootAvailable) {
				return null;
			}
		}

		String output = null;

		try {
			if (!isReaderRunning()) {
				startReader();
			}

			// Write command
			commandDone = false;
			writer.write(cmd);
			writer.flush();

			// Wait for reader thread to retrieve output
			synchronized (lock) {
				if (!commandDone) {
					lock.wait(120000L);
				}
			}

			if (commandDone) {
				output = lastOutput;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}
}
