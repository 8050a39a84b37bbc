/*
 * Holds one eagerly created instance that loads /app_setting.properties from the classpath on the
 * first initialize call and again whenever force is set. main loads, reloads and prints every key
 * and value.
 */
package cn.com.zalneza.fall.mail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class AppSettingProperties {

    private static AppSettingProperties settingProps = new AppSettingProperties();

    private Properties props;

    private AppSettingProperties() {
    }

    /**
     * Without force, an earlier load is kept. Each forced call builds a new Properties object, and
     * getProperties returns null until the first initialize.
     */
    public void initialize(boolean force) {

        if (props != null && !force) {
            return;
        }

        InputStream ins = getClass().getResourceAsStream("/app_setting.properties");

        props = new Properties();
        try (ins) {
            props.load(ins);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static AppSettingProperties getInstance() {
        return settingProps;
    }

    public Properties getProperties() {
        return props;
    }

    public static void main(String[] args) {
        getInstance().initialize(false);
        //reload
        getInstance().initialize(true);
        Properties props = getInstance().getProperties();
        Iterator<Map.Entry<Object, Object>> setIt = props.entrySet().iterator();
        while (setIt.hasNext()) {
            Map.Entry<Object, Object> entry = setIt.next();
            System.out.println("key:" + entry.getKey() + " value:" + entry.getValue());
        }
    }
}
