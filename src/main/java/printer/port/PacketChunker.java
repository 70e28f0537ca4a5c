/*
 * Repacks outgoing bytes into fixed 245-byte packets kept in static state instead of sending them.
 * Byte 0 holds a marker (0xAA for the last packet, 0xBB once another follows) and byte 1 a length.
 * Up to 242 payload bytes start at offset 2, followed by 0xFF. sendData appends across calls, so
 * one call's bytes can finish a packet the previous call began, and every instance shares the same
 * packets.
 */
package printer.port;

import java.util.ArrayList;
import java.util.List;

import channel.IConnectListener;
import channel.TspChannel;

public class PacketChunker implements TspChannel {

    public static ArrayList<byte[]> packets = new ArrayList<>();
    /**
     * Next free index in the last packet; the payload runs from 2 to 243, so 244 means full.
     */
    public static int fillLength = 0;

    public static void startPacket() {
        byte[] packet = new byte[245];
        packet[0] = (byte) 0xAA; // Last packet marker, replaced by 0xBB when another packet follows
        packets.add(packet);
        fillLength = 2;
    }

    public static void fillPackets(byte[] data, int from) {
        byte[] packet = packets.get(packets.size() - 1);
        // Fills the packet to 242 payload bytes and sets byte 1 to 0xF2, which is 242. With
        // fillLength 102 and a 200-byte array, freeLen is 142, and the remaining 58 bytes go to a
        // new packet through appendTail, with byte 1 set to 58 and 0xFF at index 60.
        int freeLen = 244 - fillLength;
        System.arraycopy(data, from, packet, fillLength, freeLen); // Fill rest of previous packet
        packet[244] = (byte) 0xFF; // EG indicator
        fillLength += freeLen;
        packet[1] = (byte) 0xF2;
        if (data.length - from - freeLen > 0) {
            packet[0] = (byte) 0xBB;
            startPacket();
            if (data.length - from - freeLen >= 242) {
                fillPackets(data, from + freeLen);
            } else {
                appendTail(data, from + freeLen);
            }
        }
    }

    public static List<byte[]> getPackets() {
        return packets;
    }

    public static void appendTail(byte[] data, int from) {
        byte[] packet = packets.get(packets.size() - 1);
        System.arraycopy(data, from, packet, fillLength, data.length - from);
        fillLength += (data.length - from);
        packet[1] = (byte) (fillLength - 2);
        packet[fillLength] = (byte) 0xFF;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void connect(String address, IConnectListener callback) {

    }

    @Override
    public void sendDataList(List<byte[]> data) {
        for (byte[] d : data) {
            sendData(d);
        }
    }

    @Override
    public void sendData(byte[] data) {
        // A packet left full by the previous call gets 0xBB only now, when more data arrives, so
        // the final full packet keeps 0xAA.
        if (packets.isEmpty()) { // No packet started yet
            startPacket();
        } else if (fillLength == 244) {
            // complete the last packet, start a new one
            byte[] lastPacket = packets.get(packets.size() - 1);
            lastPacket[0] = (byte) 0xBB;
            startPacket();
        }
        if (data.length + fillLength >= 244) {
            fillPackets(data, 0);
        } else {
            appendTail(data, 0);
        }
    }

    @Override
    public void close() {

    }
}
