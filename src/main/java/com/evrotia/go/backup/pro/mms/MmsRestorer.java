/*
 * Restores MMS messages from backup files in a directory into the device's MMS provider, and
 * reports progress through the request's Handler. startRestore checks its inputs and then runs
 * runRestore on the calling thread. runRestore lists the backup directory, restoreMessages parses
 * and inserts each matching file while skipping dates the provider already holds, and
 * insertTempUris then trims the inserted messages to one per thread and refreshes each
 * conversation. The inserted URIs pass between these steps in the shared entries list, which
 * restoreMessages clears first and insertTempUris clears last. cancel may be called from another
 * thread and sets a flag that is read under the same lock between files.
 */
package com.evrotia.go.backup.pro.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.mms.telephony.AddressResolver;
import com.evrotia.go.backup.pro.mms.telephony.MmsDraftUris;
import com.evrotia.go.backup.pro.mms.telephony.MmsException;
import com.evrotia.go.backup.pro.mms.telephony.MmsInboxUris;
import com.evrotia.go.backup.pro.mms.telephony.MmsInserter;
import com.evrotia.go.backup.pro.mms.telephony.MmsSentUris;
import com.evrotia.go.backup.pro.mms.telephony.MmsUris;
import com.evrotia.go.backup.pro.mms.telephony.PduMessage;
import com.evrotia.go.backup.pro.mms.telephony.PduParser;
import com.evrotia.go.backup.pro.sms.SmsProviderUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 彩信恢复实现函数
 */
public class MmsRestorer {
	/**
	 * 恢复被取消标识
	 */
	private boolean cancelled = false;
	/**
	 * 同步对象。
	 */
	private Object lock = new Object();
	/**
	 * 应用程序上下文环境
	 */
	private Context context = null;
	/**
	 * 彩信恢复请求对象
	 */
	private RestoreRequest request = null;
	/**
	 * 备份目录名
	 */
	private String backupDirName = "MMS_Backup";
	/**
	 * Backup file names: folder letter, "_", date, "(read)", "[locked]".
	 */
	private String fileNamePattern = "._\\d+\\(\\d+\\)\\[\\d+\\].*";
	/**
	 * 备份信息列表
	 */
	private List entries = null;
	/**
	 * 时间索引
	 */
	private Map dateIndex = null;

	/**
	 * The constructor does nothing; startRestore supplies the context and request.
	 */
	public MmsRestorer() {
	}

	/**
	 * 开始彩信恢复。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param request
	 *            彩信恢复请求参数
	 */
	public boolean startRestore(Context context, RestoreRequest request) {
		// Returns false without sending any message when the context, request, handler or path is
		// null; otherwise it returns true once the whole restore has run, because runRestore runs
		// synchronously on this thread.
		boolean isStartSuccess = false;
		if (context != null && request != null && request.handler != null && request.path != null) {
			this.context = context;
			this.request = request;
			runRestore();
			isStartSuccess = true;
		}
		return isStartSuccess;
	}

	/**
	 * 取消恢复服务。
	 */
	public void cancel() {
		// The flag is read under the same lock in restoreMessages, so a cancel from another thread
		// is seen before the next file is started.
		synchronized (lock) {
			cancelled = true;
		}
	}

	/**
	 * 执行恢复任务。
	 */
	private void runRestore() {
		// 恢复开始
		request.handler.sendEmptyMessage(8193);
		// Both the root path and the path with the directory name appended must exist; otherwise
		// 8199 is sent and nothing is read.
		File backupRoot = new File(request.path);
		// The name is appended with no separator, so request.path must end with one, as in
		// "/sdcard/backup/" giving "/sdcard/backup/MMS_Backup".
		File dir = new File(request.path + backupDirName);
		if (backupRoot.exists() && dir.exists()) {
			String[] list = dir.list();
			if (null != list) {
				// restoreMessages gives false when a file failed; the files after it are still
				// restored, and 8199 then reports the failure.
				boolean restoreResult = restoreMessages(dir);
				// Runs even when restoreMessages failed or was cancelled, so the messages inserted
				// so far still get their conversations refreshed.
				boolean insertResult = insertTempUris(context);
				if (!restoreResult) {
					request.handler.sendEmptyMessage(8199);
				} else if (insertResult) {
					// 恢复结束
					request.handler.sendEmptyMessage(8194);
				} else {
					// Sent only when restoreMessages succeeded and insertTempUris returned false;
					// insertTempUris as written returns true.
					request.handler.sendEmptyMessage(8198);
				}
			} else {
				// dir.list() gives null when the path cannot be listed, for example when it is not
				// a directory.
				request.handler.sendEmptyMessage(8196);
			}
		} else {
			// 备份文件不存在
			request.handler.sendEmptyMessage(8199);
		}
	}

	/**
	 * 添加条新的恢复条目。
	 */
	private void addEntry(Uri uri, boolean isRead) {
		// The list is created lazily here, so restoreMessages and dedupeThreads may see entries as
		// null before the first insert.
		if (entries == null) {
			entries = new ArrayList();
		}
		if (uri != null) {
			MessageEntry entry = new MessageEntry();
			entry.uri = uri;
			entry.isRead = isRead;
			try {
				// A URI ending in "/42" gives messageId 42; a non-numeric last segment leaves
				// messageId at 0 and only prints the stack trace.
				String idStr = uri.getLastPathSegment();
				entry.messageId = Long.valueOf(idStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// MessageEntry does not override equals, so this check compares references and each
			// new entry is added.
			if (!entries.contains(entry)) {
				entries.add(entry);
			}
		}
	}

	/**
	 * File names follow a fixed layout. The first character is the folder (S is sent, D is draft,
	 * anything else is inbox), index 2 up to "(" is the date key, "(...)" is the read flag and
	 * "[...]" is the locked flag. For example, "S_1300000000000(1)[0]" gives sent, date
	 * 1300000000000, read 1, locked 0. Returns false when a file could not be read or inserted;
	 * the files after it are still restored.
	 */
	private boolean restoreMessages(File dir) {
		// result records that at least one file was inserted, and failed records that at least one
		// file threw.
		boolean result = false;
		boolean failed = false;
		// 插入前先清空列表。
		if (dir != null) {
			if (null != entries) {
				entries.clear();
			}
			// 去重：如果已经有了，就跳过，因为名字无法保证唯一，使用时间唯一标识该条信息
			if (dir.isDirectory()) {
				// 需要查询数据库所有的时间，以便筛选出重复的备份
				String[] list = dir.list();
				// Every row of the MMS provider is read only to collect its date column for the
				// duplicate check below.
				Cursor dateCursor = context.getContentResolver().query(MmsUris.CONTENT_URI,
						null, null, null, null);
				if (null != dateCursor) {
					Map datemaps = null;
					if (null != dateCursor) {
						dateCursor.moveToFirst();
						datemaps = new HashMap();
						for (int i = 0; i < dateCursor.getCount(); i++) {
							// Dates are stored as strings so that they can be matched directly
							// against the date key cut from each file name.
							int columnIndex = dateCursor.getColumnIndex("date");
							String time = dateCursor.getString(columnIndex);
							datemaps.put(time, time);
							dateCursor.moveToNext();
						}
						dateCursor.close();
					}
					// 如果数据库中记录数量为0，说明只需要导入就可以了
					if (datemaps.isEmpty()) {
						// With no existing rows in the provider, every matching file is imported
						// with no date check.
						result = false;
						for (int i = 0; i < list.length; i++) {
							// A name not in this layout is no backup file and is skipped; substring
							// would throw on it.
							if (!list[i].matches(fileNamePattern)) {
								continue;
							}
							String tag = list[i].substring(0, 1);
							String readstatus = list[i].substring(
									list[i].indexOf("(") + 1, list[i]
											.indexOf(")"));
							String locked = list[i].substring(list[i]
									.indexOf("[") + 1, list[i].indexOf("]"));
							Uri uri = MmsInboxUris.uri;

							if (tag.equals("S")) {
								uri = MmsSentUris.uri;
							} else if (tag.equals("D")) {
								uri = MmsDraftUris.uri;
							}

							synchronized (lock) {
								if (cancelled) {
									// A cancel here reports success, and runRestore still goes on
									// to refresh the threads of the messages inserted so far.
									return true;
								}
							}
							// 单条恢复进度
							Message.obtain(request.handler,
									8195,
									(i + 1), list.length).sendToTarget();
							// The progress message carries the file's index + 1 and the full
							// listing length, so files that are skipped by name still count toward
							// the total.
							File f = new File(dir.getPath() + "/" + list[i]);
							try {
								byte[] bytes = readFile(f);
								PduParser parser = new PduParser(bytes);
								PduMessage pduMessage = parser.parse();
								if (null != pduMessage) {
									MmsInserter inserter = MmsInserter.getInstance(
											context.getApplicationContext());
									Uri insert = inserter.insert(pduMessage, uri);
									ContentValues values = new ContentValues();
									// After the insert, the row's read and locked columns are
									// overwritten with the digits from the file name, as strings.
									values.put("read", readstatus);
									values.put("locked", locked);
									context.getContentResolver().update(insert,
											values, null, null);
									addEntry(insert,
											Integer.valueOf(readstatus) != 0
													? true
													: false);
									result = true;
								}
							} catch (MmsException e) {
								e.printStackTrace();
								failed = true;
							} catch (Exception e) {
								e.printStackTrace();
								failed = true;
							}
						}
						// Any exception on any file makes the result false, even if other files
						// were inserted.
						return !failed;
					}

					if (null != datemaps) {
						if (dir.isDirectory()) {
							String[] list2 = dir.list();
							result = false;
							for (int i = 0; i < list2.length; i++) {
								if (!list[i].matches(fileNamePattern)) {
									continue;
								}
								String tag = list[i].substring(0, 1);
								Uri uri = MmsInboxUris.uri;

								if (tag.equals("S")) {
									uri = MmsSentUris.uri;
								} else if (tag.equals("D")) {
									uri = MmsDraftUris.uri;
								}

								synchronized (lock) {
									if (cancelled) {
										// Unlike the first branch, a cancel here returns true only
										// if a file had already been inserted.
										return result;
									}
								}
								Message.obtain(request.handler,
										8195,
										(i + 1), list2.length).sendToTarget();
								// For "I_1300000000000(0)[1]", dateKey is "1300000000000",
								// readstatus is "0" and locked is "1".
								String dateKey = list[i].substring(2, list[i]
										.indexOf("("));
								String readstatus = list[i].substring(list[i]
										.indexOf("(") + 1, list[i].indexOf(")"));
								String locked = list[i].substring(list[i]
										.indexOf("[") + 1, list[i].indexOf("]"));
								// A file whose date key is already a provider date is treated as
								// already restored and skipped without counting as a failure.
								if (null == datemaps.get(dateKey)) {
									File f = new File(dir.getPath() + "/"
											+ list[i]);
									try {
										byte[] bytes = readFile(f);
										PduParser parser = new PduParser(bytes);
										PduMessage pduMessage = parser.parse();
										if (null != pduMessage) {
											MmsInserter inserter = MmsInserter.getInstance(
													context.getApplicationContext());
											Uri insert = inserter.insert(pduMessage,
													uri);
											// A null URI from the inserter skips the update and
											// the entry without setting failed.
											if (insert != null) {
												ContentValues values = new ContentValues();
												values.put("read", readstatus);
												values.put("locked", locked);
												context.getContentResolver()
														.update(insert, values,
																null, null);
												addEntry(insert,
														Integer.valueOf(readstatus) != 0
																? true
																: false);
												result = true;
											}

										}
									} catch (MmsException e) {
										e.printStackTrace();
										failed = true;
									} catch (Exception e) {
										e.printStackTrace();
										failed = true;
									}
								}
							}
							return !failed;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reduces entries to one per conversation. For each entry it scans all MMS rows ordered by
	 * thread_id to find the row whose _id matches the entry's id, and keeps the entry only if its
	 * thread_id has not been seen yet. With entries for ids 5 and 6, both in thread 2, only the
	 * entry for 5 remains. An unread row marks the kept entry with the same URI as unread.
	 */
	private void dedupeThreads(Context context) {
		if (!AppUtils.isEmpty(entries)) {
			Cursor threadsCursor = null;
			ContentResolver resolver = context
					.getContentResolver();

			String[] projection = new String[] { "_id",
					"thread_id", "read" };
			String order = "thread_id";
			threadsCursor = resolver.query(MmsUris.CONTENT_URI,
					projection, null, null, order);
			if (null != threadsCursor) {
				List tids = new ArrayList();
				List keptEntries = new ArrayList();
				for (MessageEntry entry : (List<MessageEntry>) entries) {
					String idStr = entry.uri.getLastPathSegment();
					if (null == idStr) {
						continue;
					}
					// The cursor is rewound for each entry, so the cost is the number of entries
					// times the number of MMS rows.
					if (threadsCursor.moveToFirst()) {
						do {
							try {
								long mid = threadsCursor
										.getLong(threadsCursor
												.getColumnIndex("_id"));
								long tid = threadsCursor
										.getLong(threadsCursor
												.getColumnIndex("thread_id"));
								boolean readed = threadsCursor
										.getInt(threadsCursor
												.getColumnIndex("read")) != 0;
								// continue inside do-while still evaluates moveToNext, so the scan
								// moves on to the next row.
								if (mid != Long.valueOf(idStr)) {
									continue;
								}
								if (!tids.contains(tid)) {
									keptEntries.add(entry);
									tids.add(tid);
								}
								// This updates only an entry that was kept, so the read flag of a
								// dropped entry for the same thread has no effect.
								if (!readed) {
									for (Object obj : keptEntries) {
										MessageEntry me = (MessageEntry) obj;
										if (me.uri.equals(entry.uri)) {
											me.isRead = readed;
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (threadsCursor.moveToNext());
					}
				}
				threadsCursor.close();
				tids.clear();
				// Replacing the list drops the entries whose thread was already represented, so
				// insertTempUris handles each thread once.
				entries = keptEntries;
			}
		}
	}

	/**
	 * Sends 8200, then 8201 with index and count for each entry, then 8208, and returns true. When
	 * entries is null or empty it sends nothing and still returns true.
	 */
	private boolean insertTempUris(Context context) {
		boolean result = true;
		if (!AppUtils.isEmpty(entries)) {
			// 会话整理开始
			Message.obtain(
					request.handler,
					8200)
					.sendToTarget();
			dedupeThreads(context);
			// The count is taken after dedupeThreads, so progress runs over threads and not over
			// restored messages.
			int count = entries.size();
			int index = 0;
			for (MessageEntry entry : (List<MessageEntry>) entries) {
				index++;
				Message.obtain(request.handler,
						8201, index, count)
						.sendToTarget();
				// An entry whose address cannot be resolved is skipped and gets no temporary SMS.
				String address = AddressResolver.resolve(context, entry.uri);
				// The temporary SMS carries the entry's read flag, so an unread thread stays
				// unread after the refresh.
				String isread = entry.isRead ? "1" : "0";
				if (null != address) {
					Log.d("GOBackup", "tempUri = " + address);
					// 插入一条临时短信后立即删除，以刷新会话
					ContentValues values = new ContentValues();
					values.put("address", address);
					values.put("type", "1");
					values.put("read", isread);
					values.put("body","Smsbackup Temp Message, delete it please");
					values.put("date", System.currentTimeMillis());
					Uri insertedUri = SmsProviderUtil.insert(context,
							SmsProviderUtil.smsUri,
							values);
					if (null != insertedUri) {
						Log.d("GOBackup", "tempUri = " + insertedUri);
						SmsProviderUtil.delete(context,
								insertedUri,
								null, null);
					}
				}
			}
			// 会话整理结束
			Message.obtain(request.handler,
					8208)
					.sendToTarget();
			// Clearing here leaves no entries behind for a later restore on the same instance.
			if (null != entries) {
				entries.clear();
			}
		}
		return result;
	}

	/**
	 * 读取指定文件内容。
	 * 
	 * @param file
	 *            文件。
	 * @return 文件内容字节数组。
	 */
	private byte[] readFile(File file) {
		// Reads the whole file in 1024-byte chunks and returns null if opening or reading fails,
		// after closing both streams.
		byte[] result = null;
		FileInputStream is = null;
		ByteArrayOutputStream os = null;
		byte[] buff = new byte[1024];
		int readCount = 0;
		try {
			is = new FileInputStream(file);
			os = new ByteArrayOutputStream();
			while ((readCount = is.read(buff, 0, buff.length)) != -1) {
				os.write(buff, 0, readCount);
			}
			result = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != is) {
					is.close();
				}
				if (null != os) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
