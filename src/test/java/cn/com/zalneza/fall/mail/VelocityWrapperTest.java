/*
 * Renders a small template through VelocityWrapper, built from a classpath name and from a path
 * with encodings, and checks that missing files fail in the constructor. The last test loads
 * VelocityWrapper again through its own class loader whose root folder has a space in its name, to
 * show the files are still found there.
 */
package cn.com.zalneza.fall.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tests run in target/test-classes, where both constructors find velocity/velocity.properties
 * and velocity/template/hello.vm.
 */
class VelocityWrapperTest {

    @Test
    void classpathConstructorRendersTheTemplate() throws Exception {
        VelocityWrapper wrapper = new VelocityWrapper("velocity.properties", "hello.vm");
        wrapper.put("name", "张三");
        wrapper.put("from", wrapper.getProperty("greeting.from"));
        // The trailing newline comes from the template file itself.
        assertEquals("Hello 张三, from fall!\n", wrapper.merge());
        wrapper.put("name", "李四");
        // A wrapper can be merged again; the new name replaces the old one.
        assertEquals("Hello 李四, from fall!\n", wrapper.merge());
        // An unknown key gives null rather than an exception.
        assertNull(wrapper.getProperty("no.such.key"));
    }

    @Test
    void pathConstructorRendersTheTemplateWithItsEncoding() throws Exception {
        // This form takes the properties path including the velocity folder.
        VelocityWrapper wrapper = new VelocityWrapper("velocity/velocity.properties", "hello.vm", "UTF-8", "UTF-8");
        wrapper.put("name", "王五");
        wrapper.put("from", "mail");
        assertEquals("Hello 王五, from mail!\n", wrapper.merge());
    }

    @Test
    void missingTemplateIsReported() {
        // Missing files fail at construction, not at the first merge.
        assertThrows(Exception.class, () -> new VelocityWrapper("velocity.properties", "missing.vm"));
        assertThrows(Exception.class, () -> new VelocityWrapper("missing.properties", "hello.vm"));
    }

    @Test
    void classpathRootWithASpaceInItsPathIsFound(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("web app");
        // Converting through a URI decodes escapes in the path; this needs the resources to sit in
        // a folder, not a jar.
        Path velocity = Paths.get(getClass().getResource("/velocity").toURI());
        Files.createDirectories(root.resolve("velocity/template"));
        Files.copy(velocity.resolve("velocity.properties"), root.resolve("velocity/velocity.properties"));
        Files.copy(velocity.resolve("template/hello.vm"), root.resolve("velocity/template/hello.vm"));
        // a loader of its own, whose classpath root is the folder with the space
        List<URL> urls = new ArrayList<>();
        // URLClassLoader searches its URLs in order, so the copies in the folder with the space
        // are found before those in test-classes.
        urls.add(root.toUri().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        // The platform loader as parent does not know the test classes, so VelocityWrapper is
        // loaded afresh here and looks its files up under the new root.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // commons-logging, which Velocity's log finds, looks its classes up through this
            Thread.currentThread().setContextClassLoader(loader);
            // Reflection is used because this class is not the one the test was compiled against,
            // so a cast would fail.
            Class<?> type = loader.loadClass(VelocityWrapper.class.getName());
            Object wrapper = type.getConstructor(String.class, String.class).newInstance("velocity.properties", "hello.vm");
            type.getMethod("put", String.class, Object.class).invoke(wrapper, "name", "赵六");
            type.getMethod("put", String.class, Object.class).invoke(wrapper, "from", "root");
            assertEquals("Hello 赵六, from root!\n", type.getMethod("merge").invoke(wrapper));
        } finally {
            // Restores the thread's loader so later tests are not affected.
            Thread.currentThread().setContextClassLoader(context);
        }
    }
}
