// Stand-in for the Brother label-printer SDK's error results (renamed com.obvovan.sdk.lmprinter; the
// SDK is a local AAR, not served).
package com.obvovan.sdk.lmprinter

class OpenChannelError(val code: ErrorCode) {
    enum class ErrorCode {
        NoError,
        OpenStreamFailure,
        Timeout,
        PrinterNotSupported,
    }
}

class GetStatusError(val code: ErrorCode) {
    enum class ErrorCode {
        NoError,
        PrinterStatusErrorNoResponse,
        ChannelNotOpen,
        UnknownError,
    }
}

class PrintError(val code: ErrorCode, val errorDescription: String = "") {
    enum class ErrorCode {
        NoError,
        PrintSettingsError,
        FilepathURLError,
        PDFPageError,
        PrintSettingsNotSupportError,
        DataBufferError,
        PrinterModelError,
        CanceledByUser,
        ChannelTimeout,
        SetModelError,
        UnsupportedFile,
        SetMarginError,
        SetLabelSizeError,
        CustomPaperSizeError,
        SetLengthError,
        TubeSettingError,
        ChannelErrorStreamStatusError,
        ChannelErrorUnsupportedChannel,
        PrinterStatusErrorPaperEmpty,
        PrinterStatusErrorCoverOpen,
        PrinterStatusErrorBusy,
        PrinterStatusErrorPrinterTurnedOff,
        PrinterStatusErrorBatteryWeak,
        PrinterStatusErrorExpansionBufferFull,
        PrinterStatusErrorCommunicationError,
        PrinterStatusErrorPaperJam,
        PrinterStatusErrorMediaCannotBeFed,
        PrinterStatusErrorOverHeat,
        PrinterStatusErrorHighVoltageAdapter,
        PrinterStatusErrorUnknownError,
        UnknownError,
    }
}

class PrinterSearchError(val code: ErrorCode) {
    enum class ErrorCode {
        NoError,
        Canceled,
        AlreadySearching,
        UnsupportedFunction,
        PermissionDenied,
        InterfaceInactive,
        InterfaceUnsupported,
        UnknownError,
    }
}
