package com.fensaren.orderpin.print.service

import com.fensaren.data.printer.repository.PrinterRepository

/** The print work DAO under the getter name the printer status service uses. */
fun PrinterRepository.getPrinterWorkDao() = printerWorkDao
