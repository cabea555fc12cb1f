/*
 * Stand-in media (part of StandinServer, for the tests and the start command): the short playable files that the
 * video hosts' stand-in serves as a video's streams. Each is mono 16-bit PCM at 8 kHz, which ExoPlayer plays
 * without a codec: a WAV file for a progressive stream, and fragmented MP4 ('sowt' samples) for the segments of an
 * HLS stream (an init segment and one fragment per segment).
 */
package com.mellevo.wonderpublish.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class Media {

    private static final int RATE = 8000;

    private Media() {
    }

    /** A mono 16-bit PCM WAV file of the given length at 8 kHz. */
    public static byte[] wav(int millis) {
        int data = RATE / 1000 * millis * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        for (int i = 0; i < data / 2; i++) {
            b.putShort((short) (i % 64 * 256));
        }
        return b.array();
    }

    /** The init segment of the fragmented MP4 stream: one audio track of 16-bit little-endian PCM. */
    static byte[] mp4Init() {
        byte[] sampleEntry = box("sowt", new byte[6], u16(1), new byte[8], u16(1), u16(16), new byte[4], u32(RATE << 16));
        byte[] stbl = box("stbl", full("stsd", 0, u32(1), sampleEntry), full("stts", 0, u32(0)),
                full("stsc", 0, u32(0)), full("stsz", 0, u32(0), u32(0)), full("stco", 0, u32(0)));
        byte[] minf = box("minf", full("smhd", 0, new byte[4]),
                box("dinf", full("dref", 0, u32(1), full("url ", 1))), stbl);
        byte[] mdia = box("mdia", full("mdhd", 0, new byte[8], u32(RATE), u32(0), u16(0x55c4), u16(0)),
                full("hdlr", 0, u32(0), ascii("soun"), new byte[12], ascii("Stand-in\0")), minf);
        byte[] trak = box("trak", full("tkhd", 7, new byte[8], u32(1), new byte[4], u32(0), new byte[8], u16(0), u16(0),
                u16(0x0100), u16(0), matrix(), u32(0), u32(0)), mdia);
        byte[] moov = box("moov", full("mvhd", 0, new byte[8], u32(1000), u32(0), u32(0x00010000), u16(0x0100),
                new byte[10], matrix(), new byte[24], u32(2)), trak,
                box("mvex", full("trex", 0, u32(1), u32(1), u32(0), u32(0), u32(0))));
        return join(box("ftyp", ascii("iso6"), u32(0), ascii("iso6"), ascii("mp41")), moov);
    }

    /** Fragment number sequence of the stream, millis long, starting at sequence * millis on the stream's clock. */
    static byte[] mp4Fragment(long sequence, int millis) {
        int frames = RATE / 1000 * millis;
        int perSample = RATE / 10;
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            pcm[2 * i + 1] = (byte) (i % 64);
        }
        // tfhd: base is the moof, default duration and size per sample (a tenth of a second of PCM)
        byte[] tfhd = full("tfhd", 0x020018, u32(1), u32(perSample), u32(perSample * 2));
        byte[] tfdt = full("tfdt", 0x01000000, ByteBuffer.allocate(8).putLong(sequence * frames).array());
        int moofSize = 8 + 16 + 8 + tfhd.length + tfdt.length + 20;
        byte[] trun = full("trun", 1, u32(frames / perSample), u32(moofSize + 8));
        byte[] moof = box("moof", full("mfhd", 0, u32((int) sequence + 1)), box("traf", tfhd, tfdt, trun));
        return join(moof, box("mdat", pcm));
    }

    private static byte[] matrix() {
        return join(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
    }

    /** A full box: version (the top byte of versionAndFlags) and flags before the content. */
    private static byte[] full(String type, int versionAndFlags, byte[]... content) {
        return box(type, join(u32(versionAndFlags), join(content)));
    }

    private static byte[] box(String type, byte[]... content) {
        byte[] body = join(content);
        return join(u32(8 + body.length), ascii(type), body);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] u32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] u16(int value) {
        return ByteBuffer.allocate(2).putShort((short) value).array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
