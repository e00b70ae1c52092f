// Part of the stand-in for the Tencent UGC SDK (camera, encoder and renderer are native and can't
// run here): writes a minimal valid MP4 container (ftyp, moov with one video track of the given
// duration and no samples, empty mdat) and reads the duration back from any MP4's mvhd box.
package com.tencent.ugc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Mp4File {
    /** Compatible brand that marks a file written here (it holds no samples to cut). */
    private static final String MARK = "txsd";

    private Mp4File() {
    }

    static void write(File out, long durationMs) throws IOException {
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        int d = (int) Math.max(0, durationMs);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, d, 0x10000), shorts(0x100, 0), ints(0, 0), ints(matrix), ints(0, 0, 0, 0, 0, 0, 2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, d, 0, 0), shorts(0, 0, 0, 0), ints(matrix), ints(720 << 16, 1280 << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, d), shorts(0x55c4, 0));
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes("US-ASCII"), ints(0, 0, 0), new byte[1]);
        byte[] vmhd = box("vmhd", ints(1), shorts(0, 0, 0, 0));
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        byte[] stbl = box("stbl", box("stsd", ints(0, 0)), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", vmhd, dinf, stbl)));
        OutputStream os = new FileOutputStream(out);
        try {
            os.write(box("ftyp", "isom".getBytes("US-ASCII"), ints(0x200), "isommp41".getBytes("US-ASCII"), MARK.getBytes("US-ASCII")));
            os.write(box("moov", mvhd, trak));
            os.write(box("mdat"));
        } finally {
            os.close();
        }
    }

    /** True when the file was written by {@link #write}. */
    static boolean isOwn(File f) {
        byte[] head = head(f, 32);
        return head != null && new String(head, java.nio.charset.StandardCharsets.US_ASCII).contains(MARK);
    }

    /** The duration in ms from the file's mvhd box, or 0 when it can't be read. */
    static long durationMs(File f) {
        byte[] b = head(f, 64 * 1024);
        if (b == null) {
            return 0;
        }
        for (int i = 4; i + 32 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean v1 = b[i + 4] == 1;
                int p = i + (v1 ? 24 : 16);
                long scale = u32(b, p);
                long dur = v1 ? (u32(b, p + 4) << 32) | u32(b, p + 8) : u32(b, p + 4);
                return scale == 0 ? 0 : dur * 1000 / scale;
            }
        }
        return 0;
    }

    private static long u32(byte[] b, int p) {
        return ((b[p] & 0xffL) << 24) | ((b[p + 1] & 0xffL) << 16) | ((b[p + 2] & 0xffL) << 8) | (b[p + 3] & 0xffL);
    }

    private static byte[] head(File f, int max) {
        if (f == null || !f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[(int) Math.min(max, f.length())];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return buf;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.write(p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeInt(body.size() + 8);
        dos.write(type.getBytes("US-ASCII"));
        body.writeTo(dos);
        return out.toByteArray();
    }

    private static byte[] ints(int... v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        for (int i : v) {
            dos.writeInt(i);
        }
        return out.toByteArray();
    }

    private static byte[] shorts(int... v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        for (int i : v) {
            dos.writeShort(i);
        }
        return out.toByteArray();
    }
}
