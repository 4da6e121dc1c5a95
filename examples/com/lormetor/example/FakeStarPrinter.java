/*
 * Simulates a paired Bluetooth printer for Robolectric. attach() registers a bonded device and
 * makes it current, the Device shadow hands out a new socket per connection, and each Socket
 * shadow binds to whichever printer was current when it was made. Every write on a socket goes to
 * receive(), which either queues an answer on that socket's Input or keeps the bytes as a job. The
 * SDK's reading thread blocks in Input.read until an answer arrives. Test code calls scan,
 * failNextJob and takeJobs from another thread, so the printer's state is guarded by its monitor
 * and the current reference is volatile.
 */
package com.lormetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the Star printer (a device that can't be had here): a paired Bluetooth printer with
 * a barcode reader, on Robolectric's Bluetooth, at a Star address (00:11:62) whose socket leads
 * here. It answers the SDK's status requests (online, paper ready, cover and drawer closed) and its
 * barcode-reader polls for as long as the SDK polls, hands over what the reader scanned, and keeps
 * each job that the app writes. Runs that use it need
 * {@code @Config(shadows = {FakeStarPrinter.Device.class, FakeStarPrinter.Socket.class})}.
 *
 * <p>The reader's exchange, as the SDK's bytes show it: to {@code ESC GS B 1} the printer answers
 * the command, a status byte (bit 1: reader connected, bit 0: data waiting) and three zero bytes;
 * when data waits, the SDK sends {@code ESC GS B 2}, answered by the command, the data's length
 * (two bytes, high first) and the data.
 */
public final class FakeStarPrinter {
  /**
   * The status request is matched as the tail of a write, so it is answered even when other bytes
   * come before it in the same write.
   */
  private static final byte[] STATUS_REQUEST = {0x1b, 0x06, 0x01};
  // ASB status: online, paper ready, cover closed, drawer closed
  private static final byte[] STATUS = {0x23, (byte) 0x86, 0, 0, 0, 0, 0, 0, 0};
  /**
   * The three reader commands are matched only as whole writes. READER_START gets no answer and is
   * never kept as a job.
   */
  private static final byte[] READER_STATUS = {0x1b, 0x1d, 0x42, 0x31};
  private static final byte[] READER_DATA = {0x1b, 0x1d, 0x42, 0x32};
  private static final byte[] READER_START = {0x1b, 0x1d, 0x42, 0x33};

  /**
   * Each Socket reads this as it is constructed, so sockets made before a later attach keep
   * talking to the earlier printer.
   */
  private static volatile FakeStarPrinter current;
  /**
   * Counts attaches in this process and gives each printer a distinct address and name. It is
   * guarded by the class lock that attach() holds.
   */
  private static int attached;
  private final List<byte[]> jobs = new ArrayList<>();
  /**
   * Scanned codes waiting for the SDK's next data poll, already joined with their line endings.
   */
  private final StringBuilder scanned = new StringBuilder();
  private boolean failNextJob;

  /**
   * Pairs a new fake printer with the Bluetooth adapter, where the SDK's Bluetooth search finds it.
   * Each one has its own name, so its port is not one that the SDK keeps open from an earlier run.
   */
  public static synchronized FakeStarPrinter attach() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    attached++;
    // The last part of the address is the attach count in hex, so addresses stay distinct from one
    // attach to the next.
    BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:62:00:00:%02X", attached));
    shadowOf(device).setName("mC-Print3 #" + attached);
    shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    // The bonded set is replaced, not extended, so a search finds only the newest printer.
    shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    current = new FakeStarPrinter();
    return current;
  }

  /** The jobs written since the last call, each as its bytes. */
  public synchronized List<byte[]> takeJobs() {
    // The copy and the clear happen under one lock, so a job written at the same moment lands
    // either in this list or in the next call's list.
    List<byte[]> taken = new ArrayList<>(jobs);
    jobs.clear();
    return taken;
  }

  /** The reader scans one code; the SDK gets it, CR LF ended, at its next poll. */
  public synchronized void scan(String code) {
    scanned.append(code).append("\r\n");
  }

  /** The link fails once: the next job written to this printer throws instead of printing. */
  public synchronized void failNextJob() {
    failNextJob = true;
  }

  /** True while scanned data waits for the SDK to fetch it. */
  public synchronized boolean scanWaiting() {
    return scanned.length() > 0;
  }

  // One write of the SDK: a status request or a reader poll is answered, any other write is a job.
  private synchronized void receive(byte[] data, Input answers) throws IOException {
    // This check comes first, so a write that ends in a status request is answered, and none of
    // its bytes are kept as a job.
    if (endsWith(data, STATUS_REQUEST)) {
      answers.feed(STATUS);
    } else if (Arrays.equals(data, READER_STATUS)) {
      // The status byte is 3 (connected, data waiting) or 2 (connected, nothing waiting),
      // following the bits in the class comment.
      answers.feed(concat(READER_STATUS, new byte[] {(byte) (scanWaiting() ? 3 : 2), 0, 0, 0}));
    } else if (Arrays.equals(data, READER_DATA)) {
      // All waiting codes go out in one answer and are then cleared. For example, one scan of "AB"
      // sends the 4 bytes "AB\r\n".
      byte[] codes = scanned.toString().getBytes(StandardCharsets.UTF_8);
      scanned.setLength(0);
      // The length goes out as two bytes, high byte first: 4 becomes 0, 4, and 300 becomes 0x01,
      // 0x2C.
      answers.feed(concat(concat(READER_DATA, new byte[] {(byte) (codes.length >> 8), (byte) codes.length}), codes));
    } else if (failNextJob && !Arrays.equals(data, READER_START)) {
      failNextJob = false;
      throw new IOException("Broken pipe");
    } else if (!Arrays.equals(data, READER_START)) {
      jobs.add(data);
    }
  }

  /** A job as text: its lines, with the StarPRNT commands that the module's jobs use left out. */
  public static String readable(byte[] job) {
    // Walks the job once. Runs of text are decoded up to the next ESC or BEL, and each recognized
    // ESC command is skipped by its fixed length.
    StringBuilder text = new StringBuilder();
    int i = 0;
    while (i < job.length) {
      byte b = job[i];
      if (b == 0x07) {
        text.append("<open cash drawer>");
        i++;
      } else if (b != 0x1b || i + 1 >= job.length) {
        int start = i;
        while (i < job.length && job[i] != 0x1b && job[i] != 0x07) {
          i++;
        }
        text.append(new String(job, start, i - start, StandardCharsets.UTF_8));
      } else if (job[i + 1] == 0x61 && i + 2 < job.length) { // ESC a n: n line feeds
        // The count byte is used as given: ESC a 3 becomes three newlines.
        text.append("\n".repeat(job[i + 2]));
        i += 3;
      } else if (job[i + 1] == 0x64) { // ESC d n: cut
        text.append("<cut>");
        i += 3;
      } else if (job[i + 1] == 0x1d) { // ESC GS x n: code page, alignment
        // Four bytes in all: ESC, GS, the sub-command and its argument.
        i += 4;
      } else if (job[i + 1] == 0x57 || job[i + 1] == 0x68) { // ESC W n, ESC h n: character size
        i += 3;
      } else { // ESC @, ESC E, ESC F
        i += 2;
      }
    }
    return text.toString();
  }

  private static boolean endsWith(byte[] data, byte[] tail) {
    // A tail longer than the data never matches, so short writes are safe to test.
    return data.length >= tail.length
        && Arrays.equals(Arrays.copyOfRange(data, data.length - tail.length, data.length), tail);
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] both = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, both, a.length, b.length);
    return both;
  }

  /** The socket's input: the printer's answers, queued; a read waits for them. */
  private static final class Input extends InputStream {
    /**
     * Bytes in arrival order, guarded by this stream's monitor, which feed, read and close share.
     */
    private final ArrayDeque<Byte> bytes = new ArrayDeque<>();
    /**
     * Volatile because the socket's output checks it without holding this stream's lock.
     */
    private volatile boolean closed;

    synchronized void feed(byte[] data) {
      for (byte b : data) {
        bytes.add(b);
      }
      // Wakes a reader blocked in read.
      notifyAll();
    }

    @Override
    public synchronized int read() throws IOException {
      byte[] one = new byte[1];
      // The byte is masked to 0..255, so a 0xFF byte is not mistaken for end of stream (-1).
      return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
      try {
        // Blocks until an answer is queued or the stream closes. Bytes still queued at close are
        // read before -1 is returned.
        while (bytes.isEmpty() && !closed) {
          wait();
        }
      } catch (InterruptedException e) {
        throw new InterruptedIOException();
      }
      if (bytes.isEmpty()) {
        return -1;
      }
      int n = 0;
      // Returns whatever is queued, up to length. One answer may therefore take several reads, or
      // several answers may come back in one read.
      while (n < length && !bytes.isEmpty()) {
        buffer[offset + n++] = bytes.poll();
      }
      return n;
    }

    @Override
    public synchronized int available() {
      return bytes.size();
    }

    @Override
    public synchronized void close() {
      closed = true;
      notifyAll();
    }
  }

  /**
   * Hands out a new socket for each of the SDK's insecure RFCOMM ones, which Robolectric lacks (its
   * secure one is a single socket, closed once the SDK lets a connection go).
   */
  @Implements(BluetoothDevice.class)
  public static class Device extends ShadowBluetoothDevice {
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
      // Each call gets a fresh socket, so every connection has its own Input and its own closed
      // flag.
      return Shadow.newInstanceOf(BluetoothSocket.class);
    }
  }

  /** Leads a socket's streams to the fake printer attached when it was made. */
  @Implements(BluetoothSocket.class)
  public static class Socket extends ShadowBluetoothSocket {
    /**
     * Bound at construction to the printer attached last, and never changed afterwards.
     */
    private final FakeStarPrinter printer = current;
    private final Input input = new Input();
    private final OutputStream output = new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
      }

      @Override
      public void write(byte[] data, int offset, int length) throws IOException {
        // After close, writes fail like a broken link instead of reaching the printer.
        if (input.closed) {
          throw new IOException("socket closed");
        }
        // The slice is copied, so a kept job does not change when the caller reuses its buffer.
        printer.receive(Arrays.copyOfRange(data, offset, offset + length), input);
      }
    };

    @Override
    @Implementation
    protected InputStream getInputStream() {
      return input;
    }

    @Override
    @Implementation
    protected OutputStream getOutputStream() {
      return output;
    }

    @Override
    @Implementation
    protected void close() throws IOException {
      // The input is closed first so that any reader blocked in read wakes and gets end of stream.
      input.close();
      super.close();
    }
  }
}
