/*
 * Declares the package-private set of printer operations: status and information queries, template
 * removal, file and data transfers, printing of images, PDFs and templates, sending raw data or
 * PRN files, and reading or updating printer configuration. Each information query returns a
 * RequestPrinterInfoResult typed by the value it carries. Each transfer returns a Transfer.Result
 * with the same type parameter as its progress callback. Each print and send call returns a
 * PrintError. startCommunication and endCommunication return a boolean, and cancel takes no
 * arguments and returns nothing.
 */
package com.obvovan.sdk.lmprinter;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.BatteryInfo;
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import eg.a_2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

interface PrinterService {
    GetStatusResult getStatus();

    RequestPrinterInfoResult<String> requestMediaVersion();

    RequestPrinterInfoResult<Integer> requestIsBootMode();

    RequestPrinterInfoResult<Integer> requestInternalModelFlag();

    RequestPrinterInfoResult<String>requestMainFirmVersion();

    RequestPrinterInfoResult<String>requestBluetoothFirmVersion();

    RequestPrinterInfoResult<String>requestSerialNumber();

    RequestPrinterInfoResult<String>requestSystemReport();

    RequestPrinterInfoResult<ArrayList<PtouchDeviceDependedDataHeader>>requestPtouchDeviceDependedDataHeaderList();

    RequestPrinterInfoResult<ArrayList<PtouchTemplateInfo>> requestTemplateInfoList();

    RequestPrinterInfoResult<BatteryInfo> requestBatteryInfo();

    /**
     * Takes template keys as a list of Integer and returns RemoveTemplate's own Result type rather
     * than a PrintError.
     */
    RemoveTemplate.Result removeTemplateWithKeys(List<Integer> keys);

    Transfer.Result<String> transferTemplateFiles(List<String> paths,
                                                  PrinterDriver.TransferProgressCallback<String> callback);

    Transfer.Result<String> transferFirmwareFiles(List<String> paths,
                                                  PrinterDriver.TransferProgressCallback<String> callback);

    Transfer.Result<String> transferDatabaseFiles(List<String> paths,
                                                  PrinterDriver.TransferProgressCallback<String> callback);

    Transfer.Result<String> transferBinaryFiles(List<String> paths,
                                                PrinterDriver.TransferProgressCallback<String> callback);

    /**
     * Unlike the path-based transfers, this takes ByteBuffer items, so its result and callback are
     * typed by Integer instead of String.
     */
    Transfer.Result<Integer> transferBinaryData(List<ByteBuffer> data,
                                                PrinterDriver.TransferProgressCallback<Integer> callback);

    Transfer.Result<String> transferPrinterConfigurationFiles(List<String> paths,
                                                              PrinterDriver.TransferProgressCallback<String> callback);

    /**
     * The three printImage overloads take a Bitmap, a single path or a list of paths, each
     * together with PrintSettings.
     */
    PrintError printImage(Bitmap bitmap, PrintSettings settings);
    PrintError printImage(String path, PrintSettings settings);
    PrintError printImage(List<String> paths, PrintSettings settings);
    /**
     * Takes a list of a_2<Bitmap> values instead of bitmaps or paths.
     */
    PrintError printImageWithClosures(List<a_2<Bitmap>> build, PrintSettings settings);
    /**
     * Takes an int array of pages in addition to the source string; the next overload takes the
     * source alone.
     */
    PrintError printPDF(String src, int[] pages,
                        PrintSettings settings);
    PrintError printPDF(String src, PrintSettings settings);
    PrintError printPDF(List<String> paths, PrintSettings settings);
    /**
     * sendRawData and both sendPRNFile overloads take no PrintSettings, unlike the image and PDF
     * calls.
     */
    PrintError sendRawData(byte[] rawDataArray);
    PrintError sendPRNFile(String path);
    PrintError sendPRNFile(List<String> paths);
    /**
     * Template printing takes an Integer key, ITemplatePrintSettings instead of PrintSettings, and
     * a list of TemplateObjectReplacer values.
     */
    PrintError printTemplate(Integer templateKey, ITemplatePrintSettings options, ArrayList<TemplateObjectReplacer> replacers);

    /**
     * Configuration read and update each take an order object and return a result type of their
     * own.
     */
    PrinterConfigRequestResult requestPrinterConfig(PrinterConfigRequestOrder order);

    PrinterConfigUpdateResult updatePrinterConfig(PrinterConfigUpdateOrder order);

    void cancel();

    boolean startCommunication();

    boolean endCommunication();
}
