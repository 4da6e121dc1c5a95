/*
 * Tests the Star printer module against FakeStarPrinter shadows of the SDK's device and socket
 * classes, so no hardware is involved. Each connection is counted by its "Connected!" log line
 * under the PLANITY tag, events are recorded as "name map" strings, and print jobs are read back
 * from the fake as readable text ending in "<cut>". Because answers arrive on the SDK's threads,
 * every check polls through await rather than asserting straight away.
 */
package com.lormetor.module.starprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.lormetor.MainApplication;
import com.lormetor.example.FakeStarPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeStarPrinter.Device.class, FakeStarPrinter.Socket.class})
public class PLStarPrinterModuleTest {
  // The recorded form of a connection error event whose errorType is empty.
  private static final String ERROR = "STAR_PRINTER_CONNECTION_ERROR {errorType=}";
  // Events can be added from the SDK's threads while the test thread reads the list.
  private final List<String> events = new CopyOnWriteArrayList<>();

  // The module as the app's package creates it, its events collected as the JavaScript side gets them.
  private PLStarPrinterModule startApp() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    reactContext.addJSEventListener((name, data) -> events.add(name + " " + ((ReadableNativeMap) data).toHashMap()));
    // Only the first package is searched; if it creates no such module, get throws
    // NoSuchElementException.
    return (PLStarPrinterModule) app.getPackages().get(0).createNativeModules(reactContext).stream()
        .filter(module -> module instanceof PLStarPrinterModule).findFirst().get();
  }

  // Lets the main looper run until the condition holds: the SDK answers on its own threads.
  private static void await(BooleanSupplier condition) throws InterruptedException {
    // A 15-second deadline; once it passes, the loop stops and the assertion after it fails the
    // test rather than letting it hang.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(condition.getAsBoolean());
  }

  private static int connections() {
    return logged("Connected!");
  }

  private static int logged(String message) {
    return (int) ShadowLog.getLogsForTag("PLANITY").stream().filter(log -> log.msg.equals(message)).count();
  }

  private static String nextJob(FakeStarPrinter printer) throws InterruptedException {
    List<byte[]> jobs = new ArrayList<>();
    // Polling stops as soon as any job arrives, and exactly one is then required; a second job
    // that arrives later is not seen here.
    await(() -> jobs.addAll(printer.takeJobs()) || !jobs.isEmpty());
    assertEquals(1, jobs.size());
    return FakeStarPrinter.readable(jobs.get(0));
  }

  @Test
  public void connectPrintDrawerAndScannedBarcodesGoThroughThePrinter() throws Exception {
    FakeStarPrinter printer = FakeStarPrinter.attach();
    PLStarPrinterModule module = startApp();
    module.attemptConnection(true);
    await(() -> connections() == 1);

    module.printReceipt("Salon", "2025-03-14 ", "Receipt", "Total 35.00\n");
    // The date ends with a space, so it shares a line with the title; the final "<cut>" marks the
    // cut.
    assertEquals("Salon\n2025-03-14 Receipt\nTotal 35.00\n\n<cut>", nextJob(printer));

    module.openCashDrawer();
    List<byte[]> drawer = new ArrayList<>();
    await(() -> drawer.addAll(printer.takeJobs()) || !drawer.isEmpty());
    // The drawer command goes out as a raw single-byte job, not as text.
    assertArrayEquals(new byte[] {0x07}, drawer.get(0));

    printer.scan("A-1");
    printer.scan("978020137962");
    // Both scans arrive in a single event, with the codes in the order they were scanned.
    await(() -> !events.isEmpty());
    assertEquals(Arrays.asList("STAR_PRINTER_RECEIVED_BARCODE {barCodes=[A-1, 978020137962]}"), events);
  }

  @Test
  public void zReportPrintsOnlyTheGivenOptionalFieldsAndTheDateOnlyWithAnAddress() throws Exception {
    FakeStarPrinter printer = FakeStarPrinter.attach();
    PLStarPrinterModule module = startApp();
    module.attemptConnection(false);
    await(() -> connections() == 1);

    // The address is given, so the "Z 14/03" line is printed. The empty string and the nulls among
    // the optional fields are skipped, while TVQ and BC are printed. The HT pair also comes before
    // C, H and the tip, whatever the order of the arguments.
    module.printZReceipt("Salon", "1 rue A", "Z 14/03", "T", "C", "H", "Tip", "7.5", "HT", "10", "TVA", "TPS",
        "TVQ", "", null, null, "BC", null);
    assertEquals("Salon\n\n1 rue A\nZ 14/03\n\nT\n\nHT\n10\nC\nH\nTip\n7.5\nTVA\nTPS\nTVQ\nBC\n<cut>", nextJob(printer));

    // With an empty address, both the address and the "Z 14/03" line are dropped. The two nulls
    // are skipped, then Reg, "-" and the time "18:02" are printed.
    module.printZReceipt("Salon", "", "Z 14/03", "T", "C", "H", "Tip", "7.5", "HT", "10", "TVA", "TPS",
        null, null, "Reg", "-", null, "18:02");
    assertEquals("Salon\n\nT\n\nHT\n10\nC\nH\nTip\n7.5\nTVA\nTPS\nReg\n-\n18:02\n<cut>", nextJob(printer));
    // Successful prints send no events.
    assertEquals(Arrays.asList(), events);
  }

  @Test
  public void failedConnectionsReachJavaScriptAndJobsNeedAUsableConnection() throws Exception {
    PLStarPrinterModule module = startApp();
    // No printer: the caller asked for the failure; a job with no port found before stays silent.
    module.attemptConnection(true);
    module.printReceipt("Salon", "", "", "");
    // Only the requested failure was reported; the receipt sent no event of its own.
    assertEquals(Arrays.asList(ERROR), events);

    FakeStarPrinter printer = FakeStarPrinter.attach();
    // With no manager, a job searches afresh: it is dropped, and the printer found is connected.
    module.printReceipt("Salon", "", "", "lost");
    await(() -> connections() == 1);
    module.printReceipt("Salon", "", "", "kept");
    assertTrue(nextJob(printer).contains("kept"));
    // Still only one error, so the dropped "lost" receipt reported nothing.
    assertEquals(Arrays.asList(ERROR), events);

    // Found but not yet connected: the job is dropped with a connection error.
    PLStarPrinterModule other = startApp();
    other.attemptConnection(false);
    other.openCashDrawer();
    // The second error comes from the drawer command on the other module, sent while that module
    // was still connecting.
    assertEquals(Arrays.asList(ERROR, ERROR), events);
    await(() -> connections() == 2);
    // The dropped drawer command was never queued, so it does not print later.
    assertEquals(Arrays.asList(), printer.takeJobs());
  }

  @Test
  public void aNewConnectionOrAFailedWriteLetsTheOldManagerGo() throws Exception {
    FakeStarPrinter printer = FakeStarPrinter.attach();
    PLStarPrinterModule module = startApp();
    module.attemptConnection(false);
    await(() -> connections() == 1);
    // Connecting again disconnects the manager in place before the next one connects.
    module.attemptConnection(false);
    await(() -> connections() == 2);
    // Exactly one disconnect was logged, for the manager that was replaced.
    assertEquals(1, logged("Disconnected!"));
    module.printReceipt("Salon", "", "", "second");
    assertTrue(nextJob(printer).contains("second"));

    // A failed write replaces the manager too: later jobs print on the new connection.
    printer.failNextJob();
    module.printReceipt("Salon", "", "", "failed");
    // The failed write leads to a third connection.
    await(() -> connections() == 3);
    module.printReceipt("Salon", "", "", "kept");
    assertTrue(nextJob(printer).contains("kept"));
    // The failed write is the only source of the single error event.
    assertEquals(Arrays.asList(ERROR), events);
  }
}
