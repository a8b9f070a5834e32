/*
 * Checks the save record in the store "a1" against its byte layout, round-trips the wallet through
 * it, and checks that records with a bad checksum or marker are refused. Each test starts from a
 * fresh world and an empty store. A save sets the balance, packs the wallet into its block, then
 * writes the store. A read (mode 0) loads the newest record back into the blocks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The save record as Engine.syncRecordStore writes and reads it in the record store "a1": the
 * CRC-32 of the rest, the marker 0x299680, a save counter, then the blocks (options, statistics,
 * wallet). The wallet goes into its block as the game screens do (Engine.saveRecord) and comes back
 * as the start-up splash does (Game.loadRecord); a damaged record is refused.
 */
public class SaveTest
{
  Blob saves, store, purse;

  @Before
  public void stores() throws Exception
  {
    Blob state = MidletHarness.world();
    saves = (Blob)state.slots[3];
    store = ((Blob[])saves.slots[0])[0];
    purse = (Blob)((Blob)state.slots[6]).slots[0];
    try
    {
      // Each test must start with no record; the exception when the store does not exist yet is
      // ignored.
      RecordStore.deleteRecordStore("a1");
    }
    catch (Exception none)
    {
    }
  }

  static byte[] record() throws Exception
  {
    RecordStore rs = RecordStore.openRecordStore("a1", false);
    // The latest save is taken to be the record added last, whose ID is one below the next free
    // ID.
    byte[] data = rs.getRecord(rs.getNextRecordID() - 1);
    rs.closeRecordStore();
    return data;
  }

  static void replace(byte[] data) throws Exception
  {
    // Recreating the store leaves the given bytes as its only, and therefore newest, record.
    RecordStore.deleteRecordStore("a1");
    RecordStore rs = RecordStore.openRecordStore("a1", true);
    rs.addRecord(data, 0, data.length);
    rs.closeRecordStore();
  }

  void save(int balance)
  {
    purse.ints[1] = balance;
    Engine.saveRecord(2, saves);
    Engine.syncRecordStore(1, store);
  }

  byte[] walletBlock()
  {
    // The copy keeps this snapshot apart from the block array, so a later save or read can be
    // compared against it.
    return ((byte[])((Blob[])store.slots[0])[2].slots[0]).clone();
  }

  @Test
  public void crc32IsTheStandardOne()
  {
    byte[] data = "123456789".getBytes();
    // This is the well-known CRC-32 check value for the ASCII digits 1 to 9.
    assertEquals(0xCBF43926L, Engine.crc32(data, 0, 9));
    byte[] bytes = new byte[300];
    new java.util.Random(7).nextBytes(bytes);
    CRC32 crc = new CRC32();
    crc.update(bytes, 5, 290);
    assertEquals(crc.getValue(), Engine.crc32(bytes, 5, 290));
  }

  @Test
  public void recordHoldsChecksumMarkerAndCounter() throws Exception
  {
    save(4321);
    byte[] data = record();
    ByteBuffer in = ByteBuffer.wrap(data);
    CRC32 crc = new CRC32();
    // The checksum covers everything after its own four bytes.
    crc.update(data, 4, data.length - 4);
    assertEquals((int)crc.getValue(), in.getInt());
    assertEquals(0x299680, in.getInt());
    int counter = in.getInt();
    save(4322);
    // The counter sits at offset 8, after the 4-byte checksum and the 4-byte marker, and grows by
    // one per save.
    assertEquals(counter + 1, ByteBuffer.wrap(record()).getInt(8));
  }

  @Test
  public void walletComesBackFromTheRecord()
  {
    purse.ints[2] = 3;
    ((int[])purse.slots[0])[2] = 7;
    save(123456);
    purse.ints[1] = 99;
    purse.ints[2] = 1;
    ((int[])purse.slots[0])[2] = 1;
    // The purse was overwritten first, so the asserts below can only pass if the values come back
    // from the record.
    Engine.syncRecordStore(0, store);
    Game.loadRecord(2, saves);
    assertEquals(123456, purse.ints[1]);
    assertEquals(3, purse.ints[2]);
    assertEquals(7, ((int[])purse.slots[0])[2]);
  }

  @Test
  public void damagedOrForeignRecordsAreRefused() throws Exception
  {
    save(777);
    byte[] good = record();
    byte[] saved = walletBlock();
    save(888);
    byte[] other = walletBlock();
    replace(good);
    Engine.syncRecordStore(0, store);
    assertArrayEquals("an intact record is read", saved, walletBlock());

    save(888);
    byte[] bad = good.clone();
    // Flipping one bit without updating the checksum makes the record fail its check, so the block
    // keeps the 888 save.
    bad[bad.length - 3] ^= 0x40;
    replace(bad);
    Engine.syncRecordStore(0, store);
    assertArrayEquals("a damaged record is refused", other, walletBlock());

    byte[] foreign = good.clone();
    // Byte 7 is the marker's last byte; the checksum is recomputed, so only the marker check can
    // refuse this record.
    foreign[7] ^= 1;
    CRC32 crc = new CRC32();
    crc.update(foreign, 4, foreign.length - 4);
    ByteBuffer.wrap(foreign).putInt(0, (int)crc.getValue());
    replace(foreign);
    Engine.syncRecordStore(0, store);
    assertArrayEquals("a record without the marker is refused", other, walletBlock());
  }
}
