/*
 * Declares the entry point the service's component implements, plus static setters that assign
 * each dependency to a PrinterStatusService field. These assignments only compile while those
 * fields stay visible to this package.
 */
package com.fensaren.orderpin.print.service;

import app.printer.status.PrintStatusWorkListRepository;

import com.fensaren.data.printer.repository.PrinterRepository;
import com.fensaren.data.user.repository.UserRepository;

/**
 * Hilt_PrinterStatusService casts its generated component to this interface. The static methods
 * set the service's @Inject fields.
 */
public interface PrinterStatusServiceInjector {
  void injectPrinterStatusService(PrinterStatusService printerStatusService);

  static void injectUserRepository(PrinterStatusService instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  static void injectPrinterRepository(PrinterStatusService instance, PrinterRepository printerRepository) {
    instance.printerRepository = printerRepository;
  }

  /**
   * The PrintStatusWorkListRepository is stored in the field printerStatusRepository.
   */
  static void injectPrintWorkQueue(PrinterStatusService instance, PrintStatusWorkListRepository printerStatusRepository) {
    instance.printerStatusRepository = printerStatusRepository;
  }
}
