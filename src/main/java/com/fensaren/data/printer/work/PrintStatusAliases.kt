package com.fensaren.data.printer.work

import app.printer.status.PrintStatusWorkListRepository
import com.fensaren.data.printer.repository.PrinterRepository

/*
 * The print status view model reads the repositories' properties through getter names; these are
 * those getters.
 */

fun PrinterRepository.getPrinterWorkDao() = printerWorkDao

fun PrintStatusWorkListRepository.getWorkFlow() = workFlow

fun PrintStatusWorkListRepository.getSelectedPrintSn() = selectedPrintSn

fun PrintStatusWorkListRepository.getPrinterList() = printerList

fun PrintStatusWorkListRepository.getPrinterMap() = printerMap
