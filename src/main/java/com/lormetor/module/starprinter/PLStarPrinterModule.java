/*
 * Bridges a Star printer with a barcode reader to React Native JavaScript. attemptConnection looks
 * for a port over USB, then Bluetooth, and builds a StarIoExtManager for it. The manager's
 * connection callbacks and the listener keep connectionSuccess current, and onDisconnected
 * reconnects whichever manager is current. Each print method turns its string arguments into a
 * StarPRNT command buffer and hands it to sendCommand. sendCommand refuses to write while the
 * connection is down, rebuilds the connection when no manager or port exists, and writes
 * otherwise. Failures reach JavaScript as STAR_PRINTER_CONNECTION_ERROR events, and scanned
 * barcodes as STAR_PRINTER_RECEIVED_BARCODE events.
 */
package com.lormetor.module.starprinter;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lormetor.MainApplication;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.IConnectionCallback;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;

import java.util.List;

/**
 * The module also serves as the connection callback passed to connect and disconnect, so
 * onConnected and onDisconnected run for every manager it creates.
 */
@ReactModule(name = PLStarPrinterModule.NAME)
public class PLStarPrinterModule extends ReactContextBaseJavaModule implements IConnectionCallback {

    /**
     * Name under which JavaScript finds the module; both the annotation and getName use it.
     */
    public static final String NAME = "PLStarPrinter";
    /**
     * Current manager; it is replaced each time attemptConnection has a port name, and it stays
     * null until the first port is found.
     */
    private StarIoExtManager starManager;
    /**
     * Port of the printer in use; attemptConnection searches only while this is null, so callers
     * set it to null to force a new search.
     */
    private String portName;

    private ReactContext context;
    /**
     * Records which transport produced portName; sendCommand checks the matching flag against
     * connectionSuccess before writing.
     */
    private boolean isUsbConnection = false;
    private boolean isBlueToothConnection = false;
    /**
     * Set by onConnected and by the accessory callbacks; a write is refused while it is false on a
     * USB or Bluetooth connection.
     */
    private boolean connectionSuccess = false;

    public PLStarPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    /**
     * Exposed to JavaScript; shouldEmitOnFailure decides whether a failed search or an unexpected
     * error is reported, while permission and port errors are always reported.
     */
    @ReactMethod
    public void attemptConnection(boolean shouldEmitOnFailure) {
        try {
            // A port that is already known skips both searches, so calling this again only
            // rebuilds the manager for the same port.
            if (portName == null) {
                searchPortName("USB:");
                if (portName != null){
                    isUsbConnection = true;
                }
            }

            // Bluetooth is tried only when USB found nothing; the USB flag is cleared first so an
            // earlier USB result does not stick.
            if (portName == null) {
                isUsbConnection = false;
                searchPortName("BT:");
                if (portName != null){
                    isBlueToothConnection = true;
                }
            }

            if (portName != null) {
                StarIoExtManager previous = starManager;
                // The barcode-reader type makes the listener receive scans; the remaining
                // arguments are the port settings string ";l", the timeout 30000 and the current
                // activity.
                starManager = new StarIoExtManager(StarIoExtManager.Type.WithBarcodeReader,
                        portName, ";l", 30000, context.getCurrentActivity());
                // The listener is attached before connect or disconnect runs, so it is in place
                // when the new manager connects.
                starManager.setListener(starManagerListener);
                // A manager in place lets its port go first; onDisconnected then connects this one.
                if (previous != null) {
                    previous.disconnect(this);
                } else {
                    starManager.connect(this);
                }
            }

            Log.i("PLANITY", String.format("Bluetooth: %s,  UsbConnection: %s, portName: %s", isBlueToothConnection, isUsbConnection, portName));

            // Only the case where neither search found a port reaches here with portName still
            // null.
            if (portName == null && shouldEmitOnFailure) {
                emitConnectionFailure("");
            }
        } catch (SecurityException e) {
            // Raised by searchPortName when the platform denies port access, and reported with its
            // own type whatever the flag says.
            emitConnectionFailure("STAR_PRINTER_PERMISSIONS_NEEDED_ERROR");
        } catch (StarIOPortException e) {
            // Port errors are reported even when shouldEmitOnFailure is false.
            emitConnectionFailure("");
        } catch (Exception e) {
            // Other failures follow the flag, so the reconnect that sendCommand starts with false
            // after a write error stays silent.
            if (shouldEmitOnFailure) {
                emitConnectionFailure("");
            }
        }
    }

    // Keeps the last port found for the given protocol
    private void searchPortName(String type) throws StarIOPortException {
        try {
            // searchPrinter takes a protocol prefix, "USB:" or "BT:" here, together with the
            // application context.
            List<PortInfo> portList = StarIOPort.searchPrinter(type, MainApplication.getAppContext());

            // An empty list leaves portName unchanged, and it is null whenever attemptConnection
            // calls this method.
            for (PortInfo portInfo : portList) {
                portName = portInfo.getPortName();
            }
        } catch (SecurityException e) {
            // Rethrown so attemptConnection can report STAR_PRINTER_PERMISSIONS_NEEDED_ERROR; any
            // other failure, StarIOPortException included, is only logged, and the caller carries
            // on as if no port was found.
            throw e;
        } catch (Exception e) {
            Log.i("PLANITY", String.format("Unable to find printer on protocol %s: %s", type, e.getMessage()));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void onConnected(ConnectResult connectResult) {
        // Any result other than Failure counts as connected.
        if (connectResult == ConnectResult.Failure) {
            connectionSuccess = false;
            Log.i("PLANITY", "Connection failure!");
        } else {
            connectionSuccess = true;
            Log.i("PLANITY", "Connected!");
        }
    }

    @Override
    public void onDisconnected() {
        // Runs for every disconnect, not only the handover in attemptConnection, so the current
        // manager always tries to connect again afterward; starManager is assigned before any
        // connect or disconnect passes this module as the callback.
        connectionSuccess = false;
        Log.i("PLANITY", "Disconnected!");
        starManager.connect(this);
    }

    /**
     * Every status change is logged; only the three accessory callbacks change connectionSuccess,
     * and only onBarcodeDataReceive reaches JavaScript.
     */
    private final StarIoExtManagerListener starManagerListener = new StarIoExtManagerListener() {

        @Override
        public void onPrinterImpossible() {
            Log.i("PLANITY", "onPrinterImpossible");
        }

        @Override
        public void onPrinterOnline() {
            Log.i("PLANITY", "onPrinterOnline");
        }

        @Override
        public void onPrinterOffline() {
            Log.i("PLANITY", "onPrinterOffline");
        }

        @Override
        public void onPrinterPaperReady() {
            Log.i("PLANITY", "onPrinterPaperReady");
        }

        @Override
        public void onPrinterPaperNearEmpty() {
            Log.i("PLANITY", "onPrinterPaperNearEmpty");
        }

        @Override
        public void onPrinterPaperEmpty() {
            Log.i("PLANITY", "onPrinterPaperEmpty");
        }

        @Override
        public void onPrinterCoverOpen() {
            Log.i("PLANITY", "onPrinterCoverOpen");
        }

        @Override
        public void onPrinterCoverClose() {
            Log.i("PLANITY", "onPrinterCoverClose");
        }

        @Override
        public void onCashDrawerOpen() {
            Log.i("PLANITY", "onCashDrawerOpen");
        }

        @Override
        public void onCashDrawerClose() {
            Log.i("PLANITY", "onCashDrawerClose");
        }

        @Override
        public void onBarcodeReaderImpossible() {
            Log.i("PLANITY", "onBarcodeReaderImpossible");
        }

        @Override
        public void onBarcodeReaderConnect() {
            Log.i("PLANITY", "onBarcodeReaderConnect");
        }

        @Override
        public void onBarcodeReaderDisconnect() {
            Log.i("PLANITY", "onBarcodeReaderDisconnect");
        }

        @Override
        public void onAccessoryConnectSuccess() {
            // Accessory events drive the same flag as onConnected, so a later failure or
            // disconnect blocks writes in sendCommand until the next success arrives.
            connectionSuccess = true;
            Log.i("PLANITY", "onAccessoryConnectSuccess");
        }

        @Override
        public void onAccessoryConnectFailure() {
            connectionSuccess = false;
            Log.i("PLANITY", "onAccessoryConnectFailure");
        }

        @Override
        public void onAccessoryDisconnect() {
            connectionSuccess = false;
            Log.i("PLANITY", "onAccessoryDisconnect");
        }

        @Override
        public void onBarcodeDataReceive(byte[] data) {

            Log.i("PLANITY", "onBarcodeDataReceive");

            // The bytes decode with the platform default charset; split drops trailing empty
            // strings, so "123\r\n456\r\n" yields ["123", "456"] and "123" alone yields ["123"].
            String barCode = new String(data);
            String[] barCodes = barCode.split("\r\n");

            WritableArray wArray = new WritableNativeArray();

            for (String string : barCodes) {
                wArray.pushString(string);
            }

            WritableMap params = Arguments.createMap();
            params.putArray("barCodes", wArray);

            // JavaScript receives a map that holds the list under "barCodes".
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("STAR_PRINTER_RECEIVED_BARCODE", params);
        }
    };


    /**
     * Every print method and openCashDrawer ends here; nothing is returned, so failures surface
     * only as STAR_PRINTER_CONNECTION_ERROR events.
     */
    private void sendCommand(ICommandBuilder commandBuilder) {
        Log.i("PLANITY", "Sending command to printer");

        // A known transport with no live connection is refused at once instead of being written
        // to, and no reconnect starts from this branch.
        if (isUsbConnection && !connectionSuccess) {
            Log.i("PLANITY", "isUsbConnection && !connectionSuccess");
            emitConnectionFailure("");
            return;
        }

        if (isBlueToothConnection && !connectionSuccess && portName != null) {
            Log.i("PLANITY", "isBlueToothConnection && !connectionSuccess");
            emitConnectionFailure("");
            return;
        }

        // With no manager, clearing portName forces a fresh search, and a failure is reported only
        // if a port name was known before. Example: if portName is null here, the search runs with
        // false, nothing is emitted, and this job is dropped.
        if (starManager == null) {
            Log.i("PLANITY", "starManager is null");
            Boolean shouldEmitOnFailure = portName != null;
            portName = null;
            attemptConnection(shouldEmitOnFailure);
            return;
        }

        StarIOPort port = null;
        try {
            port = starManager.getPort();

            // The same recovery runs when the manager holds no open port, and the job that
            // triggered it is not retried.
            if (port == null) {
                Log.i("PLANITY", String.format("Got null port (portName: %s)", portName));
                Boolean shouldEmitOnFailure = portName != null;
                portName = null;
                attemptConnection(shouldEmitOnFailure);
                return;
            }

            try {
                // Waits 200 ms before each write; an interrupt is swallowed and the write goes
                // ahead.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Do nothing
            }

            byte[] commandByte = commandBuilder.getCommands();
            port.writePort(commandByte, 0, commandByte.length);
            Log.i("PLANITY", "Command sent to the printer");
        } catch (Exception commandException) {
            Log.i("PLANITY", "commandException");
            Log.e("PLANITY", commandException.getMessage());
            // The failure is reported here, which is why the reconnect below passes false and
            // avoids a second event.
            emitConnectionFailure("");
            // Any write error releases the port and replaces the manager, so later jobs go to a
            // new connection and not to a released port.
            try {
                // port is still null when getPort itself threw; any error from the release is only
                // logged.
                StarIOPort.releasePort(port);
            } catch (Exception portReleaseException) {
                Log.i("PLANITY", "portReleaseException");
                Log.e("PLANITY", portReleaseException.getMessage());
            }
            // portName is still set, so attemptConnection skips the search and builds a new
            // manager for the same port, disconnecting the old one first.
            attemptConnection(false);
        }
    }

    /**
     * Prints a centered header of bold title, phone and address, then one block per entry of
     * linesArray. Each entry is itself an array whose first string prints bold and the rest plain,
     * one per line. Example: [["Mon", "Cut", "Color"]] prints Mon in bold, then Cut and Color,
     * then three line feeds.
     */
    @ReactMethod
    public void printTechnicalForm(String title, String address, ReadableArray linesArray, String phoneNumber) {
        Log.i("PLANITY", "Printing Technical Form");

        // getBytes uses the platform default charset, which is UTF-8 on Android and so matches the
        // UTF-8 code page set below.
        byte[] titleData = title.getBytes();
        byte[] phoneData = phoneNumber.getBytes();
        byte[] addressData = address.getBytes();

        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);

        // beginDocument and endDocument bracket every print job, with the partial cut placed just
        // before endDocument.
        builder.beginDocument();

        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.appendEmphasis(true);
        builder.append(titleData);
        builder.appendLineFeed(1);

        builder.appendEmphasis(false);
        builder.append(phoneData);
        builder.appendLineFeed(1);

        builder.append(addressData);
        builder.appendLineFeed(3);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);

        // An empty linesArray prints only the header and the cut; index 0 of each entry is read
        // without checking the entry's size.
        for (int i = 0; i < linesArray.size(); i++) {
            ReadableArray currentLine = linesArray.getArray(i);
            builder.appendEmphasis(true);
            String currentLineDate = currentLine.getString(0);
            builder.append(currentLineDate.getBytes());
            builder.appendLineFeed(1);

            builder.appendEmphasis(false);
            for (int j = 1; j < currentLine.size(); j++) {
                String currentSubLine = currentLine.getString(j);
                builder.append(currentSubLine.getBytes());
                builder.appendLineFeed(1);
            }

            builder.appendLineFeed(3);
        }

        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        builder.endDocument();

        sendCommand(builder);
    }

    /**
     * Every argument must be non-null, since getBytes is called on each one.
     */
    @ReactMethod
    public void printReceipt(String salonName, String date, String title, String receipt) {
        Log.i("PLANITY", "Printing Receipt");

        byte[] salonNameData = salonName.getBytes();
        byte[] dateData = date.getBytes();
        byte[] titleData = title.getBytes();
        byte[] receiptData = receipt.getBytes();

        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);
        builder.beginDocument();

        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.appendEmphasis(true);
        builder.append(salonNameData);
        builder.appendLineFeed(1);

        builder.appendEmphasis(false);
        // No line feed is appended between date and title, and the receipt text gets no trailing
        // feed before the cut.
        builder.append(dateData);
        builder.appendEmphasis(true);

        builder.append(titleData);
        builder.appendLineFeed(1);
        builder.appendEmphasis(false);

        builder.append(receiptData);

        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        sendCommand(builder);
    }

    /**
     * The shortest job: bold salon details, plain date, then the cut; it logs the same message as
     * printReceipt.
     */
    @ReactMethod
    public void printChangeMachineReceipt(String salonDetails, String date) {
        Log.i("PLANITY", "Printing Receipt");

        byte[] salonDetailsData = salonDetails.getBytes();
        byte[] dateData = date.getBytes();

        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);
        builder.beginDocument();

        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.appendEmphasis(true);
        builder.append(salonDetailsData);
        builder.appendLineFeed(1);

        builder.appendEmphasis(false);
        builder.append(dateData);
        builder.appendLineFeed(1);

        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        sendCommand(builder);
    }

    @ReactMethod
    public void printGiftVoucher(String salonDetails, String salonAddress, String salonPhone, String text, String saleDescription) {
        Log.i("PLANITY", "Printing Gift Voucher");

        byte[] salonDetailsData = salonDetails.getBytes();
        byte[] salonAddressData = salonAddress.getBytes();
        byte[] salonPhoneData = salonPhone.getBytes();
        byte[] textData = text.getBytes();
        byte[] saleDescriptionData = saleDescription.getBytes();

        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);
        builder.beginDocument();

        // Double height is set once before any text and never cleared, so the whole voucher prints
        // at that height.
        builder.appendMultipleHeight(2);

        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.appendEmphasis(true);
        builder.append(salonDetailsData);
        builder.appendLineFeed(1);

        builder.appendEmphasis(false);
        builder.append(salonAddressData);

        // Emphasis is switched on before the feed so that the phone line prints bold; the address
        // has no feed of its own.
        builder.appendEmphasis(true);
        builder.appendLineFeed(1);
        builder.append(salonPhoneData);
        builder.appendLineFeed(1);

        builder.appendEmphasis(false);
        builder.append(textData);
        builder.appendLineFeed(1);
        builder.append(saleDescriptionData);

        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        sendCommand(builder);
    }

    /**
     * Ten arguments are dereferenced without a null check and must be non-null: salonDetails and
     * turnover through tpsRates. The other eight may be null and become empty arrays.
     */
    @ReactMethod
    public void printZReceipt(
            String salonDetails,
            String salonAddress,
            String reportDate,
            String turnover,
            String cStateTax,
            String hTtcAllTax,
            String tipSales,
            String ht7_5TaxesRates,
            String tcha,
            String ht10taxesRates,
            String tvaSales,
            String tpsRates,
            String tvqRates,
            String taxesRates,
            String cashRegister,
            String blank,
            String bottomBarcode,
            String clock) {

        Log.i("PLANITY", "Printing ZReceipt");

        byte[] salonDetailsData = salonDetails.getBytes();

        byte[] salonAddressData = salonAddress != null ? salonAddress.getBytes() : new byte[0];
        byte[] reportDateData = reportDate != null ? reportDate.getBytes() : new byte[0];

        byte[] turnoverData = turnover.getBytes();
        byte[] cStateTaxData = cStateTax.getBytes();
        byte[] hTtcAllTaxData = hTtcAllTax.getBytes();
        byte[] tipSalesData = tipSales.getBytes();
        byte[] ht7_5TaxesRatesData = ht7_5TaxesRates.getBytes();
        byte[] tchaData = tcha.getBytes();
        byte[] ht10taxesRatesData = ht10taxesRates.getBytes();
        byte[] tvaSalesData = tvaSales.getBytes();
        byte[] tpsRatesData = tpsRates.getBytes();
        byte[] tvqRatesData = tvqRates != null ? tvqRates.getBytes() : new byte[0];
        byte[] taxesRatesData = taxesRates != null ? taxesRates.getBytes() : new byte[0];
        byte[] cashRegisterData = cashRegister != null ? cashRegister.getBytes() : new byte[0];
        byte[] blankData = blank != null ? blank.getBytes() : new byte[0];
        byte[] bottomBarcodeData = bottomBarcode != null ? bottomBarcode.getBytes() : new byte[0];
        byte[] clockData = clock != null ? clock.getBytes() : new byte[0];

        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);
        builder.beginDocument();

        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);

        builder.appendEmphasis(true);
        builder.append(salonDetailsData);

        // Address and date print only when the address is non-empty, so a date sent without an
        // address is dropped.
        if (salonAddressData.length > 0) {
            builder.appendLineFeed(2);
            builder.append(salonAddressData);
            builder.appendLineFeed(1);
            builder.append(reportDateData);
        }

        // Lines print in a fixed order that differs from the parameter order, with tcha before
        // ht10taxesRates and both before cStateTax, and emphasis alternates between bold and plain
        // line by line.
        builder.appendLineFeed(2);
        builder.append(turnoverData);
        builder.appendLineFeed(2);
        builder.append(tchaData);
        builder.appendEmphasis(false);
        builder.appendLineFeed(1);
        builder.append(ht10taxesRatesData);
        builder.appendEmphasis(true);
        builder.appendLineFeed(1);
        builder.append(cStateTaxData);
        builder.appendEmphasis(false);
        builder.appendLineFeed(1);
        builder.append(hTtcAllTaxData);
        builder.appendEmphasis(true);
        builder.appendLineFeed(1);
        builder.append(tipSalesData);
        builder.appendEmphasis(false);
        builder.appendLineFeed(1);
        builder.append(ht7_5TaxesRatesData);
        builder.appendEmphasis(true);
        builder.appendLineFeed(1);
        builder.append(tvaSalesData);
        builder.appendEmphasis(false);

        builder.appendLineFeed(1);
        builder.append(tpsRatesData);
        // Each optional line sets its own emphasis, so it keeps the same style whichever earlier
        // optional lines were skipped; an empty string is skipped just like null.
        if (tvqRatesData.length > 0) {
            builder.appendEmphasis(true);
            builder.appendLineFeed(1);
            builder.append(tvqRatesData);
        }

        if (taxesRatesData.length > 0) {
            builder.appendEmphasis(false);
            builder.appendLineFeed(1);
            builder.append(taxesRatesData);
        }

        if (cashRegisterData.length > 0) {
            builder.appendEmphasis(true);
            builder.appendLineFeed(1);
            builder.append(cashRegisterData);
        }

        if (blankData.length > 0) {
            builder.appendEmphasis(false);
            builder.appendLineFeed(1);
            builder.append(blankData);
        }

        if (bottomBarcodeData.length > 0) {
            builder.appendEmphasis(true);
            builder.appendLineFeed(1);
            builder.append(bottomBarcodeData);
        }

        if (clockData.length > 0) {
            builder.appendEmphasis(false);
            builder.appendLineFeed(1);
            builder.append(clockData);
        }

        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        sendCommand(builder);
    }

    @ReactMethod
    public void openCashDrawer() {
        Log.i("PLANITY", "Opening Cash Drawer");
        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);
        // A single raw byte, with no beginDocument, endDocument or cut, goes through the same
        // sendCommand checks as a print job.
        builder.append(new byte[] { 0x07 });
        sendCommand(builder);
    }

    /**
     * errorType is "" for generic failures and STAR_PRINTER_PERMISSIONS_NEEDED_ERROR for denied
     * access; JavaScript receives it under the "errorType" key.
     */
    private void emitConnectionFailure(String errorType) {
        Log.i("PLANITY", "Emitting connexion failure of type " + errorType);

        WritableMap errorInfo = Arguments.createMap();
        errorInfo.putString("errorType", errorType);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("STAR_PRINTER_CONNECTION_ERROR", errorInfo);
    }
}
