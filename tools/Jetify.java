/*
 * Walks each folder given on the command line and rewrites, in place, every class file whose bytes
 * contain "android". jetify copies the header and re-encodes the constant pool one entry at a
 * time, passing only the text entries through rename, then copies the rest unchanged. The pool
 * keeps its count and indices, so longer names move nothing that later parts point to.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Rewrites Android support-library names to their AndroidX names in the constant pools of the class
 * files under the given folders, as Gradle's Jetifier does in an app build. Used for
 * SmartRefreshLayout 2.0.5, whose published classes still name android.support.*.
 * Run: java tools/Jetify.java FOLDER...
 */
public class Jetify {

    /**
     * The pairs are applied in order, so whole class names must come before package prefixes:
     * ViewPager matches its own pair first, before "android/support/v4/view/" would turn it into
     * androidx/core/view/ViewPager.
     */
    private static final String[][] MAP = {
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
    };

    public static void main(String[] args) throws IOException {
        for (String root : args) {
            List<Path> classes;
            try (Stream<Path> s = Files.walk(Paths.get(root))) {
                classes = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : classes) {
                byte[] data = Files.readAllBytes(p);
                // ISO-8859-1 maps each byte to one char, so this finds the ASCII bytes of
                // "android" in any file. Files without them are never rewritten.
                if (new String(data, "ISO-8859-1").contains("android")) Files.write(p, jetify(data));
            }
        }
    }

    /**
     * Each pair is applied in slash form (internal names and descriptors) and then in dot form
     * (names inside string constants). For example, "Landroid/support/annotation/NonNull;" becomes
     * "Landroidx/annotation/NonNull;".
     */
    private static String rename(String s) {
        for (String[] m : MAP) {
            s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
        }
        return s;
    }

    /**
     * readUTF and writeUTF use the same two-byte length and modified UTF-8 as the class-file text
     * entries, so the length is recomputed when a name grows. A result over 65535 bytes makes
     * writeUTF throw.
     */
    private static byte[] jetify(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(in.readLong()); // magic and version
        // The count is one more than the number of slots, and indices start at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int n = 1; n < count; n++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(rename(in.readUTF())); break;
                // Long and Double take eight bytes and two slots, so n skips the unusable next
                // slot. Without that skip, every later entry would be read at the wrong place.
                case 5: case 6: out.writeLong(in.readLong()); n++; break;
                // These entries hold only numbers or pool indices, so their four bytes are copied
                // raw.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Method handle: a one-byte kind and a two-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // These entries hold one index, often to a text entry, so the class names they
                // refer to are renamed through that entry.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // The length of an unknown entry cannot be known, so the copy stops here. The
                // exception ends main before this file is written.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // The access flags, fields, methods and attributes refer to the pool only by index, so
        // they are copied byte for byte.
        in.transferTo(out);
        out.flush();
        return bytes.toByteArray();
    }
}
