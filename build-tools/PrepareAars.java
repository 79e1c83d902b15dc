// Run by maven-antrun-plugin as a Java 11+ single-file program (<java sourcefile=...>), with
// jetifier-processor on its class path.
//   java PrepareAars.java <folder of .aar files> <folder to unpack into>
// 1. Unpacks each X.aar into <unpack folder>/X/ (maven-dependency-plugin cannot: it has no 'aar' unarchiver).
// 2. Jetifies, except AndroidX's own AARs, (android.support.* -> androidx.*, what Gradle's android.enableJetifier=true did) every
//    classes.jar / libs/*.jar that still references android/support/, in place.
// An AAR already unpacked and newer than its .aar is skipped, so a second build does nothing.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAars {
    private static Processor processor;

    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        if (!Files.isDirectory(aars)) return;
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = out.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
            deleteTree(dir);
            unzip(aar, dir);
            // Like AGP, never jetify AndroidX itself: androidx.core deliberately keeps a few
            // android.support.v4.* AIDL classes (ResultReceiver, INotificationSideChannel) for IPC.
            boolean androidX = name.startsWith("androidx.") || name.startsWith("com.google.android.material.");
            if (!androidX) try (Stream<Path> s = Files.walk(dir)) {
                for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                    if (usesSupportLibrary(jar)) jetify(jar);
                }
            }
            Files.createFile(stamp);
        }
    }

    private static void jetify(Path jar) {
        if (processor == null) {
            processor = Processor.Companion.createProcessor3(
                    ConfigParser.INSTANCE.loadDefaultConfig(),
                    /*reversedMode*/ false, /*rewritingSupportLib*/ false, /*useFallbackIfTypeIsMissing*/ true,
                    /*allowAmbiguousPackages*/ false, /*stripSignatures*/ true, /*dataBindingVersion*/ null);
        }
        File tmp = new File(jar + ".jetified");
        processor.transform2(Set.of(new FileMapping(jar.toFile(), tmp)), true, false);
        try {
            Files.move(tmp.toPath(), jar, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("jetified " + jar);
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path target = dir.resolve(e.getName()).normalize();
                if (!target.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    private static boolean usesSupportLibrary(Path jar) {
        byte[] needle = "android/support/".getBytes(StandardCharsets.ISO_8859_1);
        try (ZipFile z = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                if (!e.getName().endsWith(".class")) continue;
                try (InputStream in = z.getInputStream(e)) {
                    if (indexOf(in.readAllBytes(), needle) >= 0) return true;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(jar.toString(), e);
        }
        return false;
    }

    private static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
