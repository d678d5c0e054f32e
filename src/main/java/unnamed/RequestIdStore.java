package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class RequestIdStore
{
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("RequestIdStore[");
        String ids[] = new String[entries.size()];
        // Assumes keys holds one distinct id per map entry, at slots 0 to size-1 in load order; a
        // duplicate id in the record makes the map smaller, so the last keys are left out.
        System.arraycopy(keys, 0, ids, 0, ids.length);
        for(int i = 0; i < ids.length; i++)
        {
            buffer.append("<'");
            buffer.append(ids[i]);
            buffer.append("', '");
            String valueKey = ids[i];
            // An id with no entry prints as null and its time as -1.
            buffer.append(entries.containsKey(valueKey) ? ((TimedValue)entries.get(valueKey)).value : null);
            String timeKey = ids[i];
            long time = entries.containsKey(timeKey) ? ((TimedValue)entries.get(timeKey)).time : -1;
            buffer.append("', ");
            buffer.append(time);
            buffer.append(">");
        }

        buffer.append("]");
        return buffer.toString();
    }

    public RequestIdStore(BlockRecordStore recordStore)
    {
        store = recordStore;
        keys = new String[64];
        entries = new Hashtable();
        // The record layout is an int count, then count times (UTF id, UTF value, long time in
        // milliseconds).
        byte data[] = store.readRecord("MasfResumableIds");
        if(data != null)
        {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            long now = System.currentTimeMillis();
            try
            {
                int count = input.readInt();
                for(int index = 0; index < count; index++)
                {
                    String id = input.readUTF();
                    String value = input.readUTF();
                    // 691200000 ms is 8 × 86400000 ms. Entries read before a stale one stay
                    // loaded; the rest of the record is skipped.
                    long time = input.readLong();
                    // an entry older than eight days ends the loading
                    if(time + 691200000L < now)
                        return;
                    entries.put(id, new TimedValue(value, time));
                    keys[index] = id;
                }

            }
            catch(IOException e)
            {
                // On a read error, any entries already loaded are dropped so the store starts
                // empty.
                entries.clear();
                keys = new String[64];
                return;
            }
            finally
            {
                MailController.closeQuietly(input);
                MailController.closeQuietly(byteStream);
            }
        }
    }

    private BlockRecordStore store;
    private String keys[];
    private Hashtable entries;
}
