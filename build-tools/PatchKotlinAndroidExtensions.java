// Run by maven-antrun-plugin as a Java 11+ single-file program (<java sourcefile=...>), with ASM on its class path.
//   java PatchKotlinAndroidExtensions.java <kotlin-android-extensions-1.9.22.jar> <out.jar>
// Makes the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic.*) usable from kotlin-maven-plugin:
// 1. Unshade. The published jar is built for kotlin-compiler-EMBEDDABLE (what Gradle runs), whose IntelliJ classes are
//    relocated to org.jetbrains.kotlin.com.intellij.*. kotlin-maven-plugin runs the plain kotlin-compiler, where they
//    are com.intellij.*, so the jar as published fails with
//      AbstractMethodError: AndroidComponentRegistrar does not define ... registerProjectComponents(com.intellij.mock.MockProject, ...)
//    Every reference org/jetbrains/kotlin/com/intellij/ is rewritten to com/intellij/ (the only relocated package it uses).
// 2. Since Kotlin 1.8 the plugin starts by reporting the ERROR "The Android extensions ('kotlin-android-extensions')
//    compiler plugin is no longer supported" (AndroidComponentRegistrar.Companion.reportRemovedError) and then registers
//    its extensions anyway. That method's body is replaced by a bare return; nothing else is changed.
// Skipped when out.jar is newer than the input; the output is written to a temp file first, so a failed run never
// leaves a half-written jar that a later build would take as up to date.
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.IOException;
import java.nio.file.*;
import java.util.zip.*;

public class PatchKotlinAndroidExtensions {
    private static final String FROM = "org/jetbrains/kotlin/com/intellij/";
    private static final String TO = "com/intellij/";
    private static final String REGISTRAR_COMPANION = "org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion";

    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]), out = Paths.get(args[1]);
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) >= 0) return;
        Files.createDirectories(out.toAbsolutePath().getParent());
        Remapper unshade = new Remapper() {
            @Override
            public String map(String internalName) {
                return internalName.startsWith(FROM) ? TO + internalName.substring(FROM.length()) : internalName;
            }
        };
        boolean[] patched = {false};
        Path tmp = Paths.get(out + ".tmp");
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] bytes = zin.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    ClassWriter writer = new ClassWriter(0);
                    ClassVisitor visitor = new ClassRemapper(writer, unshade);
                    if (reader.getClassName().equals(REGISTRAR_COMPANION)) {
                        visitor = new ClassVisitor(Opcodes.ASM9, visitor) {
                            @Override
                            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                                if (!name.equals("reportRemovedError")) return mv;
                                mv.visitCode();
                                mv.visitInsn(Opcodes.RETURN);
                                mv.visitMaxs(0, 2);
                                mv.visitEnd();
                                patched[0] = true;
                                return null; // drop the original body
                            }
                        };
                    }
                    reader.accept(visitor, 0);
                    bytes = writer.toByteArray();
                }
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(bytes);
                zout.closeEntry();
            }
        }
        if (!patched[0]) throw new IllegalStateException("reportRemovedError not found in " + in);
        Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("patched " + in.getFileName() + " -> " + out);
    }
}
