/*
 * Builds every resource file the game loads and writes them into one output folder. main runs
 * three layout variants. Each sets the static scale that px and size apply to every offset and
 * image size, then builds the animation, menu, image and fish packs. Pack gathers named byte
 * entries in insertion order. Anim collects images, rects, sequences and actions, adds its images
 * to the shared Pack, and on save adds its own .a entry to that pack. The logo and the packed
 * config are written last at scale 1.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources: the .b packs, the .a animations inside
 * them, /sy.y and /logo8.png. All art is placeholder: one flat colour per image, sized for the
 * arithmetic of the code that draws it (shared/RESOURCES.md). Formats are the ones the game's own
 * readers define: ResourcePack (.b), SpritePlayer.load (.a), AppConfig.readPackedResource (/sy.y).
 *
 * Run from the repository root: java tools/MakeResources.java
 */
public class MakeResources {

    /** Size of each variant against the 240 x 320 layout. */
    static double scale;
    /**
     * The output folder, set once in main and used by every write call.
     */
    static File out;

    public static void main(String[] args) throws IOException {
        // An optional first argument overrides the output folder.
        out = new File(args.length > 0 ? args[0] : "src/main/resources");
        out.mkdirs();
        // The columns are: the suffix for the act and menu packs, the suffix for the png pack, the
        // suffix for the fish packs, and the scale. For example, {"_176","176","176","0.75"}
        // writes act_176.b, 1_176.b, png176.b and s_fish176.b at three quarters size.
        String[][] variants = {{"", "240", "", "1"}, {"_176", "176", "176", "0.75"}, {"_128", "128", "128", "0.55"}};
        for (String[] v : variants) {
            scale = Double.parseDouble(v[3]);
            // Each pack is built once per variant, so the channel copies below get the same bytes.
            byte[] act = actPack();
            byte[] menu = menuPack();
            write("act" + v[0] + ".b", act);
            write("1" + v[0] + ".b", menu);
            if (v[0].isEmpty()) {
                // Only the unsuffixed 240 variant also gets two channel-suffixed copies of the act
                // and menu packs.
                for (String channel : new String[]{"_N97", "_E62"}) {
                    write("act" + channel + ".b", act);
                    write("1" + channel + ".b", menu);
                }
            }
            write("png" + v[1] + ".b", pngPack());
            write("s_fish" + v[2] + ".b", fishPack("s_", 20, 12, 0x7CFC00, true));
            write("m_fish" + v[2] + ".b", fishPack("m_", 30, 18, 0xFFD700, false));
            write("b_fish" + v[2] + ".b", fishPack("b_", 38, 26, 0xFF6347, false));
        }
        // scale must return to 1. Otherwise the logo would keep the last variant's 0.55 and come
        // out at 66 x 60 scaled, that is 66 x 33, instead of 120 x 60.
        scale = 1;
        write("logo8.png", png(120, 60, 0x203060));
        write("sy.y", config());
    }

    // ------------------------------------------------------------------ packs

    static byte[] actPack() throws IOException {
        // A single pack receives the images and the .a entry of every animation built in this
        // method.
        Pack p = new Pack();
        Anim a = new Anim(p);
        int bar = a.image("jindu.png", 30, 10, 0x33CC33);
        // Action k draws k + 1 copies of the bar at 30 px steps from -60, so action 3 covers -60
        // to +60, the full 120 width.
        for (int k = 0; k < 4; k++) {
            Anim.Act act = a.action(0, 0, 120, 10);
            for (int i = 0; i <= k; i++) {
                act.piece(bar, -60 + i * 30, -5);
            }
        }
        // A single sequence plays actions 0 to 3, each held 6 paints. The entries are stored as
        // action * 100 + delay, so action 2 becomes 206.
        a.group(a.seq(6, 0, 1, 2, 3));
        a.save("jindu.a");

        a = new Anim(p);
        int shellShut = a.image("perl0.png", 44, 26, 0x8B5A2B);
        int shellOpen = a.image("perl1.png", 44, 26, 0xE0B080);
        a.action(0, 0, 44, 26).piece(shellShut, 0, 0);
        a.action(0, 0, 44, 26).piece(shellOpen, 0, 0);
        a.group(a.seq(0, 0), a.seq(0, 1));
        a.save("perl.a");

        a = new Anim(p);
        a.action(0, 0, 64, 26).piece(a.image("shayu.png", 64, 26, 0x708090), 0, 0);
        a.group(a.seq(0, 0), a.seq(0, 0));
        a.save("shayu.a");

        a = new Anim(p);
        int bubble = a.image("qipao.png", 16, 8, 0xBFEFFF);
        // The bubble image is 16 x 8. Rect 1 is its left 8 x 8 square, while rect 0 is the whole
        // image.
        a.rect(bubble, 0, 0, 8, 8);
        a.action(0, 0, 8, 8).piece(bubble, 0, 0, 0, 0);
        // Action 0 draws rect 0 and action 1 draws rect 1 of the same image. The two pieces differ
        // only in the rect index.
        a.action(0, 0, 8, 8).piece(bubble, 1, 0, 0, 0);
        a.group(a.seq(0, 0), a.seq(0, 1));
        a.save("qipao.a");

        a = new Anim(p);
        int[] bonusColours = {0xFFFF00, 0xFF00FF, 0xFF3030, 0x00FFFF, 0x3030FF};
        Track[] bonus = new Track[5];
        for (int k = 0; k < 5; k++) {
            // Each bonus colour gets its own image, action and one-action sequence, so the
            // sequence index matches k.
            a.action(0, 0, 16, 16).piece(a.image("state" + k + ".png", 16, 16, bonusColours[k]), 0, 0);
            bonus[k] = a.seq(0, k);
        }
        a.group(bonus);
        a.save("state.a");

        a = new Anim(p);
        a.action(0, 0, 14, 14).piece(a.image("bomb.png", 14, 14, 0x202020), 0, 0);
        int blast = a.image("blast.png", 28, 28, 0xFF8C00);
        a.action(-7, -7, 28, 28).piece(blast, -7, -7);
        a.action(-7, -7, 28, 28).piece(blast, -7, -5);
        // Sequence 0 holds the bomb. Sequence 1 plays blast frames 1, 2, 1 at 3 paints each, where
        // the second frame sits 2 px lower.
        a.group(a.seq(0, 0), a.seq(3, 1, 2, 1));
        a.save("bomb.a");

        a = new Anim(p);
        a.action(0, 0, 10, 10).piece(a.image("zhenzhu0.png", 10, 10, 0xFFFFF0), 0, 0);
        a.action(0, 0, 10, 10).piece(a.image("zhenzhu1.png", 10, 10, 0xFFB6C1), 0, 0);
        a.group(a.seq(0, 0), a.seq(0, 1));
        a.save("zhenzhu.a");

        // Three hero sizes. Each hero's attack box equals its body box, and both groups repeat
        // action 0 in every sequence.
        int[][] heroes = {{28, 18}, {36, 24}, {46, 30}};
        for (int k = 0; k < heroes.length; k++) {
            a = new Anim(p);
            int w = heroes[k][0];
            int h = heroes[k][1];
            a.action(0, 0, w, h).attack(0, 0, w, h).piece(a.image("hero" + (k + 1) + ".png", w, h, 0xFF8000), 0, 0);
            a.group(a.seq(0, 0), a.seq(0, 0), a.seq(0, 0));
            a.group(a.seq(0, 0), a.seq(0, 0));
            a.save("hero" + (k + 1) + ".a");
        }

        a = new Anim(p);
        int panel = a.image("tj.png", 200, 240, 0x102040);
        // The two panel frames differ by 20 px vertically. Sequence 0 moves from -100 to -120 and
        // sequence 1 moves back.
        a.action(-100, -120, 200, 240).piece(panel, -100, -100);
        a.action(-100, -120, 200, 240).piece(panel, -100, -120);
        a.group(a.seq(4, 0, 1), a.seq(4, 1, 0));
        a.save("tj.a");

        a = new Anim(p);
        int[] passColours = {0x20A020, 0xA02020, 0x8020A0};
        Track[] pass = new Track[3];
        for (int k = 0; k < 3; k++) {
            int banner = a.image("pass" + k + ".png", 160, 40, passColours[k]);
            a.action(-80, -20, 160, 40).piece(banner, -80, -30);
            a.action(-80, -20, 160, 40).piece(banner, -80, -20);
            // Banner k uses actions 2k and 2k + 1 and repeats the settled frame. For k = 1 the
            // entries are 209, 309, 309.
            pass[k] = a.seq(9, 2 * k, 2 * k + 1, 2 * k + 1);
        }
        a.group(pass);
        a.save("pass.a");

        a = new Anim(p);
        int flash = a.image("change.png", 40, 40, 0xFFFFE0);
        a.action(-6, -26, 40, 40).piece(flash, -6, -26);
        a.action(-6, -26, 40, 40).piece(flash, -6, -28);
        // Two identical groups of three sequences, all drawn from the same two actions.
        for (int g = 0; g < 2; g++) {
            a.group(a.seq(2, 0, 1), a.seq(2, 0, 1), a.seq(2, 1, 0));
        }
        a.save("change.a");

        a = new Anim(p);
        // The clock piece is offset by -7, -7 against a body box at 0, 0, which centres the 14 px
        // image on the sprite position.
        a.action(0, 0, 14, 14).piece(a.image("jdtclock.png", 14, 14, 0xFFFFFF), -7, -7);
        a.group(a.seq(0, 0));
        a.save("jdt.a");

        a = new Anim(p);
        int modeBar = a.image("modebar.png", 120, 32, 0x1E90FF);
        int modeLit = a.image("modebarhl.png", 120, 32, 0x87CEFA);
        Track[] modes = new Track[3];
        for (int k = 0; k < 3; k++) {
            // Three bars 50 px apart; in action k only bar k uses the highlighted image, and
            // sequence k shows action k.
            Anim.Act act = a.action(-60, -80, 120, 132);
            for (int i = 0; i < 3; i++) {
                act.piece(i == k ? modeLit : modeBar, -60, -80 + i * 50);
            }
            modes[k] = a.seq(0, k);
        }
        a.group(modes);
        a.save("mode.a");

        // jdt.png goes in as a plain image, separate from the jdt.a animation built above.
        levelList(new Anim(p), "gait", 0x2E8B57);
        p.add("jdt.png", png(150, 24, 0x32CD32));
        return p.bytes();
    }

    static byte[] menuPack() throws IOException {
        Pack p = new Pack();
        Anim a = new Anim(p);
        int arrow = a.image("choice.png", 10, 12, 0xFFFF00);
        a.action(-5, -6, 10, 12).piece(arrow, -5, -6);
        // The second arrow action draws the same image with transform value 2.
        a.action(-5, -6, 10, 12).piece(arrow, -5, -6, 2);
        a.group(a.seq(0, 0), a.seq(0, 1));
        a.save("choice.a");

        a = new Anim(p);
        int title = a.image("title.png", 160, 40, 0xFFA500);
        for (int k = 0; k < 3; k++) {
            // The three title frames place the piece at -170, -150 and -130, moving 20 px per
            // frame under sequence delay 4.
            a.action(-80, -130, 160, 40).piece(title, -80, -170 + k * 20);
        }
        a.group(a.seq(4, 0, 1, 2));
        a.save("biaoti.a");

        a = new Anim(p);
        int row = a.image("menurow.png", 100, 24, 0x4169E1);
        int lit = a.image("menurowhl.png", 100, 24, 0xADD8E6);
        Track[] rows = new Track[5];
        for (int k = 0; k < 5; k++) {
            // Five rows 30 px apart. Action k highlights row k, so sequence k shows the menu with
            // row k selected.
            Anim.Act act = a.action(-50, -40, 100, 144);
            for (int i = 0; i < 5; i++) {
                act.piece(i == k ? lit : row, -50, -40 + i * 30);
            }
            rows[k] = a.seq(0, k);
        }
        a.group(rows);
        a.save("menu.a");

        a = new Anim(p);
        a.action(-75, -50, 150, 100).piece(a.image("zicd.png", 150, 100, 0x304080), -75, -50);
        a.group(a.seq(0, 0));
        a.save("zicd.a");

        a = new Anim(p);
        // The shop is one action: the full background plus seven row pieces 40 px apart, starting
        // at -116.
        Anim.Act shop = a.action(-120, -160, 240, 320);
        shop.piece(a.image("sd.png", 240, 320, 0x0B3D5C), -120, -160);
        int shopRow = a.image("sdrow.png", 40, 26, 0x5F9EA0);
        for (int i = 0; i < 7; i++) {
            shop.piece(shopRow, -72, -116 + i * 40);
        }
        a.group(a.seq(0, 0));
        a.save("sd.a");

        a = new Anim(p);
        int stopPanel = a.image("stop.png", 150, 180, 0x1B4F72);
        int stopRow = a.image("stoprow.png", 110, 30, 0x2E86C1);
        a.action(-75, -90, 150, 180).piece(stopPanel, -75, -90);
        // Action 0 is the bare panel and action 1 adds three rows 47 px apart. The sequence goes
        // from 0 to 1 at 3 paints each.
        Anim.Act open = a.action(-75, -90, 150, 180).piece(stopPanel, -75, -90);
        for (int i = 0; i < 3; i++) {
            open.piece(stopRow, -55, -62 + i * 47);
        }
        a.group(a.seq(3, 0, 1));
        a.save("stop.a");

        levelList(new Anim(p), "levels", 0xB22222);
        levelList(new Anim(p), "levels3", 0x6A5ACD);
        p.add("bg.png", png(240, 320, 0x1E6FA8));
        p.add("biaoti.png", png(100, 30, 0xFFA500));
        p.add("zi2.png", png(60, 60, 0xFFFFFF));
        int[] toolColours = {0x00BFFF, 0xFFD700, 0x7FFF00, 0x9932CC, 0xFF4500};
        // Five tool icons with the same size, differing only in colour.
        for (int k = 0; k < 5; k++) {
            p.add("tool" + k + ".png", png(24, 24, toolColours[k]));
        }
        return p.bytes();
    }

    /** Ten sequences, one a level: level k shows a panel with k + 1 blocks. */
    static void levelList(Anim a, String name, int colour) throws IOException {
        int panel = a.image(name + ".png", 180, 60, colour);
        int block = a.image(name + "n.png", 14, 14, 0xFFFFFF);
        Track[] levels = new Track[10];
        for (int k = 0; k < 10; k++) {
            Anim.Act act = a.action(-90, -30, 180, 60).piece(panel, -90, -30);
            for (int i = 0; i <= k; i++) {
                act.piece(block, -85 + i * 17, -7);
            }
            levels[k] = a.seq(0, k);
        }
        a.group(levels);
        a.save(name + ".a");
    }

    /**
     * Plain images with no animation entries. Each row gives name, width, height and colour, all
     * scaled by png.
     */
    static byte[] pngPack() throws IOException {
        Pack p = new Pack();
        Object[][] images = {
                {"rect.png", 8, 12, 0xFFFF00}, {"bg1_2.png", 320, 440, 0x1874CD},
                {"grow1.png", 110, 24, 0x123456}, {"grow2.png", 90, 10, 0x00FF7F},
                {"continue.png", 100, 16, 0xFFFF00}, {"help.png", 200, 240, 0x274E13},
                {"mo.png", 60, 60, 0x101010}, {"money.png", 120, 40, 0xCC3333},
                {"gmcg.png", 120, 40, 0x33CC33}, {"charge0.png", 20, 20, 0xFFD700},
                {"charge1.png", 20, 20, 0xFF69B4}, {"surplus.png", 20, 16, 0xFFFFFF},
                {"ok.png", 80, 20, 0xF0E68C}, {"score1.png", 8, 10, 0xFFFF00},
                {"score2.png", 80, 10, 0xFFFF00}, {"score3.png", 60, 8, 0xFFFFFF},
                {"shuzi.png", 60, 10, 0xFFFFFF}, {"gameL.png", 40, 30, 0x8B4513},
                {"shop.png", 40, 30, 0x8B4513}, {"zi.png", 80, 12, 0xFFFFFF},
                {"time.png", 64, 16, 0xFFFFFF}, {"colon.png", 4, 12, 0xFFFFFF},
                {"djt.png", 40, 12, 0x00FF00}, {"zt.png", 66, 8, 0xFFFFFF},
                {"bounus0.png", 20, 20, 0xFF00FF}, {"bounus1.png", 20, 20, 0x00FFFF},
                {"bounus2.png", 20, 20, 0x3030FF}, {"chenghao.png", 8, 8, 0xFFFFFF},
                {"xin.png", 12, 12, 0xFF0000}, {"s.png", 12, 12, 0xFFFF00},
                {"zixuankuang.png", 24, 24, 0x20305A}, {"Obj.png", 24, 16, 0xFFFFFF},
        };
        for (Object[] i : images) {
            p.add((String) i[0], png((Integer) i[1], (Integer) i[2], (Integer) i[3]));
        }
        return p.bytes();
    }

    /** s_1 .. s_9 (or m_, b_), each with sequences 0, 1 and 2; the small pack also has the bone fish. */
    static byte[] fishPack(String prefix, int w, int h, int colour, boolean boneFish) throws IOException {
        Pack p = new Pack();
        for (int k = 1; k <= 9; k++) {
            fish(p, prefix + k, w, h, colour ^ (k * 0x151515));
        }
        if (boneFish) {
            fish(p, "boneFish1", 26, 16, 0xDCDCDC);
            fish(p, "boneFish2", 26, 16, 0xC0C0C0);
        }
        return p.bytes();
    }

    static void fish(Pack p, String name, int w, int h, int colour) throws IOException {
        Anim a = new Anim(p);
        // The colour is masked to its low 24 bits before it becomes the image's RGB value.
        a.action(0, 0, w, h).piece(a.image(name + ".png", w, h, colour & 0xFFFFFF), 0, 0);
        a.group(a.seq(0, 0), a.seq(0, 0), a.seq(0, 0));
        a.save(name + ".a");
    }

    /** LZSS as AppConfig decodes it, every byte a literal; inside, a UTF string, three bytes and the '^' fields. */
    static byte[] config() throws IOException {
        String[] fields = {"syMid", "1.0", "003", "1", "true", "", "", "",
                "关于\n海里的小鱼吃掉比自己小的鱼，躲开比自己大的鱼和鲨鱼，一点点长大。\n版本 1.0.0"};
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(plain);
        d.writeUTF("syMid");
        d.write(new byte[3]);
        d.writeUTF(String.join("^", fields) + "^");
        byte[] data = plain.toByteArray();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            if (i % 8 == 0) {
                packed.write(0xFF);
            }
            packed.write(data[i]);
        }
        return packed.toByteArray();
    }

    // ------------------------------------------------------------------ formats

    static int px(int n) {
        // Rounds to the nearest pixel: 30 px at 0.55 is 16.5 and becomes 17. Offsets may become 0
        // or stay negative.
        return (int) Math.round(n * scale);
    }

    static int size(int n) {
        // Sizes never drop below 1, so no image or box ends up 0 px wide even at the smallest
        // scale.
        return Math.max(1, px(n));
    }

    static byte[] png(int w, int h, int colour) throws IOException {
        // The image is made at the scaled size and every pixel is set to the one colour, so the
        // encoded PNG holds a single flat colour.
        BufferedImage img = new BufferedImage(size(w), size(h), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        // An existing file of the same name is overwritten, and the stream is closed even if the
        // write fails.
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(data);
        }
    }

    /** ResourcePack: the data length times ten as a big-endian int, then count and (UTF name, int length, bytes). */
    static class Pack {
        final Map<String, byte[]> entries = new LinkedHashMap<>();

        void add(String name, byte[] data) {
            entries.put(name, data);
        }

        byte[] bytes() throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(body);
            d.writeInt(entries.size());
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                d.writeUTF(e.getKey());
                d.writeInt(e.getValue().length);
                d.write(e.getValue());
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            new DataOutputStream(all).writeInt(body.size() * 10);
            body.writeTo(all);
            return all.toByteArray();
        }
    }

    /**
     * Each entry is action index * 100 + delay, as built by Anim.seq.
     */
    static class Track {
        final List<Integer> entries = new ArrayList<>();
    }

    /** SpritePlayer.load's layout: images, groups of sequences, rects per image, actions of pieces with boxes. */
    static class Anim {
        final Pack pack;
        final List<String> images = new ArrayList<>();
        final List<List<int[]>> rects = new ArrayList<>();
        final List<Track[]> groups = new ArrayList<>();
        final List<Act> actions = new ArrayList<>();

        Anim(Pack pack) {
            this.pack = pack;
        }

        /** Adds a flat image to the pack; its rect 0 is the whole image. */
        int image(String name, int w, int h, int colour) throws IOException {
            pack.add(name, png(w, h, colour));
            images.add(name);
            List<int[]> r = new ArrayList<>();
            r.add(new int[]{0, 0, size(w), size(h)});
            rects.add(r);
            return images.size() - 1;
        }

        void rect(int image, int x, int y, int w, int h) {
            rects.get(image).add(new int[]{px(x), px(y), size(w), size(h)});
        }

        Act action(int x, int y, int w, int h) {
            Act a = new Act();
            a.body = new int[]{px(x), px(y), size(w), size(h)};
            actions.add(a);
            return a;
        }

        /** One sequence: the actions in order, each shown for delay paints. */
        Track seq(int delay, int... actionIndices) {
            Track t = new Track();
            for (int a : actionIndices) {
                t.entries.add(a * 100 + delay);
            }
            return t;
        }

        void group(Track... sequences) {
            groups.add(sequences);
        }

        /**
         * The write order is: image names, then groups of sequences, then the rects of each image,
         * then actions with their pieces, an optional attack box and the body box. The reader must
         * take them in this same order.
         */
        void save(String name) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            d.writeShort(images.size());
            for (String i : images) {
                d.writeUTF(i);
            }
            d.writeShort(groups.size());
            for (Track[] g : groups) {
                d.writeShort(g.length);
                for (Track t : g) {
                    d.writeShort(t.entries.size());
                    for (int e : t.entries) {
                        d.writeShort(e);
                    }
                }
            }
            for (List<int[]> r : rects) {
                d.writeShort(r.size());
                for (int[] q : r) {
                    // A rect packs as width * 1000000 + y * 1000 + x, followed by the height as a
                    // short. The full 240 x 320 rect at 0, 0 gives 240000000 and then 320.
                    d.writeInt(q[2] * 1000000 + q[1] * 1000 + q[0]);
                    d.writeShort(q[3]);
                }
            }
            d.writeShort(actions.size());
            for (Act a : actions) {
                d.writeShort(a.pieces.size());
                // The piece fields are written in their stored order: x, y, the transform as one
                // byte, rect, image.
                for (int[] q : a.pieces) {
                    d.writeShort(q[0]);
                    d.writeShort(q[1]);
                    d.writeByte(q[2]);
                    d.writeShort(q[3]);
                    d.writeShort(q[4]);
                }
                // A boolean says whether four attack shorts follow. The body box is always
                // written, and action() always sets it.
                d.writeBoolean(a.attack != null);
                if (a.attack != null) {
                    for (int v : a.attack) {
                        d.writeShort(v);
                    }
                }
                for (int v : a.body) {
                    d.writeShort(v);
                }
            }
            // The finished .a goes into the same pack as its images, under the given name.
            pack.add(name, bytes.toByteArray());
        }

        class Act {
            final List<int[]> pieces = new ArrayList<>();
            int[] body;
            int[] attack;

            Act attack(int x, int y, int w, int h) {
                attack = new int[]{px(x), px(y), size(w), size(h)};
                return this;
            }

            Act piece(int image, int x, int y) {
                return piece(image, 0, x, y, 0);
            }

            Act piece(int image, int x, int y, int transform) {
                return piece(image, 0, x, y, transform);
            }

            /** A piece showing rect of image at (x, y) from the sprite's position. */
            Act piece(int image, int rect, int x, int y, int transform) {
                // The array order {x, y, transform, rect, image} differs from the parameter order.
                // It matches the order in which save writes the fields.
                pieces.add(new int[]{px(x), px(y), transform, rect, image});
                return this;
            }
        }
    }
}
