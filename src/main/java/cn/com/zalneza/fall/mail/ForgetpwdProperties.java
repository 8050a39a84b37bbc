/*
 * Keeps a single eager instance whose Properties come from /properties/app_forgetpwd.properties on
 * the classpath. initialize loads them, getProperties reads them, and main force-loads and prints
 * each entry.
 */
package cn.com.zalneza.fall.mail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ForgetpwdProperties {

    private static ForgetpwdProperties forgetpwdProps = new ForgetpwdProperties();

    private Properties props;

    private ForgetpwdProperties() {
    }

    public void initialize(boolean force) {

        if (props != null && !force) {
            return;
        }

        InputStream ins = getClass().getResourceAsStream("/properties/app_forgetpwd.properties");

        props = new Properties();
        // An IOException is only printed, keeping whatever was read so far. A missing resource
        // gives a null stream, which load rejects with a NullPointerException that is not caught.
        try (ins) {
            props.load(ins);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ForgetpwdProperties getInstance() {
        return forgetpwdProps;
    }

    public Properties getProperties() {
        return props;
    }

    public static void main(String[] args) {
        getInstance().initialize(true);
        Properties props = getInstance().getProperties();
        Iterator<Map.Entry<Object, Object>> setIt = props.entrySet().iterator();
        while (setIt.hasNext()) {
            Map.Entry<Object, Object> entry = setIt.next();
            System.out.println("key:" + entry.getKey() + " value:" + entry.getValue());
        }
    }
}
