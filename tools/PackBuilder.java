/*
 * Reads the res/ tree and turns each source into a numbered binary entry in one sorted map, then
 * splits that map into pack files by id. main fills the map in a fixed order: strings, refused
 * names, five fonts, the art files sorted by name, and six sounds. Each goes through put, which
 * rejects a second entry for an id, and writePacks runs last because it needs the complete map.
 * Fonts and art share framesEntry, which writes a frame table followed by a PNG atlas.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Builds the resource packs RP&lt;block&gt;.rp (format: spec/API.md, reader: ResourceBank) from the
 * plain sources under res/. Run from the project root: {@code java tools/PackBuilder.java res target/classes}
 *
 * <ul>
 * <li>res/strings/&lt;lang&gt;.txt: lines {@code id=text} (UTF-8, literal \n = line break; blank lines,
 * '#' lines and lines without a numeric id are skipped) -> strings entries 16384..16390. A
 * missing language falls back to en.</li>
 * <li>res/refused-names.txt: one name per line -> entry 17408, written with CRLF line ends.</li>
 * <li>fonts 14336..14340: glyphs 32..255 rendered from the logical font SansSerif.</li>
 * <li>res/art/*.txt: flat-colour placeholder sheets and plain images (format: res/art/README.md).</li>
 * <li>sounds 41984..41986, 47104, 48128, 48129: short silent WAVs.</li>
 * </ul>
 */
public class PackBuilder {
    /**
     * Keyed by full id; the sorted order lets writePacks group ids into blocks and write each
     * block's data in index order.
     */
    static final TreeMap<Integer, byte[]> entries = new TreeMap<>();

    /** One frame: source rect in the atlas, draw offset, and part rects (x, y, w, h). */
    record F(int sx, int sy, int w, int h, int ox, int oy, List<int[]> parts) {}

    public static void main(String[] args) throws Exception {
        // Set before any AWT class is used, so fonts and images can be drawn without a display.
        System.setProperty("java.awt.headless", "true");
        Path res = Path.of(args.length > 0 ? args[0] : "res");
        Path out = Path.of(args.length > 1 ? args[1] : "target/classes");
        strings(res.resolve("strings"));
        put(17408, names(res.resolve("refused-names.txt")));
        font(14336, Font.BOLD, 16, new Color(255, 220, 0));   // title
        font(14337, Font.PLAIN, 9, Color.WHITE);               // body text
        font(14338, Font.PLAIN, 11, new Color(200, 200, 200)); // small
        font(14339, Font.BOLD, 13, new Color(255, 220, 0));   // menu, selected row
        font(14340, Font.BOLD, 13, Color.WHITE);               // menu, other rows
        try (Stream<Path> files = Files.list(res.resolve("art"))) {
            // Sorted so the art files are always read in the same order.
            for (Path p : files.filter(f -> f.toString().endsWith(".txt")).sorted().toList()) {
                art(p);
            }
        }
        for (int id : new int[] {41984, 41985, 41986, 47104, 48128, 48129}) {
            // Each sound is 0.3 seconds of silence, 2400 samples at 8000 Hz.
            put(id, silentWav(0.3));
        }
        writePacks(out);
    }

    static void put(int id, byte[] data) {
        // A second entry with an id already used, from any source, stops the build.
        if (entries.put(id, data) != null) {
            throw new IllegalStateException("entry " + id + " defined twice");
        }
    }

    // ---- pack files ----

    /** Per block: flags 1 (4-byte sizes), count, sizes, count flag bytes 0, data length, data. */
    static void writePacks(Path out) throws IOException {
        Files.createDirectories(out);
        TreeMap<Integer, TreeMap<Integer, byte[]>> blocks = new TreeMap<>();
        // The block is id >> 10 and the index id & 1023: 16384 goes to RP16.rp index 0, 17408 to
        // RP17.rp index 0, 48129 to RP47.rp index 1.
        entries.forEach((id, data) -> blocks.computeIfAbsent(id >> 10, b -> new TreeMap<>()).put(id & 1023, data));
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> block : blocks.entrySet()) {
            TreeMap<Integer, byte[]> blockEntries = block.getValue();
            // The size table covers every index up to the highest used, so an unused index in
            // between gets size 0 and no data.
            int count = blockEntries.lastKey() + 1, total = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            d.writeByte(1);
            d.writeShort(count);
            for (int i = 0; i < count; i++) {
                int size = blockEntries.containsKey(i) ? blockEntries.get(i).length : 0;
                d.writeInt(size);
                total += size;
            }
            // One zero flag byte per entry.
            d.write(new byte[count]);
            d.writeInt(total);
            // The TreeMap yields data by ascending index, the same order as the size table, so the
            // sizes locate each entry.
            for (byte[] data : blockEntries.values()) {
                d.write(data);
            }
            Files.write(out.resolve("RP" + block.getKey() + ".rp"), bytes.toByteArray());
        }
        System.out.println("PackBuilder: " + entries.size() + " entries in " + blocks.size() + " packs -> " + out);
    }

    // ---- texts ----

    static void strings(Path dir) throws IOException {
        String[] langs = {"en", "fr", "de", "it", "pt", "ptbr", "es"};
        for (int i = 0; i < langs.length; i++) {
            Path file = dir.resolve(langs[i] + ".txt");
            if (!Files.exists(file)) {
                System.err.println("PackBuilder: " + file + " missing, using en.txt");
                file = dir.resolve("en.txt");
            }
            put(16384 + i, stringTable(file));
        }
    }

    /** short count, then count x writeUTF; text id i is string i ("" where missing). */
    static byte[] stringTable(Path file) throws IOException {
        TreeMap<Integer, String> texts = new TreeMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // A byte-order mark is removed wherever it appears, so the first line's id still
            // parses.
            line = line.replace("\uFEFF", "");
            int eq = line.indexOf('=');
            // Lines with no '=' (blank ones among them) and comment lines are skipped; a later
            // line with the same id replaces the earlier one.
            if (eq < 0 || line.startsWith("#")) {
                continue;
            }
            try {
                // The id is trimmed but the text is kept as written.
                texts.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1).replace("\\n", "\n"));
            } catch (NumberFormatException e) {
                System.err.println("PackBuilder: skipped " + file.getFileName() + ": " + line);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // Ids become array positions: ids 0, 1 and 5 give a count of 6 with empty strings at 2, 3
        // and 4; a file with no usable line gives count 0.
        int count = texts.isEmpty() ? 0 : texts.lastKey() + 1;
        d.writeShort(count);
        for (int i = 0; i < count; i++) {
            d.writeUTF(texts.getOrDefault(i, ""));
        }
        return bytes.toByteArray();
    }

    /** The reader drops the char before each '\n' and ignores an unterminated last line: CRLF each. */
    static byte[] names(Path file) throws IOException {
        StringBuilder s = new StringBuilder();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                // Blank lines are dropped and each name is trimmed, then ended with CR LF so the
                // char the reader drops is the CR.
                s.append(line.trim()).append("\r\n");
            }
        }
        // ISO-8859-1 gives one byte per char; getBytes turns a char outside it into '?'.
        return s.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- frames ----

    /** short count; per frame sx, sy, w, h, offX, offY, byte parts, parts x (x, y, w, h); int length + PNG. */
    static byte[] framesEntry(List<F> frames, BufferedImage atlas) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // Frame fields are shorts, so each coordinate and offset must fit in 16 bits; the part
        // count is a single byte.
        d.writeShort(frames.size());
        for (F f : frames) {
            for (int v : new int[] {f.sx, f.sy, f.w, f.h, f.ox, f.oy}) {
                d.writeShort(v);
            }
            d.writeByte(f.parts.size());
            for (int[] p : f.parts) {
                for (int v : p) {
                    d.writeShort(v);
                }
            }
        }
        // The atlas follows the frame table, preceded by its byte length.
        byte[] png = png(atlas);
        d.writeInt(png.length);
        d.write(png);
        return bytes.toByteArray();
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Glyphs for chars 32..255 in a 16-column grid; a glyph is advance x font height, offset 0, 0. */
    static void font(int id, int style, int size, Color colour) throws IOException {
        Font font = new Font("SansSerif", style, size);
        // A 1 by 1 image supplies a Graphics only to measure the font.
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
        int h = fm.getHeight(), cell = 0;
        char[] shown = new char[224];
        for (int i = 0; i < 224; i++) {
            char c = (char) (32 + i);
            // Chars the font cannot show, and the control chars 127 to 159, are drawn as '?'; cell
            // ends as the widest advance among the 224.
            shown[i] = font.canDisplay(c) && !Character.isISOControl(c) ? c : '?';
            cell = Math.max(cell, fm.charWidth(shown[i]));
        }
        // 224 glyphs in 16 columns make 14 rows, each cell the widest advance wide and one font
        // height tall.
        BufferedImage atlas = new BufferedImage(16 * cell, 14 * h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(colour);
        List<F> frames = new ArrayList<>();
        for (int i = 0; i < 224; i++) {
            // Glyph i sits at column i % 16, row i / 16: char 200 is i 168, so column 8, row 10;
            // its frame is only its own advance wide.
            int x = i % 16 * cell, y = i / 16 * h, w = fm.charWidth(shown[i]);
            g.setClip(x, y, w, h); // nothing bleeds into a neighbour's cell
            // The baseline goes at y plus the ascent, so the glyph hangs from the top of its cell.
            g.drawString(String.valueOf(shown[i]), x, y + fm.getAscent());
            frames.add(new F(x, y, w, h, 0, 0, List.of()));
        }
        put(id, framesEntry(frames, atlas));
    }

    // ---- placeholder art ----

    /** Reads one res/art file: frames entry + sheet entry, and/or plain images. */
    static void art(Path file) throws IOException {
        int sheetId = -1, framesId = -1;
        TreeMap<Integer, int[]> frames = new TreeMap<>();       // index -> w h offX offY argb
        TreeMap<Integer, List<int[]>> parts = new TreeMap<>();
        TreeMap<Integer, List<int[]>> anims = new TreeMap<>();  // anim -> (frame, ms) steps
        int n = 0;
        for (String raw : Files.readAllLines(file)) {
            n++;
            // Everything from '#' is dropped and the rest split on whitespace and colons, so "0: 8
            // 8" and "0 8 8" read alike.
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] t = line.split("[\\s:]+");
            String where = file.getFileName() + ":" + n + ": ";
            switch (t[0]) {
                case "sheet" -> sheetId = Integer.parseInt(t[1]);
                case "frames" -> framesId = Integer.parseInt(t[1]);
                // Written at once as its own PNG entry, needing neither sheet nor frames.
                case "image" -> put(Integer.parseInt(t[1]), png(bands(t)));
                case "anim" -> {
                    List<int[]> steps = new ArrayList<>();
                    // Tokens after the animation id are frame, duration pairs; an odd token at the
                    // end is ignored.
                    for (int i = 2; i + 1 < t.length; i += 2) {
                        steps.add(new int[] {Integer.parseInt(t[i]), Integer.parseInt(t[i + 1])});
                    }
                    if (steps.isEmpty() || anims.put(Integer.parseInt(t[1]), steps) != null) {
                        throw new IllegalArgumentException(where + "empty or repeated animation");
                    }
                }
                default -> {
                    int index = Integer.parseInt(t[0]);
                    // Index, width, height, offX, offY, colour; f keeps them in that order with
                    // the colour as ARGB.
                    int[] f = {Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), argb(t[5])};
                    List<int[]> list = new ArrayList<>();
                    // "=" adds the frame's own rectangle as offX, offY, w, h and advances one
                    // token; anything else reads four numbers.
                    for (int i = 6; i < t.length; i += t[i].equals("=") ? 1 : 4) {
                        list.add(t[i].equals("=") ? new int[] {f[2], f[3], f[0], f[1]} : new int[] {
                            Integer.parseInt(t[i]), Integer.parseInt(t[i + 1]), Integer.parseInt(t[i + 2]), Integer.parseInt(t[i + 3])});
                    }
                    // A frame needs width and height of at least 1 and an unused index.
                    if (f[0] < 1 || f[1] < 1 || frames.put(index, f) != null) {
                        throw new IllegalArgumentException(where + "empty or repeated frame " + index);
                    }
                    parts.put(index, list);
                }
            }
        }
        // A file of only image lines, or of only sheet and frames ids, ends here with nothing more
        // written.
        if (frames.isEmpty() && anims.isEmpty()) {
            return;
        }
        // Each map's size must equal its highest index plus one, and both ids must be positive:
        // frames 0, 1, 3 fail since 3 + 1 is 4, not 3.
        check(!frames.isEmpty() && !anims.isEmpty() && frames.lastKey() + 1 == frames.size()
                && anims.lastKey() + 1 == anims.size() && sheetId > 0 && framesId > 0,
                file + ": needs sheet, frames, and frames/animations numbered from 0 without gaps");
        // Every animation step must refer to a defined frame.
        anims.values().forEach(steps -> steps.forEach(s -> check(frames.containsKey(s[0]), file + ": no frame " + s[0])));
        put(framesId, packFrames(frames, parts));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // The sheet entry: animation count, then per animation its step count and each step's
        // frame and duration as shorts.
        d.writeShort(anims.size());
        for (List<int[]> steps : anims.values()) {
            d.writeShort(steps.size());
            for (int[] s : steps) {
                d.writeShort(s[0]);
                d.writeShort(s[1]);
            }
        }
        put(sheetId, bytes.toByteArray());
    }

    static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Lays the frames out in rows up to 256 px wide (1 px apart), each a solid rectangle. */
    static byte[] packFrames(TreeMap<Integer, int[]> frames, TreeMap<Integer, List<int[]>> parts) throws IOException {
        List<F> list = new ArrayList<>();
        int x = 0, y = 0, rowH = 0, width = 1;
        for (int[] f : frames.values()) {
            // A frame that would pass 256 starts a new row 1 px below the tallest of the current
            // row: widths 100, 100, 100 take x 0 and 101, then 202 + 100 = 302 sends the third to
            // x 0 of the next row. x > 0 keeps a wider-than-256 frame from leaving an empty row
            // before it.
            if (x > 0 && x + f[0] > 256) {
                x = 0;
                y += rowH + 1;
                rowH = 0;
            }
            // Parts are looked up by position, which matches the frame index under the check in
            // art.
            list.add(new F(x, y, f[0], f[1], f[2], f[3], parts.get(list.size())));
            x += f[0] + 1;
            rowH = Math.max(rowH, f[1]);
            // width includes the 1 px gap after the last frame of the widest row.
            width = Math.max(width, x);
        }
        BufferedImage atlas = new BufferedImage(width, y + rowH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        int i = 0;
        for (int[] f : frames.values()) {
            F placed = list.get(i++);
            // Color(int, true) keeps the alpha byte, so frames can be translucent.
            g.setColor(new Color(f[4], true));
            g.fillRect(placed.sx, placed.sy, f[0], f[1]);
        }
        return framesEntry(list, atlas);
    }

    /** "image id w h colour [fromY colour]...": an opaque image in horizontal colour bands. */
    static BufferedImage bands(String[] t) {
        int w = Integer.parseInt(t[2]), h = Integer.parseInt(t[3]);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 4; i < t.length; i += 2) {
            // Each band after the first starts at the y in the token before its colour and fills
            // to the bottom over earlier bands: "image 9 10 20 FF0000 5 00FF00" gives rows 0 to 4
            // red and 5 to 19 green.
            int from = i == 4 ? 0 : Integer.parseInt(t[i - 1]);
            // Color(int) ignores alpha and the image is RGB, so bands are opaque.
            g.setColor(new Color(argb(t[i])));
            g.fillRect(0, from, w, h - from);
        }
        return image;
    }

    /** RRGGBB (opaque) or AARRGGBB hex. */
    static int argb(String hex) {
        long v = Long.parseLong(hex, 16);
        // Six digits or fewer get alpha FF: "FF8000" gives 0xFFFF8000 while "80FF8000" keeps alpha
        // 0x80; parsing as long lets values from 0x80000000 up through before the int cast.
        return (int) (hex.length() <= 6 ? v | 0xFF000000L : v);
    }

    // ---- sounds ----

    static byte[] silentWav(double seconds) throws IOException {
        // 8000 Hz, 8-bit, mono, unsigned, little-endian.
        AudioFormat format = new AudioFormat(8000f, 8, 1, false, false);
        byte[] samples = new byte[(int) (8000 * seconds)];
        java.util.Arrays.fill(samples, (byte) 0x80); // unsigned 8-bit silence
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The length is counted in sample frames, one byte each here, so all samples are written.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length), AudioFileFormat.Type.WAVE, bytes);
        return bytes.toByteArray();
    }
}
