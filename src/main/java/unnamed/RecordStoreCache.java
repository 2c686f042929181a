/*
 * Stores byte values by string key in one record store named RMS; each record holds the key as
 * UTF, a length int and the bytes. The single instance keeps an in-memory map from key to record
 * id, which reload builds from every record's key. put only queues an entry, and flush writes the
 * queue, so get sees only flushed values. Each get, reload and flush opens the store and closes it
 * again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreCache {
	private RecordStore store;
	/**
	 * Maps each key to an Integer record id; writeEntry and removeEntry keep it in step with the
	 * store.
	 */
	private Hashtable indexByKey;
	private Vector pendingWrites;
	private static RecordStoreCache instance = null;

	public static final RecordStoreCache getInstance() {
		if (instance == null) {
			instance = new RecordStoreCache();
		}
		return instance;
	}

	private RecordStoreCache() {
		indexByKey = new Hashtable();
		pendingWrites = new Vector();
		reload();
	}

	public final void reload() {
		try {
			openStore();
			RecordEnumeration enumeration;
			if ((enumeration = store.enumerateRecords(null, null, false)) != null) {
				int recordCount = enumeration.numRecords();
				for (int i = 0; i < recordCount; i++) {
					RecordEntry entry;
					// Keys are read without payloads; an unreadable record gives null and stays
					// out of the index.
					if ((entry = readEntry(enumeration.nextRecordId(), false)) != null) {
						indexByKey.put(entry.key, new Integer(entry.recordId));
						entry.release();
					}
				}
			}
			closeStore();
		} catch (Exception e) {
		}
	}

	private void openStore() throws Exception {
		store = RecordStore.openRecordStore("RMS", true);
	}

	private void closeStore() throws Exception {
		store.closeRecordStore();
		store = null;
	}

	private RecordEntry readEntry(int recordId, boolean includePayload) throws Exception {
		byte[] raw = store.getRecord(recordId);
		ByteArrayInputStream byteIn = null;
		DataInputStream dataIn = null;
		RecordEntry result = null;
		byte[] payload = null;
		try {
			byteIn = new ByteArrayInputStream(raw);
			dataIn = new DataInputStream(byteIn);
			String key = dataIn.readUTF();
			if (includePayload) {
				payload = new byte[dataIn.readInt()];
				dataIn.readFully(payload);
			}
			result = new RecordEntry(recordId, key, payload);
		} catch (Exception e) {
		} finally {
			try {
				dataIn.close();
			} catch (Exception e) {
			}
			try {
				byteIn.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

	public final byte[] get(String key) {
		byte[] payload = null;
		try {
			openStore();
			try {
				int index;
				// A key not in the index makes the cast null; the NullPointerException is caught
				// and null returned.
				if ((index = ((Integer) indexByKey.get(key)).intValue()) >= 0) {
					payload = (readEntry(index, true)).getPayload();
				}
			} catch (NullPointerException e) {
			}
		} catch (Exception e) {
		} finally {
			try {
				closeStore();
			} catch (Exception e) {
			}
		}
		return payload;
	}


	public final void put(String key, byte[] value) {
		// Two puts for one key before a flush are written in order, the second replacing the
		// first, so the last value wins.
		pendingWrites.addElement(new RecordEntry(-1, key, value));
	}

	public final void putString(String key, String value) {
		try {
			put(key, value.getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}

	private void writeEntry(RecordEntry entry) {
		try {
			// Deleting the old record first keeps one record per key; flush has already opened the
			// store.
			removeEntry(entry.key);
			ByteArrayOutputStream byteOut = null;
			DataOutputStream dataOut = null;
			try {
				byteOut = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(byteOut);
				dataOut.writeUTF(entry.key);
				// A null payload is written as length 0 through getPayload.
				dataOut.writeInt(entry.getLength());
				dataOut.write(entry.getPayload(), 0, entry.getLength());
				byte[] data = byteOut.toByteArray();
				int index = store.addRecord(data, 0, data.length);
				indexByKey.put(entry.key, new Integer(index));
				entry.release();
			} catch (IOException e) {
			} finally {
				try {
					if (dataOut != null)
						dataOut.close();
				} catch (IOException e) {
				}
				try {
					if (byteOut != null)
						byteOut.close();
				} catch (IOException e) {
				}
			}
		} catch (Exception e) {
		}
	}

	private void removeEntry(String key) throws Exception {
		try {
			int index;
			// An unknown key throws on the null cast, which is caught, so nothing is deleted.
			if ((index = ((Integer) indexByKey.get(key)).intValue()) != Integer.MIN_VALUE) {
				indexByKey.remove(key);
				store.deleteRecord(index);
			}
		} catch (Exception e) {
		}
	}

	
	public final void flush() {
		RecordEntry[] entries = new RecordEntry[pendingWrites.size()];
		pendingWrites.copyInto(entries);
		// The queue is copied and emptied before writing, so puts made during the flush wait for
		// the next one, and failed writes are not retried.
		pendingWrites.removeAllElements();
		try {
			openStore();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] != null) {
					writeEntry(entries[i]);
					entries[i].release();
					entries[i] = null;
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				closeStore();
			} catch (Exception e) {
			}
		}
	}

	// key and payload of one record; recordId is -1 while the entry is only pending
	private static final class RecordEntry {
		/**
		 * -1 marks an entry that is only queued; readEntry sets the real id.
		 */
		public int recordId = Integer.MIN_VALUE;
		public String key = null;
		private byte[] payload = null;

		RecordEntry(int recordId, String key, byte[] payload) {
			this.recordId = recordId;
			this.key = key;
			this.payload = payload;
		}

		public final byte[] getPayload() {
			if (payload == null) {
				// Never returns null, so getLength and the write work on empty entries.
				return new byte[0];
			} else
				return payload;
		}

		public final int getLength() {
			return getPayload().length;
		}

		public final void release() {
			key = null;
			payload = null;
		}
	}
}
