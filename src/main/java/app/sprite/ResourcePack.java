/*
 * Loads a packed archive of named byte blobs from a class resource into memory at construction,
 * then serves entries by name as raw bytes or decoded images. The archive starts with a 4-byte
 * big-endian value. The payload after it holds an int entry count and, for each entry, a UTF name,
 * an int length and that many bytes. Lookups take the name with a leading slash.
 */
package app.sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourcePack {
    private String path;
    private byte[][] blobs;
    private String[] names;

    public ResourcePack(String str) {
        load(str);
    }

    private boolean load(String str) {
        path = str;
        try {
            DataInputStream input1 = new DataInputStream("".getClass().getResourceAsStream(str));
            byte[] buf = new byte[4];
            input1.readFully(buf);
            // The payload size is the header value divided by 10, e.g. a header of 5000 reads 500
            // bytes.
            byte[] data = new byte[(((buf[0] & 0xFF) << 24) | ((buf[1] & 0xFF) << 16) | ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF)) / 10];
            input1.readFully(data);
            input1.close();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            int count = dis.readInt();
            blobs = new byte[count][];
            names = new String[count];

            for (int i = 0; i < count; i++) {
                names[i] = dis.readUTF();
                int len = dis.readInt();
                blobs[i] = new byte[len];
                dis.readFully(blobs[i]);
            }

            dis.close();
            System.gc();
        } catch (Exception e) {
            System.out.println(this.path + "<<------->>导入包有问题");
            return false;
        }
        return true;
    }

    public final Image getImage(String str) {
        Image img = null;
        int idx;
        if ((idx = indexOf(str)) == -1) {
            return null;
        } else {
            try {
                // Decodes a new Image on every call; a decode failure is printed and null is
                // returned.
                img = Image.createImage(blobs[idx], 0, blobs[idx].length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return img;
        }
    }

    public final byte[] getBytes(String str) {
        int idx;
        // Returns the stored array itself, not a copy, so changes to it show up in later calls.
        return (idx = indexOf(str)) < 0 || idx >= blobs.length ? null : blobs[idx];
    }

    private int indexOf(String str) {
        if (str == null) {
            return -1;
        } else if (names == null) {
            System.out.println("o(︶︿︶)o------>>" + path + ":名字有问题");
            return -1;
        } else {
            for (int i = 0; i < names.length; i++) {
                // Stored names lack the leading slash, so callers pass "/name"; if names repeat,
                // the first match wins.
                if (("/" + names[i]).equals(str)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
