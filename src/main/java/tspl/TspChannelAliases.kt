package tspl

/** The TSPL printer channel (channel.TspChannel / TspChannelFactory) under the package the label printer imports. */
typealias TspChannel = channel.TspChannel

typealias TspChannelFactory = channel.TspChannelFactory
