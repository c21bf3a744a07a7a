/*
 * Loads start-up settings from a packed resource and derives a device channel code. The
 * constructor reads the resource through readPackedResource, which unpacks it with decompressLzss
 * and pulls out one UTF string. splitFields then breaks that string at carets, and selected fields
 * go into static fields. The constructor also takes channelCode from the MIDlet-Description
 * property and finds its position in a fixed model list. Because every field is static, each new
 * instance overwrites the values the previous one set.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class AppConfig {
    private static String version;
    public static int count;
    public static String serverUrl;
    private static String channel;
    /**
     * Empty until the constructor runs; GameCanvas reads it when choosing which link to open.
     */
    public static String channelCode = "";

    public AppConfig(MIDlet midlet, String channel) {
        this.channel = channel;

        // 读取并拆分打包的参数资源
        String flag = "/sy.y";
        String version = readPackedResource(flag);
        // The unpacked string must hold at least nine caret-terminated fields, or the indexing
        // below throws. A null from readPackedResource fails inside splitFields.
        String[] params = splitFields(version);
        this.version = params[1];
        // Integer.parseInt throws NumberFormatException if the fourth field is not a plain
        // decimal, and nothing here catches it.
        count = Integer.parseInt(params[3]);
        params[4].compareTo("true");
        serverUrl = params[8];

        String modelName = null;
        String description = midlet.getAppProperty("MIDlet-Description");
        try {
            // Takes the text after the last comma, trimmed; with no comma, lastIndexOf gives -1,
            // so the whole description is used. A missing property leaves description null, and
            // the resulting NullPointerException falls to the default.
            channelCode = description.substring(description.lastIndexOf(',') + 1, description.length()).trim();
        } catch (Exception e) {
            channelCode = "N7610";
        }

        // 根据手机型号取得序号
        String CodePhones[] = {
                "N7210", "N7610", "N7260", "N6101", "N7370", "N73", "E62", "V600", "E680",
                "E398", "E2", "V8", "L7", "K1", "K700C", "K506", "S700", "K300C",
                "D508", "D528", "E258", "D608", "L6", "N5500", "N6230i",
                "N95", "E61", "P318", "S1", "KG90N", "KG77", "S9"
        };
        // Defaults to 1 when no entry matches, and the last matching entry wins. For example,
        // channelCode "N73" gives 5.
        int index = 1;
        for (int i = 0; i < CodePhones.length; i++) {
            if (channelCode.equals(CodePhones[i].trim())) {
                index = i;
            }
        }
        String modSign;
        // Pads to two digits: index 5 gives "05" and index 12 gives "12".
        if (index < 10) {
            modSign = "0" + index;
        } else {
            modSign = "" + index;
        }

        modelName = "J 26901" + this.channel + modSign;
        if (this.version.trim().equals("1元")) {
            modelName = "X 84601" + this.channel + modSign;
        }
    }

    /**
     * Returns null on any failure, after printing the stack trace.
     */
    private static String readPackedResource(String filename) {
        String sThisLine = null;
        try {
            InputStream inStream = "".getClass().getResourceAsStream(filename);
            int iLen = 0;
            // 逐字节读取以得到资源长度
            while (inStream.read() != -1) {
                iLen++;
            }
            inStream.close();
            byte[] tmpBuffer = new byte[iLen];
            inStream = "".getClass().getResourceAsStream(filename);
            new DataInputStream(inStream).readFully(tmpBuffer);
            inStream.close();

            ByteArrayInputStream stream = new ByteArrayInputStream(tmpBuffer);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            decompressLzss(stream, output);
            tmpBuffer = output.toByteArray();
            stream.close();
            output.close();

            stream = new ByteArrayInputStream(tmpBuffer); // 数据缓存区
            DataInputStream dis = new DataInputStream(stream);
            // The unpacked data is laid out as a UTF string, then three bytes, then the UTF string
            // that is returned; the first two parts are read only to skip them.
            dis.readUTF();
            byte[] tmpBuff = new byte[3];
            dis.read(tmpBuff);
            sThisLine = dis.readUTF();
            dis.close();
            stream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sThisLine;
    }

    /**
     * Only text followed by a caret becomes a field, so "a^b^c" yields "a" and "b" and the
     * trailing "c" is dropped. The first field starts at index 0, and later ones start one past
     * the previous caret.
     */
    private static String[] splitFields(String text) {
        int splitIndex = 0;
        int placeHolder = 0;
        Vector packages = new Vector();
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '^') {
                if (splitIndex == 0) {
                    splitIndex = 0;
                } else {
                    splitIndex += 1;
                }
                packages.addElement(new String(text.substring(splitIndex, i)));
                splitIndex = i;
            }
        }
        placeHolder = 0;
        String[] packageNames = new String[packages.size()];
        while (placeHolder < packages.size()) {
            packageNames[placeHolder] = ((String) packages.elementAt(placeHolder++));
        }
        return packageNames;
    }

    /**
     * Unpacks an LZSS stream into out using a ring window indexed modulo 4096 that starts as zeros
     * and is first written at 0xFEE. Each flag byte governs the next eight items: a 1 bit means
     * one literal byte and a 0 bit a two-byte back-reference. Decoding stops as soon as any read
     * reaches end of input, so a truncated reference is dropped. Returns the number of bytes
     * written, or -1 if none.
     */
    private static int decompressLzss(ByteArrayInputStream in, ByteArrayOutputStream out) {
        int state = 0; // 解码状态
        int first = 0;
        int second = 0;
        byte copied = 0;
        int copyIndex = 0;
        int copyLength = 0; // 当前引用的长度
        int copyPosition = 0; // 当前引用在窗口中的位置
        int flags = 0; // 标志位

        byte[] bufferTemp = new byte[0x1000 + 1];
        int bufferPointer = 0; // 已经解压缩的字节数
        int counter = 0xFEE;

        while (true) {
            // While a reference is active, each pass copies one byte from the window, writes it
            // back into the window and emits it. Writing back lets a reference overlap the bytes
            // it is producing.
            if (state == 2 && copyIndex <= copyLength) {
                copied = bufferTemp[(copyPosition + copyIndex) & 0xFFF];
                bufferTemp[counter++] = copied;
                out.write(copied);
                counter &= 0xFFF;
                bufferPointer++;
                copyIndex++;
                continue;
            }
            // OR-ing 0xFF00 into each flag byte counts the bits left: after eight shifts, bit 8 is
            // clear and the next flag byte is read. For flag byte 0x05, the first and third items
            // are literals.
            flags = flags >>> 1;
            if ((flags & 0x100) == 0) {
                first = in.read();
                if (first != -1)
                    flags = first | 0xFF00;
                else
                    break;
            }
            if ((flags & 0x1) == 1) {
                second = in.read();
                if (second != -1) {
                    bufferTemp[counter++] = (byte) second;
                    counter &= 0xFFF;
                    out.write((byte) second);
                    bufferPointer++;

                    // Leaves copy mode so the next pass reads a new item.
                    state = 1;
                } else
                    break;
            } else {
                first = in.read();
                second = in.read();
                if (first != -1 && second != -1) {
                    // The position takes 12 bits: the low 8 from the first byte and the high 4
                    // from the second. Bytes 0x34, 0xA5 give position 0xA34 and copyLength 7. Because
                    // copyIndex runs from 0 to copyLength inclusive, that copies 8 bytes.
                    copyPosition = (first) | ((second & 0xF0) << 4);
                    copyLength = (second & 0xF) + 2; // 字长度
                    copyIndex = 0;
                    state = 2;
                } else
                    break;

            }
        }

        if (bufferPointer == 0) {
            return -1;
        } else {
            return bufferPointer; // 返回解压后数据的大小
        }

    }
}
