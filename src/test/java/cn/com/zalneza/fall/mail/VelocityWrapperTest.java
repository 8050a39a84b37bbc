package cn.com.zalneza.fall.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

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
        assertEquals("Hello 张三, from fall!\n", wrapper.merge());
        wrapper.put("name", "李四");
        assertEquals("Hello 李四, from fall!\n", wrapper.merge());
        assertNull(wrapper.getProperty("no.such.key"));
    }

    @Test
    void pathConstructorRendersTheTemplateWithItsEncoding() throws Exception {
        VelocityWrapper wrapper = new VelocityWrapper("velocity/velocity.properties", "hello.vm", "UTF-8", "UTF-8");
        wrapper.put("name", "王五");
        wrapper.put("from", "mail");
        assertEquals("Hello 王五, from mail!\n", wrapper.merge());
    }

    @Test
    void missingTemplateIsReported() {
        assertThrows(Exception.class, () -> new VelocityWrapper("velocity.properties", "missing.vm"));
        assertThrows(Exception.class, () -> new VelocityWrapper("missing.properties", "hello.vm"));
    }
}
