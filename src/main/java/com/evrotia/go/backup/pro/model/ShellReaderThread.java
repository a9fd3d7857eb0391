/*
 * Polls RootShell's reader every 500 ms until readerStopped is set, stores the latest non-empty
 * output in lastOutput, sets commandDone and notifies the lock that RootShell.execute and
 * checkRootAlive wait on.
 */
package com.evrotia.go.backup.pro.model;

class ShellReaderThread extends Thread {
	final RootShell shell;

	ShellReaderThread(RootShell shell) {
		this.shell = shell;
	}

	@Override
	public void run() {
		while (shell.readerStopped != true) {
			try {
				String line = "";
				if (shell.reader != null && shell.reader.ready()) {
					int count = shell.reader.read(shell.buffer);
					if (count > 0) {
						String chunk = new String(shell.buffer, 0, count);
						line += chunk;
						shell.onOutput(true, chunk);
					}
				}

				if (!line.equals("") && !line.equals("\n")) {
					shell.commandDone = true;
					shell.lastOutput = line;
				}

				synchronized (shell.lock) {
					if (shell.commandDone) {
						shell.lock.notify();
					}
				}

				// Once commandDone is set the loop no longer sleeps until a new command clears it.
				if (!shell.commandDone)
					Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
