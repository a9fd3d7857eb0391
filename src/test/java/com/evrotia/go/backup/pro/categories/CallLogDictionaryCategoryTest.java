/*
 * Backs up call log and user dictionary rows through Phone and checks that the encrypted call log
 * file holds all four calls. It then restores twice into a cleared device that already has one of
 * the words, and confirms that each row comes back only once.
 */
package com.evrotia.go.backup.pro.categories;

import static org.junit.Assert.assertEquals;

import com.evrotia.go.backup.pro.data.CallHistoryRestoreEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.UserDictionaryBackupEntry;
import com.evrotia.go.backup.pro.data.CallHistoryBackupEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CallLogDictionaryCategoryTest {
	static final String CALLS = "content://call_log/calls";
	static final String WORDS = "content://user_dictionary/words";

	@Before
	public void setUp() {
		Phone.setUp();
		// Call types cycle as 1 + i % 3, so i = 1..4 gives 2, 3, 1, 2; dates and durations also
		// differ, so every row is distinct.
		for (int i = 1; i <= 4; i++) {
			Phone.insert(CALLS, "number", "555000" + i, "date", 1700000000000L + i, "duration", 10 * i, "type", 1 + i % 3,
					"new", 0, "name", "N" + i);
		}
		for (String w : new String[] { "alpha", "beta", "gamma" }) {
			Phone.insert(WORDS, "word", w, "frequency", 200, "locale", "en_US");
		}
	}

	/** Four calls and three words are backed up with their rows and come back once into an emptied device. */
	@Test
	public void backupAndRestore() throws Exception {
		String dir = Phone.backup(new CallHistoryBackupEntry(Phone.app()), new UserDictionaryBackupEntry(Phone.app()));
		// The file is read with decryption on and the same tag the backup used.
		assertEquals(4, CallHistoryRestoreEntry.load(new File(dir, "CallLog.encrypt"), true, "GO_BACKUP").size());

		Phone.clear(CALLS, WORDS);
		// "beta" already exists with another frequency, yet the final count is 3, so the restore
		// matches the word instead of adding a second one.
		Phone.insert(WORDS, "word", "beta", "frequency", 100);
		BackupRecord record = Phone.restore(dir);
		// A second restore from the same folder must leave the counts below unchanged.
		Phone.restore(dir);
		assertEquals(4, record.getCallLogCount());
		assertEquals(3, record.getDictionaryWordCount());
		assertEquals(4, Phone.count(CALLS));
		assertEquals(3, Phone.count(WORDS));
	}
}
