/*
 * Builds the resource archive and raw WAV sounds from a text input file. Screens, fonts, texts and
 * looks are trees of N objects stored under record ids, and each id is tied to a slot whose child
 * slots its values may reference. main gathers every value list first, fills COUNT with each
 * slot's value count, and only then serialises, since Ser numbers references with those counts.
 * Screen builders read the layout from static fields that main sets for each orientation before
 * building. The output is a directory of offsets followed by 108 records, with a header-only
 * record for each unused id.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the resource archive (assets/Tetris.0) and the raw sounds, as SaveReader and ObjectReader
 * read them (shared/analysis E-data §2.2, F-archive). Run from the repository root:
 * java -Djava.awt.headless=true tools/archive/ArchiveGen.java
 */
public class ArchiveGen {
    // ---------------------------------------------------------------- object model
    /** An object written inline the first time it is met, and by back-reference after. */
    static final class N {
        final int type;
        final List<Object> f = new ArrayList<>();
        /**
         * Fields are kept in the order given and written in that order, with no names or counts of
         * their own.
         */
        N(int type, Object... items) { this.type = type; f.addAll(Arrays.asList(items)); }
        N add(Object... items) { f.addAll(Arrays.asList(items)); return this; }
        /**
         * Copies the field list under a new type so that one maker can extend another's fields;
         * the copy shares the referenced objects, so each is still written only once in a record.
         */
        N withType(int t) { N m = new N(t); m.f.addAll(f); return m; }
    }
    record B(int v) {}            // u8
    record Z(boolean v) {}        // bool
    record S(int v) {}            // varshort
    record I(int v) {}            // i32
    record Raw(byte[] v) {}       // bytes
    record R(Object v, boolean tag) {} // a value reference; tag: a type byte follows when inline
    /**
     * An X is valid only as an R's value or as a top-level value; item rejects a bare one.
     */
    record X(int slot, int i) {}  // value i of the child record of that slot

    static final int[] LANG_SLOTS = {1, 5, 18};
    /**
     * The order of this array fixes the record ids: orientation o puts slot ORIENT_SLOTS[i] at id
     * 52 + 28 * o + i, so portrait spans 52 to 79 and landscape 80 to 107.
     */
    static final int[] ORIENT_SLOTS = {0, 2, 4, 6, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26, 27,
            28, 30, 31, 32, 33, 34, 35, 36};

    /**
     * Lists the child slots of a slot in the order their value counts are added up for X
     * references; a slot not listed has none, so an X in its records throws.
     */
    static int[] children(int slot) {
        switch (slot) {
            case 2: return new int[]{34, 0, 1};
            case 26: return new int[]{2, 6, 5, 9};
            case 9: return new int[]{7};
            case 19: return new int[]{2, 35, 36, 31, 32, 33, 18};
            case 31: case 33: return new int[]{30};
            case 36: return new int[]{35};
            case 4: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 20: case 21: case 22:
            case 23: case 24: case 25: case 27: case 28: return new int[]{2, 6, 5};
            default: return new int[0];
        }
    }

    /** Value counts per slot, for the back-reference arithmetic. */
    static final Map<Integer, Integer> COUNT = new LinkedHashMap<>();

    /**
     * idx and done belong to one instance, so back-references reach only objects of the same
     * record, and an N shared by two records is written in full in each.
     */
    static final class Ser {
        final ByteArrayOutputStream o = new ByteArrayOutputStream();
        final IdentityHashMap<N, Integer> idx = new IdentityHashMap<>();
        final IdentityHashMap<N, Boolean> done = new IdentityHashMap<>();
        final int[] kids;
        /**
         * Counts the objects written inline so far; it gives each new object its index and ends as
         * the object count that record puts in the header.
         */
        int pending;
        Ser(int[] kids) { this.kids = kids; }

        void u8(int v) { o.write(v); }
        /**
         * Big-endian, high byte first; ByteArrayOutputStream.write keeps only the low eight bits
         * of each shifted value.
         */
        void i32(int v) { u8(v >>> 24); u8(v >>> 16); u8(v >>> 8); u8(v); }
        /**
         * Stores seven bits per byte above a low flag bit that is 1 when another byte follows; -64
         * to 63 take one byte, -8192 to 8191 take two, and others take three. For 5 the byte is
         * 0x0A, for 100 the bytes are 0xC9 and 0x00, and for -1 it is 0xFE.
         */
        void vs(int v) {
            int a = v & 0x7F, b = (v >> 7) & 0x7F, c = (v >> 14) & 0x3;
            boolean two = v < -64 || v > 63, three = v < -8192 || v > 8191;
            if (!two) { u8((v & 0x7F) << 1); return; }
            u8(a << 1 | 1);
            if (!three) { u8((v >> 7 & 0x7F) << 1); return; }
            u8(b << 1 | 1);
            u8((v >> 14) << 1 & 0xFF);
        }
        /**
         * Sums the counts of the child slots listed before this one: for slot 26, with children
         * {2, 6, 5, 9}, 18 values in slot 2 and none in 6, slot 5 starts at 18, so X(5, 3) is
         * written as 2 + 18 + 3 = 23.
         */
        int childBase(int slot) {
            int t = 0;
            for (int k : kids) { if (k == slot) return t; t += COUNT.get(k); }
            throw new IllegalStateException("slot " + slot + " is not a child");
        }
        /**
         * The number of all child values; this record's own objects are numbered after them.
         */
        int kidTotal() { int t = 0; for (int k : kids) t += COUNT.get(k); return t; }

        /**
         * Reference codes are 0 for an object written inline here and 1 for null. Child values
         * follow from 2, then this record's own objects from 2 + kidTotal, in the order they were
         * first written.
         */
        void ref(Object v, boolean tag) {
            if (v == null) { vs(1); return; }
            if (v instanceof X x) {
                if (x.i >= COUNT.get(x.slot)) throw new IllegalStateException("no value " + x);
                vs(2 + childBase(x.slot) + x.i); return;
            }
            N n = (N) v;
            if (idx.containsKey(n)) {
                // An object is marked done only after its fields are written, so an object that
                // refers to itself or to an ancestor throws here instead of pointing at a
                // half-written object.
                if (!done.containsKey(n)) throw new IllegalStateException("reference to an unfinished object");
                vs(2 + kidTotal() + idx.get(n)); return;
            }
            vs(0);
            if (tag) u8(n.type);
            // The index is taken before the fields are written, so a parent always numbers below
            // the objects inside it.
            idx.put(n, pending++);
            for (Object it : n.f) item(it);
            done.put(n, true);
        }
        /**
         * Writes one field according to its record type; a bare X, or any other class, throws.
         */
        void item(Object it) {
            if (it instanceof B b) u8(b.v);
            else if (it instanceof Z z) u8(z.v ? 1 : 0);
            else if (it instanceof S s) vs(s.v);
            else if (it instanceof I i) i32(i.v);
            else if (it instanceof Raw r) o.write(r.v, 0, r.v.length);
            else if (it instanceof R r) ref(r.v, r.tag);
            else throw new IllegalStateException("item " + it);
        }
    }

    /**
     * The body is written first because the header's last field, the object count, is known only
     * afterwards. The header then goes in front: a zero byte, a zero int, the value count and the
     * object count, 13 bytes in all. Every value is referenced with a type tag, so a top-level N
     * begins with 0 and then its type byte.
     */
    static byte[] record(int slot, List<Object> values) {
        Ser s = new Ser(children(slot));
        for (Object v : values) s.ref(v, true);
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        // A Ser with no children, used here only for its writing methods.
        Ser hs = new Ser(new int[0]);
        hs.u8(0); hs.i32(0); hs.i32(values.size()); hs.i32(s.pending);
        h.writeBytes(hs.o.toByteArray());
        h.writeBytes(s.o.toByteArray());
        return h.toByteArray();
    }

    // ---------------------------------------------------------------- object makers
    static Object[] widget(int x, int y, int w, int h, int fl) {
        // These five fields start every widget: x, y, w and h as varshorts, then the flag byte at
        // field index 4, which recordsScreen overwrites.
        return new Object[]{new S(x), new S(y), new S(w), new S(h), new B(fl)};
    }
    /**
     * After the widget fields come two zero shorts, the clip flag, the layer and the child count,
     * then one tagged reference per child; a child already written in this record becomes a
     * back-reference.
     */
    static N dgN(int type, int x, int y, int w, int h, int fl, int layer, boolean clip, List<?> kids) {
        N n = new N(type, widget(x, y, w, h, fl));
        n.add(new S(0), new S(0), new Z(clip), new B(layer), new S(kids.size()));
        for (Object k : kids) n.add(new R(k, true));
        return n;
    }
    static N dg(int x, int y, int w, int h, int fl, Object... kids) { return dgN(2, x, y, w, h, fl, 0, false, List.of(kids)); }
    /**
     * The colour is split from 0xRRGGBB into three bytes, red first, and the widget flag is always
     * 3.
     */
    static N fill(int x, int y, int w, int h, int rgb) {
        return new N(14, widget(x, y, w, h, 3)).add(new B(255), new Z(false), new B(rgb >> 16 & 255), new B(rgb >> 8 & 255), new B(rgb & 255));
    }
    /**
     * Text is stored as ISO-8859-1 with the terminating zero counted in the length; a character
     * outside that set becomes '?', which String.getBytes substitutes for unmappable characters.
     */
    static N nts(String s) {
        byte[] b = (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
        return new N(4, new S(b.length), new Raw(b));
    }
    /**
     * Uses the same zero-terminated form as nts, after a zero int, and holds a sound file name.
     */
    static N sst(String name) {
        byte[] b = (name + "\0").getBytes(StandardCharsets.ISO_8859_1);
        return new N(1, new I(0), new S(b.length), new Raw(b));
    }
    static N il(int... v) {
        N n = new N(3, new I(v.length));
        for (int x : v) n.add(new I(x));
        return n;
    }
    static N integer(int v) { return new N(23, new I(v)); }
    /**
     * The elapsed start is 0 unless given, and gameScreen gives it for two of its timers.
     */
    static N ta(int elapsed) { return new N(21, new I(elapsed), new Z(false), new I(0x10000), new I(0)); }
    static N ta() { return ta(0); }
    /**
     * Copies a ta under type 16 and adds one zero short.
     */
    static N crm() { return ta().withType(16).add(new S(0)); }
    static N af() {
        N n = new N(18, new S(25));
        for (int v : new int[]{6, 2, 2, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}) n.add(new S(v));
        return n;
    }
    /**
     * Ends with an af that is written without a type tag.
     */
    static N sl() { return new N(17, new R(null, true), new I(0), new Z(true), new R(af(), false)); }
    /** ARGB8888 image, no palette. */
    static N img(int w, int h, int[] argb) {
        N n = new N(10, new Z(true), new Z(false), new S(w), new S(h), new I(0xC900));
        // Each pixel becomes four bytes, alpha first, from the ARGB ints; the array is sized from
        // w and h, so argb must not be longer than w * h, and a shorter one leaves the rest zero.
        byte[] d = new byte[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            d[4 * i] = (byte) (argb[i] >>> 24); d[4 * i + 1] = (byte) (argb[i] >>> 16);
            d[4 * i + 2] = (byte) (argb[i] >>> 8); d[4 * i + 3] = (byte) argb[i];
        }
        return n.add(new Raw(d), new R(null, false));
    }
    /** 8-bit alpha image tinted with one colour (type 0xC300). */
    static N alphaImg(int w, int h, byte[] alpha, int rgb) {
        // Stores one alpha byte per pixel, row by row, with the tint colour as three bytes ahead
        // of the size.
        return new N(10, new Z(true), new Z(true), new B(rgb >> 16 & 255), new B(rgb >> 8 & 255), new B(rgb & 255),
                new S(w), new S(h), new I(0xC300), new Raw(alpha), new R(null, false));
    }
    /**
     * Builds an opaque image whose one-pixel border takes edge and whose inside takes rgb; blk
     * passes a darker border, and ani passes the same colour.
     */
    static N solidImg(int w, int h, int rgb, int edge) {
        int[] p = new int[w * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
            p[y * w + x] = 0xFF000000 | (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? edge : rgb);
        return img(w, h, p);
    }
    static N frames(int[]... fr) {
        N n = new N(7, new S(fr.length));
        for (int[] f : fr) for (int v : f) n.add(new S(v));
        return n;
    }
    static N ss(N frames, N image) { return new N(8, new R(frames, false), new R(image, true)); }
    /** R-BLK: 7 frames, frame 0 the cell. */
    static N blk(int c, int rgb) {
        // Frame 0 covers the whole c by c cell; frames 1 to 6 keep only the last pair, c and c,
        // with zeros elsewhere.
        int[][] fr = new int[7][];
        fr[0] = new int[]{0, 0, c, c, 0, 0, c, c};
        for (int i = 1; i < 7; i++) fr[i] = new int[]{0, 0, 0, 0, 0, 0, c, c};
        return ss(frames(fr), solidImg(c, c, rgb, darker(rgb)));
    }
    /** R-ANI: one frame. */
    static N ani(int c, int rgb) { return ss(frames(new int[]{0, 0, c, c, 0, 0, c, c}), solidImg(c, c, rgb, rgb)); }
    static N shape(int x, int y, int w, int h, int fl, N image) {
        return new N(12, widget(x, y, w, h, fl)).add(new R(image, true), new B(1), new B(255));
    }
    /**
     * Copies a shape under type 13 and adds the frame set and a zero int, which face later
     * replaces with 2.
     */
    static N anim(int x, int y, int w, int h, int fl, N image, N set) {
        return shape(x, y, w, h, fl, image).withType(13).add(new R(set, true), new I(0));
    }
    /**
     * Halves each channel: the shift moves each byte's low bit into the byte below, and the mask
     * clears it, so 0xFF8040 becomes 0x7F4020.
     */
    static int darker(int rgb) { return (rgb >> 1) & 0x7F7F7F; }

    // text and widgets
    static Object font(int k) { return new X(2, k); }   // slot 2 re-exports the fonts: 0 title 1 normal 2 highlight 3 hud 4 small
    /**
     * Text and font are written without type tags; text is a t or g X or an nts object, and the
     * font is an X into slot 2.
     */
    static N wt(int x, int y, int w, int h, int fl, Object text, int font, int align, boolean layout) {
        return new N(15, widget(x, y, w, h, fl)).add(new R(text, false), new R(font(font), false), new B(align), new S(255), new Z(layout));
    }
    /**
     * A DG of type 20 with the same child layout as dgN, plus a tagged target reference, which may
     * be null, and the mode byte.
     */
    static N tw(int x, int y, int w, int h, int fl, int layer, List<?> kids, Object target, int mode) {
        N n = dgN(20, x, y, w, h, fl, layer, false, kids);
        return n.add(new R(target, true), new Z(true), new B(0xFF), new B(mode), new Z(false));
    }
    /**
     * Turns a region DG into type 22 and adds two null references, which slotScreen later fills
     * with its arrows, the owner, the direction, the item count twice, one reference per item and
     * the selected index. The items are normally already inside the owner, so their references
     * here are back-references.
     */
    static N lm2(N region, Object owner, boolean vertical, List<N> items, int index) {
        N n = region.withType(22).add(new R(null, true), new R(null, true), new R(owner, true), new Z(vertical), new Z(false),
                new I(items.size()), new I(items.size()));
        for (N it : items) n.add(new R(it, true));
        return n.add(new I(index), new Z(true), new Z(false), new Z(false));
    }

    // ---------------------------------------------------------------- input
    static final Map<String, Map<String, String>> SEC = new LinkedHashMap<>();
    static final Map<String, List<String>> LINES = new LinkedHashMap<>();
    static final List<String> TEXT_KEYS = new ArrayList<>(), GAME_KEYS = new ArrayList<>();
    static final Map<String, String[]> TEXT = new LinkedHashMap<>(), GAME = new LinkedHashMap<>();

    /**
     * A line before the first "[section]" header has no section and fails, and a repeated header
     * starts that section's LINES and SEC entries over. In "texts" and "gametexts" each line is a
     * key and five texts separated by " | ", with "\n" turned into a newline. A key listed twice
     * keeps its last texts but appears twice in the key order. Other sections keep key=value
     * pairs, and every trimmed line is also kept in LINES.
     */
    static void readInput(Path p) throws Exception {
        String sec = null;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) { sec = line.substring(1, line.indexOf(']')); LINES.put(sec, new ArrayList<>()); SEC.put(sec, new LinkedHashMap<>()); continue; }
            LINES.get(sec).add(line.trim());
            if (sec.equals("texts") || sec.equals("gametexts")) {
                String[] c = line.split(" \\| ");
                String[] v = new String[5];
                for (int i = 0; i < 5; i++) v[i] = c[i + 1].trim().replace("\\n", "\n");
                String key = c[0].trim();
                (sec.equals("texts") ? TEXT_KEYS : GAME_KEYS).add(key);
                (sec.equals("texts") ? TEXT : GAME).put(key, v);
            } else if (line.contains("=")) {
                SEC.get(sec).put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
    }
    /**
     * Colours are hex without a prefix; for example, "ff8040" gives 0xFF8040.
     */
    static int colour(String name) { return Integer.parseInt(SEC.get("colours").get(name), 16); }
    /**
     * A text is referenced by its position among the texts lines, as value i of slot 5, so the
     * line order of the input fixes every text's number; g does the same for slot 18.
     */
    static Object t(String key) { int i = TEXT_KEYS.indexOf(key); if (i < 0) throw new IllegalStateException(key); return new X(5, i); }
    static Object g(String key) { int i = GAME_KEYS.indexOf(key); if (i < 0) throw new IllegalStateException(key); return new X(18, i); }

    // ---------------------------------------------------------------- fonts
    static N renderFont(String spec) throws Exception {
        // The spec is "file, size, hex colour", and the font file path is resolved from the
        // working directory.
        String[] a = spec.split(",\\s*");
        Font f = Font.createFont(Font.TRUETYPE_FONT, new File(a[0])).deriveFont((float) Integer.parseInt(a[1]));
        int rgb = Integer.parseInt(a[2], 16);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g0 = probe.createGraphics();
        g0.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g0.getFontMetrics(f);
        int lh = fm.getAscent() + fm.getDescent(), sheetW = 256;
        List<int[]> glyphs = new ArrayList<>();
        int x = 0, y = 0;
        // Glyphs cover codes 32 to 126 and 160 to 255, 191 in all, packed left to right in rows of
        // the 256-pixel-wide sheet, each row lh high; a glyph that would pass the right edge
        // starts a new row.
        for (int c = 32; c <= 255; c++) {
            if (c >= 127 && c < 160) continue;
            // A zero-width character still gets one column, so each glyph has its own place.
            int w = Math.max(1, fm.charWidth((char) c));
            if (x + w > sheetW) { x = 0; y += lh; }
            glyphs.add(new int[]{x, y, w, lh, 0, 0, w, c});
            x += w;
        }
        int sheetH = y + lh;
        BufferedImage sheet = new BufferedImage(sheetW, sheetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(f);
        g.setColor(java.awt.Color.WHITE);
        for (int[] gl : glyphs) {
            // Clipping to the glyph's own box keeps any overhang from drawing into the
            // neighbouring glyphs.
            g.setClip(gl[0], gl[1], gl[2], gl[3]);
            g.drawString(String.valueOf((char) gl[7]), gl[0], gl[1] + fm.getAscent());
        }
        byte[] alpha = new byte[sheetW * sheetH];
        // Only the alpha channel is kept, one byte per pixel in row order: i / sheetW is the row
        // and i % sheetW the column, so the white drawing colour does not matter, and rgb tints
        // the result.
        for (int i = 0; i < alpha.length; i++) alpha[i] = (byte) (sheet.getRGB(i % sheetW, i / sheetW) >>> 24);
        N gm = new N(6, new R(frames(glyphs.toArray(new int[0][])), false), new I(2 + 255 - 32 + 1),
                new Raw(new byte[]{0, (byte) lh, 0}));
        N set = new N(8, new R(frames(), false), new R(alphaImg(sheetW, sheetH, alpha, rgb), true));
        return new N(5, new R(gm, true), new R(set, true));
    }

    // ---------------------------------------------------------------- screens
    static int W, H, BAR, CELL, IH;
    /**
     * The layout of the orientation being built; main sets it and W, H, BAR, CELL and IH before
     * any screen maker runs, and every maker reads them when called.
     */
    static Map<String, String> L;
    static int lay(String k) { return Integer.parseInt(L.get(k)); }

    /** The soft key: a full-width non-hittable TW whose child 0 is its caption. */
    static N softKey(Object text, int mode, int align) {
        // Both soft keys span the full width of the bar; only the caption's alignment differs, as
        // std passes 0 and 2.
        return tw(0, H - BAR, W, BAR, 3, 1, List.of(wt(3, 3, W - 6, BAR - 6, 3, text, 1, align, false)), null, mode);
    }
    static N item(int x, int y, int w, int h, Object text, int mode, int align) {
        // The caption starts 4 pixels down and fills the rest of the item's height.
        return tw(x, y, w, h, 1, 1, List.of(wt(0, 4, w, h - 4, 3, text, 1, align, false)), null, mode);
    }
    /** A vertical list of menu items in a panel; returns the LM2 (board). */
    static N menuList(int x, int y, int w, List<N> items) {
        // The clipping owner DG is the region's only child, and the items sit in it at y = index *
        // IH, as menuItems places them.
        int h = items.size() * IH;
        N owner = dgN(2, 0, 0, w, h, 1, 0, true, items);
        return lm2(dgN(2, x, y, w, h, 1, 0, false, List.of(owner)), owner, true, items, 0);
    }
    static List<N> menuItems(String menu, int w) {
        List<N> items = new ArrayList<>();
        // Each line of the "menu <name>" section is a text key and a mode number, separated by
        // spaces.
        for (String l : LINES.get("menu " + menu)) {
            String[] p = l.split("\\s+");
            items.add(item(0, items.size() * IH, w, IH, t(p[0]), Integer.parseInt(p[1]), 1));
        }
        return items;
    }

    /** The §4 generic screen: 0 holder, 1 board, 2/3 soft keys, 5 title, 6/7 timers, 8 entry effect. */
    static final class Scr {
        final Object[] v;
        final List<Object> decor = new ArrayList<>(), extra = new ArrayList<>();
        Scr(int n) { v = new Object[n]; }
        /**
         * v[0], the screen's holder, is built last from the decor, title, board, extra widgets and
         * soft keys, in that order. Since record writes values from 0 up, all of these are written
         * inline inside v[0], and their own value entries become back-references. Values outside
         * the tree, such as the timers, are written inline at their own index, and unset values
         * are written as null.
         */
        List<Object> build() {
            List<Object> kids = new ArrayList<>(decor);
            if (v[5] != null) kids.add(v[5]);
            kids.add(v[1]);
            kids.addAll(extra);
            kids.add(v[2]);
            kids.add(v[3]);
            v[0] = dgN(2, 0, 0, W, H, 1, 0, false, kids);
            return Arrays.asList(v);
        }
    }
    /**
     * n is the screen's value count, so every index a builder sets must be below it.
     */
    static Scr std(int n, String title, Object sk0, int m0, Object sk1, int m1) {
        Scr s = new Scr(n);
        s.v[5] = wt(0, 6, W, 24, 3, t(title), 0, 1, false);
        s.v[2] = softKey(sk0, m0, 0);
        s.v[3] = softKey(sk1, m1, 2);
        s.v[6] = ta(); s.v[7] = ta(); s.v[8] = crm();
        return s;
    }
    /** Kinds 21, 22, 23, 27: values 9..16. */
    static void big(Scr s) {
        // Values 9 to 13 are af objects and 14 is an sl; the marker at 15 sits inside the DG at
        // 16, which goes into extra so that it is part of the holder.
        for (int i = 9; i <= 13; i++) s.v[i] = af();
        s.v[14] = sl();
        int m = colour("marker");
        N marker = anim(0, 0, 8, 8, 2, null, ss(frames(new int[]{0, 0, 8, 8, 0, 0, 8, 8}), solidImg(8, 8, m, m)));
        s.v[15] = marker;
        s.v[16] = dg(0, 0, W, H, 3, marker);
        s.extra.add(s.v[16]);
    }
    static N panel(int x, int y, int w, int h) { return fill(x, y, w, h, colour("panel")); }

    static List<Object> menuScreen(String title, String menu, int m1key, String sk1, int listW) {
        List<N> items = menuItems(menu, listW);
        Scr s = std(17, title, t("select"), 4, t(sk1), m1key);
        // The list is centred: for W 320 and listW 240, x is 40, and the panel reaches 4 pixels
        // past the list on each side.
        int y = 40, x = (W - listW) / 2;
        s.decor.add(panel(x - 4, y - 4, listW + 8, items.size() * IH + 8));
        s.v[1] = menuList(x, y, listW, items);
        big(s);
        return s.build();
    }

    static List<Object> settingsScreen() {
        Scr s = std(11, "settings", t("select"), 4, t("back"), 1);
        // For listW 300 the caption takes 300 * 11 / 20 = 165 and each option 135.
        int listW = Math.min(W - 16, 300), x = (W - listW) / 2, capW = listW * 11 / 20, optW = listW - capW;
        List<N> rows = new ArrayList<>();
        for (String l : LINES.get("settings")) {
            String[] p = l.split("\\s+");
            int mode = Integer.parseInt(p[1]), y = rows.size() * IH;
            List<Object> kids = new ArrayList<>();
            kids.add(wt(4, 4, capW - 4, IH - 4, 3, t(p[0]), 1, 0, false));
            N target = null;
            if (p.length > 2) {
                List<N> opts = new ArrayList<>();
                // Options sit side by side, each optW wide, in a clip of one option's width, so
                // the horizontal list shows one at a time.
                for (int i = 2; i < p.length; i++) opts.add(item((i - 2) * optW, 0, optW, IH, t(p[i]), mode, 1));
                N clip = dgN(2, 0, 0, optW, IH, 1, 0, true, opts);
                target = lm2(dgN(2, capW, 0, optW, IH, 1, 0, false, List.of(clip)), clip, false, opts, 0);
                kids.add(target);
            }
            // A row with two words or fewer has no options and gets a null target.
            rows.add(tw(0, y, listW, IH, 1, 1, kids, target, mode));
        }
        s.decor.add(panel(x - 4, 36, listW + 8, rows.size() * IH + 8));
        N owner = dgN(2, 0, 0, listW, rows.size() * IH, 1, 0, true, rows);
        s.v[1] = lm2(dgN(2, x, 40, listW, rows.size() * IH, 1, 0, false, List.of(owner)), owner, true, rows, 0);
        // Values 9 and 10 are rows 0 and 6, so the settings section needs at least seven lines.
        s.v[9] = rows.get(0);
        s.v[10] = rows.get(6);
        return s.build();
    }

    /** Not hittable (flag 3), like the soft keys: a tap there reaches GameLevel.onPointerRelease, which pages by the arrow's place. */
    static N arrow(int x, int y, String word, int mode) {
        return tw(x, y, 24, 24, 3, 5, List.of(face(24, 24), wt(0, 4, 24, 20, 3, nts(word), 1, 1, false)), null, mode);
    }
    /** A layer-5/6 button's child 0 (GameLevel.applyFrame): frames 0..3 = selected, pressed, normal, disabled, one solid block each. */
    static N faces;
    static N face(int w, int h) {
        // The face set is built on the first call and reused afterwards, also in the second
        // orientation, so every caller passes 24 by 24.
        if (faces == null) {
            int[] p = new int[4 * w * h];
            // Pixel i lies in column i % (4 * w), and dividing by w picks block 0 to 3, so the
            // image is four w-wide blocks in colours button0 to button3, and frame k takes block
            // k.
            for (int i = 0; i < p.length; i++) p[i] = 0xFF000000 | colour("button" + (i % (4 * w)) / w);
            int[][] fr = new int[4][];
            for (int k = 0; k < 4; k++) fr[k] = new int[]{k * w, 0, w, h, 0, 0, w, h};
            faces = ss(frames(fr), img(4 * w, h, p)); // one set, shared by every 24x24 face
        }
        N a = anim(0, 0, w, h, 3, null, faces);
        a.f.set(a.f.size() - 1, new I(2));
        return a;
    }

    /** A one-item board list whose item holds a scrolling text (help pages, how-to). */
    static N pageList(int x, int y, int w, int h, List<N> pages) {
        N owner = dgN(2, 0, 0, w, h, 1, 0, true, pages);
        return lm2(dgN(2, x, y, w, h, 1, 0, false, List.of(owner)), owner, true, pages, 0);
    }

    static List<Object> helpScreen() {
        Scr s = std(11, "help", t("display"), 30, t("back"), 1);
        int x = 12, y = 40, w = W - 24, h = H - BAR - 50;
        List<N> pages = new ArrayList<>();
        // Pages are stacked at y = index * h inside the clipping owner.
        for (String k : List.of("help1", "help2"))
            // Not hittable (flag 3): a page covers the arrows, and a tap on one must reach GameLevel.onPointerRelease.
            // Layer 2: GameLevel swaps no font on it, so a page reads in the normal font.
            pages.add(tw(0, pages.size() * h, w, h, 3, 2, List.of(wt(4, 4, w - 8, h - 8, 3, t(k), 1, 0, true)), null, 0));
        s.decor.add(panel(x, y, w, h));
        s.v[1] = pageList(x, y, w, h, pages);
        s.v[9] = arrow(W - 30, y + h - 26, ">", 0);
        s.v[10] = arrow(6, y + h - 26, "<", 0);
        s.extra.add(s.v[9]); s.extra.add(s.v[10]);
        return s.build();
    }

    static List<Object> howtoScreen() {
        Scr s = std(20, "howtotitle", t("play"), 43, t("back"), 1);
        int x = 12, y = 40, w = W - 24, h = H - BAR - 50;
        // The text is 400 pixels high inside a clip of height h, so it can run longer than the
        // page.
        N text = wt(4, 4, w - 8, 400, 3, t("rules_m"), 1, 0, true);
        N clip = dg(0, 0, w, h, 1, text);
        // Type 19 takes the DG's fields as they are and adds the same tail that lm2 adds before
        // its items, with clip as the owner and no items.
        N inner = new N(19).add(dgN(2, 0, 0, w, h, 1, 0, false, List.of(clip)).f.toArray())
                .add(new R(null, true), new R(null, true), new R(clip, true), new Z(true), new Z(false), new I(0), new I(0));
        N page = tw(0, 0, w, h, 1, 3, List.of(wt(0, 0, 0, 0, 2, t("howtotitle"), 1, 0, false), inner), inner, 0);
        s.decor.add(panel(x, y, w, h));
        s.v[1] = pageList(x, y, w, h, List.of(page));
        s.v[10] = text;
        // The three rules texts are values 11 to 13 as text references, while value 10 is the
        // widget that shows one of them.
        s.v[11] = t("rules_m"); s.v[12] = t("rules_u"); s.v[13] = t("rules_s");
        s.v[18] = arrow(W - 30, y + h - 26, ">", 0);
        s.v[19] = arrow(6, y + h - 26, "<", 0);
        s.extra.add(s.v[18]); s.extra.add(s.v[19]);
        return s.build();
    }

    static List<Object> aboutScreen() {
        Scr s = std(12, "about", t("exit"), 27, t("back"), 1);
        int w = W - 24;
        s.v[9] = wt(12, 44, w, 20, 3, t("version"), 1, 1, false);
        N credits = wt(0, 0, w, 120, 3, t("credits"), 1, 1, true);
        s.v[11] = dg(12, 80, w, 140, 3, credits);
        // The board here is an empty DG.
        s.v[1] = dg(12, 40, w, H - BAR - 50, 3);
        s.decor.add(panel(8, 36, W - 16, H - BAR - 42));
        s.extra.add(s.v[9]); s.extra.add(s.v[11]);
        return s.build();
    }

    static List<Object> recordsScreen() {
        Scr s = std(17, "records", t("reset"), 33, t("back"), 1);
        int w = W - 24, lw = w * 3 / 5;
        N only = item(0, 0, w, IH, t("records"), 0, 1);
        // Field 4 is the widget flag, and setting it to 3 gives the only item the flag that the
        // soft keys and arrows have.
        only.f.set(4, new B(3));
        s.v[1] = menuList(12, 36, w, List.of(only));
        String[] labels = {"rec_mscore", "rec_mlines", "rec_mlevel", "rec_uscore", "rec_ulevel", "rec_stime"};
        for (int i = 0; i < 6; i++) {
            // Each line is 24 pixels below the last, starting 8 pixels under the item; values 9 to
            // 14 are the value texts that SaveJobsTest reads.
            int y = 36 + IH + 8 + i * 24;
            s.extra.add(wt(12, y, lw, 20, 3, t(labels[i]), 1, 0, false));
            s.v[9 + i] = wt(12 + lw, y, w - lw, 20, 3, t("dash"), 2, 2, false);
            s.extra.add(s.v[9 + i]);
        }
        s.v[15] = arrow(W - 30, 36, ">", 0);
        s.v[16] = arrow(6, 36, "<", 0);
        s.extra.add(s.v[15]); s.extra.add(s.v[16]);
        s.decor.add(panel(8, 32, W - 16, IH + 8 + 6 * 24 + 8));
        return s.build();
    }

    static List<Object> slotScreen() {
        Scr s = std(25, "startlevel", t("back"), 1, t("start"), 32);
        int w = Math.min(W - 16, 300), x = (W - w) / 2, capW = w / 3, listW = w - capW;
        List<N> items = new ArrayList<>();
        int[] layers = {13, 15, 16};
        for (int m = 0; m < 3; m++) {
            N tmpl = tw(0, 0, 30, 27, 1, 1, List.of(wt(0, 0, 30, 27, 3, t("dash"), 4, 1, false)), null, 32);
            N clip = dgN(2, 24, 0, 30, 27, 1, 0, true, List.of(tmpl)); // one value shown: the chosen one
            List<N> refs = new ArrayList<>();
            // All ten levels reference the one template: the first is written inside the clip, and
            // the ten list entries are back-references to it.
            for (int i = 0; i < 10; i++) refs.add(tmpl);
            // With w 300, capW is 100 and listW 200, so vx is 100 + 85 = 185; the region starts 24
            // earlier, at 161, and is 78 wide, with the left arrow at 0, the clip at 24 and the
            // right arrow at 54.
            int vx = capW + (listW - 30) / 2;
            // "<" and ">" are the list's own arrows (ListMenu downArrow/upArrow, its children 0 and 1, hittable):
            // a tap on one steps the level (ListMenu.handleEvent -125), and they show only when there is a step to make.
            N left = tw(0, 0, 24, 27, 1, 1, List.of(wt(0, 0, 24, 27, 3, nts("<"), 1, 1, false)), null, 0);
            N right = tw(54, 0, 24, 27, 1, 1, List.of(wt(0, 0, 24, 27, 3, nts(">"), 1, 1, false)), null, 0);
            N region = dgN(2, vx - 24, 8, 78, 27, 1, layers[m], false, List.of(left, right, clip));
            // arrows is the index of the first field lm2 adds, its first null reference. Both
            // nulls are replaced with right and left, which are already written as children of the
            // region, so they become back-references.
            int arrows = region.f.size();
            N list = lm2(region, clip, false, refs, 0);
            list.f.set(arrows, new R(right, true));
            list.f.set(arrows + 1, new R(left, true));
            N slot = tw(0, 0, w, IH + 4, 1, 1, List.of(wt(4, 6, capW - 4, IH - 4, 3, t("level"), 1, 0, false), list), list, 32);
            items.add(slot);
            s.v[10 + m] = slot;
        }
        // All three slots sit at y 0 in the board, above the start item at IH + 8.
        items.add(item(0, IH + 8, w, IH, t("start"), 32, 1));
        N owner = dgN(2, 0, 0, w, 2 * IH + 8, 1, 0, true, items);
        s.v[1] = lm2(dgN(2, x, 70, w, 2 * IH + 8, 1, 0, false, List.of(owner)), owner, true, items, 0);
        s.v[9] = wt(0, 40, W, 24, 3, t("marathon"), 1, 1, false);
        s.extra.add(s.v[9]);
        s.decor.add(panel(x - 4, 66, w + 8, 2 * IH + 16));
        s.v[13] = t("startlevel");
        // The mode names are values 17 to 19 and the title is value 13, all as text references.
        s.v[17] = t("marathon"); s.v[18] = t("ultra"); s.v[19] = t("sprint");
        s.v[23] = t("dash");
        s.v[24] = t("settings");
        return s.build();
    }

    static List<Object> introScreen() {
        Scr s = std(17, "getready", t("start"), 32, t("back"), 1);
        // GameScreen moves content (value 10) down by the header's height: both start at y 40.
        N header = wt(0, 40, W, 24, 3, t("marathon"), 0, 1, false);
        N line = wt(0, 0, W, 20, 3, t("anykey"), 1, 1, false);
        N scroll = dg(12, 60, W - 24, 24, 3, line);
        N content = dg(0, 40, W, 120, 3, scroll);
        // Type 19 with no children of its own and content as its owner.
        N tap = new N(19).add(dgN(2, 0, 30, W, H - BAR - 30, 1, 0, false, List.of()).f.toArray())
                .add(new R(null, true), new R(null, true), new R(content, true), new Z(true), new Z(false), new I(0), new I(0));
        s.v[1] = tap;
        s.v[9] = ta(); s.v[10] = content; s.v[11] = header; s.v[12] = scroll; s.v[13] = line;
        s.v[14] = t("marathon"); s.v[15] = t("ultra"); s.v[16] = t("sprint");
        s.extra.add(header); s.extra.add(content);
        return s.build();
    }

    /** Kinds 13, 14, 15: results. */
    static List<Object> resultScreen(int kind) {
        Scr s = std(13, "results", t("continue"), 50, t("back"), 1);
        int w = W - 24, lw = w / 2;
        N listOwner = dg(0, 0, w, 4 * 26, 3);
        N list = new N(19).add(dgN(2, 12, 40, w, 4 * 26, 1, 0, false, List.of(listOwner)).f.toArray());
        s.v[1] = list;
        // Kind 13 shows three result lines, kind 14 two and kind 15 one.
        String[] labels = kind == 13 ? new String[]{"score", "lines", "level"} : kind == 14 ? new String[]{"score", "level"} : new String[]{"time"};
        int y = 50;
        for (int i = 0; i < labels.length; i++, y += 26) {
            s.extra.add(wt(12, y, lw, 22, 3, t(labels[i]), 1, 0, false));
            s.v[9 + i] = wt(12 + lw, y, w - lw, 22, 3, t("dash"), 2, 2, false);
            s.extra.add(s.v[9 + i]);
        }
        N mark = wt(12, y + 10, w, 22, 2, t("newrecord"), 2, 1, false);
        // The mark comes right after the value texts: index 12 for kind 13, 11 for kind 14 and 10
        // for kind 15.
        s.v[9 + labels.length] = mark;
        s.extra.add(mark);
        // For kind 15 indices 11 and 12 are free, since it has only one label.
        if (kind == 15) {
            s.v[11] = wt(12, y + 36, w, 22, 3, t("continue"), 1, 1, false);
            s.extra.add(s.v[11]);
            s.v[12] = t("notfinish");
        }
        list.add(new R(null, true), new R(null, true), new R(listOwner, true), new Z(true), new Z(false), new I(0), new I(0));
        // The panel height follows y after the loop: for kind 13, y is 50 + 3 * 26 = 128, so the
        // panel is 162 high.
        s.decor.add(panel(8, 36, W - 16, y + 70 - 36));
        return s.build();
    }

    static List<Object> dialogScreen() {
        Scr s = std(36, "quit", t("select"), 4, t("back"), 1);
        int w = W - 32, x = 16, y = 50, bh = 120;
        N body = wt(4, 4, w - 8, 100, 3, t("q_quit"), 1, 1, true);
        N clip = dg(0, 0, w, bh, 1, body);
        N scroll = new N(19).add(dgN(2, x, y + 30, w, bh, 3, 0, false, List.of(clip)).f.toArray())
                .add(new R(null, true), new R(null, true), new R(clip, true), new Z(true), new Z(false), new I(0), new I(0));
        int bw = 150; // DialogScreen's own places for the two choices centre a pair of buttons this wide
        // The choice captions are blank: DialogScreen writes them (texts 23/24) only for a dialog with choices.
        N capA = wt(0, 4, bw, IH - 4, 3, nts(""), 1, 1, false), capB = wt(0, 4, bw, IH - 4, 3, nts(""), 1, 1, false);
        // The pair spans from w / 2 - 135 to w / 2 + 135 around the middle of the dialog.
        N a = tw(w / 2 - 135, 0, bw, IH, 1, 1, List.of(capA), null, 11), b = tw(w / 2 - 15, 0, bw, IH, 1, 1, List.of(capB), null, 12);
        N owner = dgN(2, 0, 0, w, IH, 1, 0, true, List.of(a, b));
        s.v[1] = lm2(dgN(2, x, y + 40 + bh, w, IH, 1, 0, false, List.of(owner)), owner, false, List.of(a, b), 0);
        s.v[5] = wt(x, y + 4, w, 24, 3, t("quit"), 0, 1, false);
        // a and b appear again at 16 and 15, both as back-references.
        s.v[9] = scroll; s.v[10] = body; s.v[11] = a; s.v[12] = b; s.v[13] = capA; s.v[14] = capB; s.v[15] = b; s.v[16] = a;
        String[] texts = {"back", "select", "exit", "menu", null, "no", "yes", "mainmenu", "q_abandon", "quit", "q_quit",
                "q_quitnow", "thanks", "thankstext", "reset", "q_reset", "gameover", "q_again"};
        // The texts fill values 18 to 35, 35 being the last below n 36, and the null entry leaves
        // value 22 null.
        for (int i = 0; i < texts.length; i++) s.v[18 + i] = texts[i] == null ? null : t(texts[i]);
        s.decor.add(fill(x - 4, y - 4, w + 8, bh + 40 + IH + 12, colour("dialog")));
        s.extra.add(scroll);
        return s.build();
    }

    static List<Object> splashScreen() {
        N title = wt(0, H / 2 - 12, W, 24, 3, nts("TETROMINO"), 0, 1, false);
        N logo = logo(W / 2 - 32, H / 2 - 60);
        N holder = dg(0, 0, W, H, 1, logo, title);
        // The splash has three values only, built without Scr: holder, timer and title.
        return Arrays.asList(holder, ta(), title);
    }
    static N logo(int x, int y) {
        List<N> sq = new ArrayList<>();
        // Four 15-pixel squares 16 pixels apart, in colours piece0, piece2, piece4 and piece6, 64
        // pixels wide in all.
        for (int i = 0; i < 4; i++) sq.add(fill(i * 16, 0, 15, 15, colour("piece" + (i * 2))));
        return dgN(2, x, y, 64, 16, 3, 0, false, sq);
    }

    /** Kind 19: the game, children [2, 35, 36, 31, 32, 33, 18]. */
    static List<Object> gameScreen() {
        // 193 values, the count slot 19 has in both orientations; indices never set are written as
        // null.
        Object[] v = new Object[193];
        int c = CELL, fx = lay("fieldx"), fy = lay("fieldy"), fw = 10 * c, fh = 20 * c;
        int nx = lay("nextx"), ny = lay("nexty"), hx = lay("holdx"), hy = lay("holdy"), ux = lay("hudx"), uy = lay("hudy");
        int bw = 4 * c + 8, bh = 3 * c + 8, hudW = Math.min(W - ux - 4, 120);
        List<Object> tree = new ArrayList<>();
        tree.add(fill(0, 0, W, H, colour("screen")));
        tree.add(fill(fx - 2, fy - 2, fw + 4, fh + 4, colour("fieldedge")));
        tree.add(fill(fx, fy, fw, fh, colour("field")));
        // The field root: Board and the PieceWidgets draw their cells half a cell in from its origin.
        // It clips, so that a piece in the rows above the field draws no cells outside it.
        v[1] = dgN(2, fx - c / 2, fy - c / 2, fw + c, fh + c, 1, 0, true, List.of());
        tree.add(v[1]);
        tree.add(wt(nx, ny - 16, bw, 16, 3, g("next"), 3, 0, false));
        tree.add(fill(nx, ny, bw, bh, colour("box")));
        tree.add(wt(hx, hy - 16, bw, 16, 3, g("hold"), 3, 0, false));
        tree.add(fill(hx, hy, bw, bh, colour("box")));
        v[5] = dg(nx + 4, ny + 4, 4 * c, 3 * c, 1);
        v[6] = dg(hx + 4, hy + 4, 4 * c, 3 * c, 1);
        v[25] = dg(nx, ny, bw, bh, 3);
        v[26] = dg(hx, hy, bw, bh, 3);
        tree.add(v[5]); tree.add(v[6]); tree.add(v[25]); tree.add(v[26]);
        tree.add(wt(ux, uy, hudW, 16, 3, g("level"), 3, 0, false));
        v[31] = wt(ux, uy + 16, hudW, 16, 3, nts("1"), 1, 0, false);
        tree.add(v[31]);
        // Three caption-and-value groups sit 40 pixels apart below the level: group p is v[32 + p]
        // holding v[35 + 2p] and v[36 + 2p], so p 0 uses 35 and 36, and p 2 uses 39 and 40.
        for (int p = 0; p < 3; p++) {
            v[35 + 2 * p] = wt(0, 0, hudW, 16, 3, g("score"), 3, 0, false);
            v[36 + 2 * p] = wt(0, 16, hudW, 16, 3, nts("0"), 1, 0, false);
            v[32 + p] = dg(ux, uy + 40 + p * 40, hudW, 36, 2, v[35 + 2 * p], v[36 + 2 * p]);
            tree.add(v[32 + p]);
        }
        v[7] = g("gameover");
        for (int k = 8; k <= 14; k++) v[k] = g("gameover");
        v[41] = g("lines"); v[43] = g("score"); v[44] = g("time"); v[46] = g("nextlevel");
        // Clear texts, by TetrisGame.lastClearType + 108 (PlayScreen.onLineClear): T-spin 0-2 rows, four rows, back-to-back.
        String[] clears = {"tspin", "tspin1", "tspin2", "four", "b2btspin1", "b2btspin2", "b2bfour"};
        for (int k = 0; k < 7; k++) v[108 + k] = g(clears[k]);
        v[50] = wt(fx, fy + fh / 2 - 10, fw, 20, 3, nts(" "), 0, 1, false);
        tree.add(v[50]);
        v[116] = wt(0, 0, fw, 16, 3, nts(" "), 2, 1, false);
        v[117] = wt(0, 16, fw, 16, 3, nts(" "), 1, 1, true);
        v[107] = dg(fx, fy + fh / 3, fw, 40, 3, v[116], v[117]);
        tree.add(v[107]);
        // bars (SH) and danger sprites, drawn over the field edge
        N barImg = solidImg(4, 4, colour("bar"), colour("bar"));
        // The six bars share one image but are separate objects, as are the six small shapes at 78
        // to 83.
        for (int i = 55; i <= 60; i++) v[i] = shape(fx - 2, fy - 2, 2, fh + 4, 2, barImg);
        for (int i = 78; i <= 83; i++) v[i] = shape(fx + fw, fy, 2, 2, 2, barImg);
        for (int i = 55; i <= 60; i++) tree.add(v[i]);
        for (int i = 78; i <= 83; i++) tree.add(v[i]);
        // touch zones (invisible, non-hittable; PlayScreen tests them itself)
        int third = fw / 3, top = fy, mid = fy + fh / 4, low = fy + fh * 3 / 4;
        v[124] = dg(fx, top, fw, mid - top, 3);                      // rotate cw
        v[125] = dg(nx, ny, bw, bh, 3);                               // rotate ccw (next box)
        // The left and right zones reach the screen edges, not just the field's sides.
        v[126] = dg(0, mid, fx + third, low - mid, 3);                // left
        v[127] = dg(fx + fw - third, mid, W - (fx + fw - third), low - mid, 3); // right
        v[128] = dg(fx + third, mid, fw - 2 * third, low - mid, 3);   // soft drop
        v[129] = dg(fx, low, fw, fy + fh - low, 3);                   // hard drop
        v[130] = dg(hx, hy, bw, bh, 3);                               // hold
        v[131] = dg(0, 0, W, H, 3);                                   // release
        for (int i = 124; i <= 131; i++) tree.add(v[i]);
        v[2] = softKey(g("pause"), 0, 0);
        v[3] = softKey(g("pause"), 22, 2);
        v[132] = dg(0, H - BAR, W, BAR, 3);
        tree.add(fill(0, H - BAR, W, BAR, colour("bar")));
        tree.add(v[132]); tree.add(v[2]); tree.add(v[3]);
        // v[0] is made last but written first, so every member of the tree is written inline
        // inside it.
        v[0] = dgN(2, 0, 0, W, H, 1, 0, false, tree);
        // timers and animators
        for (int i : new int[]{16, 18, 27, 28, 29, 51, 54, 69, 88, 90, 106, 122, 123, 136, 143, 151, 158, 172, 183}) v[i] = ta();
        v[70] = ta(1167); v[71] = ta(2334);
        for (int i : new int[]{17, 30, 72, 73, 74, 75, 76, 77, 89, 95, 96, 97, 98, 120, 121, 137, 138, 139, 140, 141, 144, 145,
                146, 147, 148, 149, 152, 153, 154, 159, 160, 161, 162, 176, 178, 179, 180, 181, 182}) v[i] = sl();
        for (int i : new int[]{168, 169, 170, 171, 174, 175, 177}) v[i] = af();
        v[157] = crm();
        // dust and images per piece type
        for (int i = 0; i < 4; i++) v[91 + i] = shape(0, 0, c, c / 2, 0, solidImg(4, 4, colour("piece7"), colour("piece7")));
        for (int k = 0; k < 7; k++) v[99 + k] = solidImg(c, c / 2, colour("piece" + k), colour("piece" + k));
        // clear bands: DGs of AnimatedSprites
        int[] bandRows = {1, 2, 3, 4};
        int[] bandIdx = {135, 142, 150, 156};
        for (int b = 0; b < 4; b++) {
            // Cells are placed ten per row; n is 18, 20, 30 and 40 for bands of 1 to 4 rows, and
            // all of a band's cells share one frame set, written once.
            int n = Math.max(18, 10 * bandRows[b]);
            List<N> cells = new ArrayList<>();
            N set = ani(c, 0xFFFFFF);
            for (int i = 0; i < n; i++) cells.add(anim((i % 10) * c, (i / 10) * c, c, c, 3, null, set));
            v[bandIdx[b]] = dgN(2, 0, 0, fw, c * bandRows[b], 3, 0, false, cells);
        }
        v[155] = dg(0, 0, fw, c, 3, fill(0, 0, fw, c, 0xFFFFFF));
        v[173] = dg(0, 0, fw, c, 3, fill(0, 0, fw, 2, 0xFFE000));
        v[133] = ani(c, 0xFFFFFF); v[134] = ani(c, 0xFFE000);
        // Eight small looks, each at least 2 pixels square: for c 16, c / 4 is 4.
        for (int k = 0; k < 8; k++) v[184 + k] = ani(Math.max(2, c / 4), colour("piece" + k));
        v[192] = ani(Math.max(2, c / 4), 0xC0C0C0);
        return Arrays.asList(v);
    }

    /** Slots 30..33: cell size, block looks. */
    static List<Object> blockSet(boolean flash) {
        // Value 0 is the cell size, then nine blocks in colours piece0 to piece8, or all white
        // when flash is set: ten values.
        List<Object> v = new ArrayList<>();
        v.add(integer(CELL));
        for (int k = 0; k < 9; k++) v.add(blk(CELL, flash ? 0xFFFFFF : colour("piece" + k)));
        return v;
    }
    /**
     * The ten block values, then eight darker looks in which k 7 reuses piece6, then three int
     * lists: 21 values.
     */
    static List<Object> pieceLooks() {
        List<Object> v = blockSet(false);
        for (int k = 0; k < 8; k++) v.add(ani(CELL, darker(colour("piece" + Math.min(k, 6)))));
        v.add(il(0, 0, 0)); v.add(il(0, 0, 0)); v.add(il(0, 0, 0));
        return v;
    }

    // ---------------------------------------------------------------- sounds
    static void wav(Path p, int hz, int ms) throws Exception {
        // Mono 8-bit PCM at 8000 Hz: n is rate * ms / 1000, for example 1200 samples for 150 ms,
        // and the 44-byte header gives a RIFF size of 36 + n.
        int rate = 8000, n = rate * ms / 1000;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes("RIFF".getBytes()); le(o, 36 + n, 4); o.writeBytes("WAVEfmt ".getBytes());
        // The format fields are chunk size 16, format 1, one channel, the sample rate, a byte rate
        // equal to the rate because a sample is one byte, block align 1 and 8 bits.
        le(o, 16, 4); le(o, 1, 2); le(o, 1, 2); le(o, rate, 4); le(o, rate, 4); le(o, 1, 2); le(o, 8, 2);
        o.writeBytes("data".getBytes()); le(o, n, 4);
        for (int i = 0; i < n; i++) {
            // The envelope rises over the first 80 samples and falls over the last 80, and with an
            // amplitude of 60 around 128 the samples stay within 68 to 188.
            double env = Math.min(1, Math.min(i, n - i) / 80.0);
            o.write((int) (128 + 60 * env * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        Files.write(p, o.toByteArray());
    }
    /**
     * Writes the n low bytes of v little-endian, low byte first, as the WAV header fields are
     * stored.
     */
    static void le(ByteArrayOutputStream o, int v, int n) { for (int i = 0; i < n; i++) o.write(v >> (8 * i)); }

    // ---------------------------------------------------------------- main
    public static void main(String[] args) throws Exception {
        // The arguments override the input directory, assets folder and raw folder, in that order;
        // with none, paths from the repository root are used.
        Path dir = Path.of(args.length > 0 ? args[0] : "tools/archive");
        Path assets = Path.of(args.length > 1 ? args[1] : "src/main/assets");
        Path raw = Path.of(args.length > 2 ? args[2] : "src/main/res/raw");
        readInput(dir.resolve("archive.txt"));
        Map<Integer, List<Object>> rec = new LinkedHashMap<>();
        Map<Integer, Integer> slotOf = new LinkedHashMap<>();

        // sounds: record 3, 7, 8, 9
        Map<String, String> snd = SEC.get("sounds");
        Files.createDirectories(raw);
        List<Object> a = new ArrayList<>(), b = new ArrayList<>(), sel = new ArrayList<>();
        // Sounds 0 to 17 each name one or more specs separated by " | ". Record 7 takes the first
        // spec and record 8 the last, which is the same spec when there is only one. Record 9
        // refers to record 7's values: slot 7 is its only child, so X(7, i) is written as 2 + i.
        for (int i = 0; i < 18; i++) {
            String[] alt = snd.get(String.valueOf(i)).split(" \\| ");
            a.add(sound(alt[0], raw));
            b.add(sound(alt[alt.length - 1], raw));
            sel.add(new X(7, i));
        }
        put(rec, slotOf, 3, 3, List.of(sound(snd.get("title"), raw)));
        put(rec, slotOf, 7, 7, a);
        put(rec, slotOf, 8, 8, b);
        put(rec, slotOf, 9, 9, sel);

        // record 29: wall kicks (SRS offsets, y down): value 0 J L S T Z O, value 1 I
        put(rec, slotOf, 29, 29, List.of(
                il(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, -2, 1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -1, 1, 0, -2, -1, -2),
                il(0, 0, -1, 0, 2, 0, -1, 0, 2, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, 2, -1, -1, 1, -1, -2, -1, 1, 0, -2, 0, 0, -1, 0, -1, 0, -1, 0, 1, 0, -2)));

        // language records 37..51 (and 34..36 as English copies)
        for (int lang = -1; lang < 5; lang++) {
            // lang -1 reads column 1 and goes to ids 34 to 36; languages 0 to 4 get ids 37 to 51,
            // three records each: the loading text, the texts and the game texts.
            int li = lang < 0 ? 1 : lang;
            List<Object> t1 = List.of(nts(TEXT.get("loading")[li])), t5 = new ArrayList<>(), t18 = new ArrayList<>();
            for (String k : TEXT_KEYS) t5.add(nts(TEXT.get(k)[li]));
            for (String k : GAME_KEYS) t18.add(nts(GAME.get(k)[li]));
            put(rec, slotOf, 37 + 3 * lang, 1, t1);
            put(rec, slotOf, 38 + 3 * lang, 5, t5);
            put(rec, slotOf, 39 + 3 * lang, 18, t18);
        }

        // fonts, rendered once
        Map<String, String> fs = SEC.get("fonts");
        // The fonts are built once, but since Ser numbers objects per record, they are written in
        // full into each orientation's slot-0 record.
        N fTitle = renderFont(fs.get("title")), fNormal = renderFont(fs.get("normal")), fHigh = renderFont(fs.get("highlight")),
                fHud = renderFont(fs.get("hud")), fSmall = renderFont(fs.get("small"));

        for (int o = 0; o < 2; o++) {
            L = SEC.get(o == 0 ? "layout portrait" : "layout landscape");
            W = lay("w"); H = lay("h"); BAR = lay("bar"); CELL = lay("cell"); IH = lay("itemh");
            // base is 52 for portrait and 80 for landscape.
            int base = 52 + 28 * o;
            Map<Integer, List<Object>> os = new LinkedHashMap<>();
            os.put(0, List.of(fTitle, fNormal, fHigh, fHud, fSmall));
            N logo = logo(0, 0);
            os.put(34, List.of(dg(0, 0, W, H, 3, logo), logo, fill(0, 0, W, H, colour("overlay"))));
            // Slot 2's values re-export others. Its children are 34, 0 and 1, with 3, 5 and 1
            // values, so X(34, 1) is written as 3, X(0, 0) as 5 and X(1, 0) as 10; the slot holds
            // 18 values in all.
            List<Object> tables = new ArrayList<>(List.of(new X(0, 0), new X(0, 1), new X(0, 2), new X(0, 3), new X(0, 4),
                    new X(1, 0), new X(34, 1)));
            while (tables.size() < 10) tables.add(null);
            // Padding with null to ten values puts this string at index 10 and the lists after it
            // at 11 to 17.
            tables.add(nts("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345"));
            tables.add(il(400, 400, 400, 400, 400, 400, 400, 400, 400, 400));
            tables.add(null); tables.add(null);
            int[] levels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
            tables.add(il(levels)); tables.add(null); tables.add(il(levels)); tables.add(il(levels));
            os.put(2, tables);
            os.put(6, List.of());
            os.put(35, List.of());
            N barImg = solidImg(4, 4, colour("bar"), colour("bar"));
            N softBar = shape(0, H - BAR, W, BAR, 1, barImg);
            List<N> frame = List.of(fill(0, 0, W, H, colour("screen")), fill(0, 0, W, 2, colour("frame")), fill(0, H - 2, W, 2, colour("frame")), softBar);
            os.put(36, Arrays.asList(dgN(2, 0, 0, W, H, 3, 0, false, frame), null, softBar, null));
            os.put(4, splashScreen());
            os.put(23, menuScreen("title_main", "main", 26, "exit", Math.min(W - 40, 240)));
            os.put(21, menuScreen("modes", "modes", 1, "back", Math.min(W - 40, 240)));
            os.put(22, menuScreen("display", "display", 1, "back", Math.min(W - 40, 240)));
            os.put(27, menuScreen("pause", "pause", 1, "resume", Math.min(W - 40, 240)));
            os.put(26, settingsScreen());
            os.put(12, helpScreen());
            os.put(25, howtoScreen());
            os.put(11, aboutScreen());
            os.put(24, recordsScreen());
            os.put(20, slotScreen());
            os.put(17, introScreen());
            os.put(13, resultScreen(13));
            os.put(14, resultScreen(14));
            os.put(15, resultScreen(15));
            os.put(28, dialogScreen());
            os.put(30, List.of());
            os.put(31, pieceLooks());
            os.put(32, blockSet(true));
            os.put(33, blockSet(false));
            os.put(19, gameScreen());
            for (int i = 0; i < ORIENT_SLOTS.length; i++) {
                int slot = ORIENT_SLOTS[i];
                // A slot missing from os gets an empty value list.
                List<Object> vals = os.getOrDefault(slot, List.of());
                put(rec, slotOf, base + i, slot, vals);
            }
            if (o == 0) {
                // The reload screen is built once, with portrait sizes, as record 10.
                N reload = dg(0, 0, W, H, 1, fill(0, 0, W, H, colour("screen")), logo(W / 2 - 32, H / 2 - 8));
                put(rec, slotOf, 10, 10, List.of(reload));
            }
        }

        // serialise: counts first (equal for every language and orientation), then records
        for (Map.Entry<Integer, List<Object>> e : rec.entrySet()) {
            // Every record of one slot must have the same value count, because a single COUNT
            // entry per slot numbers every X reference; a mismatch stops the run before anything
            // is written.
            int slot = slotOf.get(e.getKey());
            Integer old = COUNT.put(slot, e.getValue().size());
            if (old != null && old != e.getValue().size()) throw new IllegalStateException("count differs for slot " + slot);
        }
        COUNT.putIfAbsent(10, 1);
        int count = 108;
        byte[][] body = new byte[count][];
        // A header-only record, shared by every id that has no content.
        byte[] empty = record(-1, List.of());
        for (int id = 0; id < count; id++) body[id] = rec.containsKey(id) ? record(slotOf.get(id), rec.get(id)) : empty;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // dirSize assumes that vs(count) takes two bytes: 108 is above 63 and is written as 0xD9
        // and 0x00, so the directory is 8 + 2 + 432 = 442 bytes. The size check below throws if
        // count ever needs one or three bytes.
        int dirSize = 8 + 2 + 4 * count, total = dirSize;
        for (byte[] r : body) total += r.length;
        Ser h = new Ser(new int[0]);
        h.i32(0); h.i32(total); h.vs(count);
        int off = dirSize;
        // Offsets are measured from the start of the file, since the first record follows the
        // directory at dirSize, and total is the whole file length.
        for (byte[] r : body) { h.i32(off); off += r.length; }
        if (h.o.size() != dirSize) throw new IllegalStateException("directory size");
        out.writeBytes(h.o.toByteArray());
        for (byte[] r : body) out.writeBytes(r);
        Files.createDirectories(assets);
        Files.write(assets.resolve("Tetris.0"), out.toByteArray());
        System.out.println("wrote " + assets.resolve("Tetris.0") + " (" + total + " bytes, " + count + " records)");
    }

    static void put(Map<Integer, List<Object>> rec, Map<Integer, Integer> slotOf, int id, int slot, List<Object> v) {
        rec.put(id, v); slotOf.put(id, slot);
    }
    static Object sound(String spec, Path raw) throws Exception {
        // "-" means no sound: the value is null and no file is written.
        if (spec.equals("-")) return null;
        String[] p = spec.split(",\\s*");
        Path f = raw.resolve(p[0]);
        // A spec is "file, frequency in Hz, length in ms"; the WAV is written under that file
        // name, and the record keeps only the name.
        wav(f, Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        return sst(p[0]);
    }
}
